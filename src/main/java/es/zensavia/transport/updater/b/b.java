/*
 * Runs a daemon listener thread that gets its port from the settings object, opens a server socket
 * and accepts clients in a loop. Each accepted client's address is checked: a passing client goes
 * to a new RequestThread, and any other client is closed. Socket or I/O failures are logged and
 * offered to Main.a_3, and the server socket is closed on exit. Most steps go through private
 * static helpers. On first use, each helper links a call site through the Ts bootstrap and caches
 * the CallSite, or the LinkageError it hit, in its own slot of CallLinkage.cells, so later calls
 * reuse that result.
 */
package es.zensavia.transport.updater.b;

import es.zensavia.transport.updater.Main;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class b
      extends Thread
{
   private static final Logger log = LoggerFactory.getLogger( b.class );
   
   /**
    * Volatile so a change made from another thread is seen by the accept loop. Only run sets it,
    * to true, before the loop starts.
    */
   private volatile boolean running = false;
   /**
    * Assigned only inside run and closed in its finally block. It stays null if opening the server
    * fails.
    */
   private ServerSocket serverSocket;
   /**
    * The 8193 initializer is always overwritten in the constructor by the value port returns for
    * the settings.
    */
   private int port = 8193;
   private final c settings;
   
   public b( final c _settings )
   {
      // Daemon, so this listener never keeps the JVM alive on its own.
      setDaemon( true );
      settings = _settings;
      // Resolved once here, so a later change in the settings does not move an already constructed
      // listener.
      port = port( _settings );
   }
   
   @Override
   public void run()
   {
      running = true;
      try
      {
         // The port is boxed through its own linked call site so it can be passed to the logger as
         // an object argument.
         log.debug( d$c.Y(""), boxPort(port) );
         final d serverConfig = new d();
         // bind must run on the config before openServer reads it. The server is created from the
         // already prepared config, not from the port directly.
         bind( serverConfig, port );
         serverSocket = openServer( serverConfig );
         // Offered only after the server socket is open, so the receiver hears about it only after
         // a successful open.
         Main.a_3.offer( d$c.Y("") );
         while( running )
         {
            // Blocks until a client connects. Any IOException here leaves the loop and reaches the
            // handlers below.
            final Socket clientSocket = accept(serverSocket);
            final InetAddress clientAddress = addressOf(clientSocket);
            // A rejected client is logged with its address and closed at once. It never reaches a
            // RequestThread.
            if( isValid(clientAddress) )
            {
               // Each accepted client gets its own handler, which shares the same settings object.
               final RequestThread clientHandler = new RequestThread( clientSocket, settings);
               handOff(clientHandler);
            } else {
               log.error(d$c.Y(""), clientAddress);
               IOUtils.closeQuietly( clientSocket );
            }
         }
      }
      catch( SocketException ex )
      {
         log.error(d$c.Y(""),  describe(ex));
         Main.a_3.offer(ex);
      }
      catch( IOException ex )
      {
         log.error( d$c.Y(""), ex );
         Main.a_3.offer(ex);
      }
      finally
      {
         // closeQuietly ignores null and swallows close errors, so this also works when openServer
         // threw before serverSocket was set.
         IOUtils.closeQuietly( serverSocket );
      }
   }

   // Bootstrap for the call sites below: decodes the target class, method name and descriptor
   // from the descriptor characters, keyed by the first eight characters of the key.
   private static Object Ts(Object callerObject, Object keyObject, Object type, Object descriptorObject) {
      // The bootstrap runs in a few steps. It builds a 128-bit seed from the key. It unmasks the
      // descriptor characters with a keystream derived from that seed. It splits the result into
      // owner, name and method type, then looks up and adapts the handle.
      MethodHandle methodHandle;
      try {
         int state0 = 0, state1 = 0, state2 = 0, state3 = 0;
         int[] seed = new int[4];

         char[] keyChars;
         try {
            // A String key makes this cast throw ClassCastException, and the catch falls back to a
            // fresh char array. A char[] argument is used as is.
            keyChars = (char[]) keyObject;
         } catch(Exception e) {
            keyChars = ((String) keyObject).toCharArray();
         }
         // Each seed word packs two key characters, the odd one in the high half. Only the first
         // eight characters count, so "openServer" and "openServ" give the same seed. A key
         // shorter than eight characters fails here and ends as a BootstrapMethodError.
         seed[0] = (keyChars[1] << 16) | keyChars[0];
         seed[1] = (keyChars[3] << 16) | keyChars[2];
         seed[2] = (keyChars[5] << 16) | keyChars[4];
         seed[3] = (keyChars[7] << 16) | keyChars[6];

         char[] bs;
         try {
            // A char[] descriptor is unmasked in place, which changes the caller's array. A String
            // descriptor is copied by toCharArray first.
            bs = (char[]) descriptorObject;
         } catch(Exception e) {
            bs = ((String) descriptorObject).toCharArray();
         }

         for (int i = 0; i < bs.length; i++) {
            // the keystream is advanced every eight characters
            if (i % 8 == 0) {
               // Forty-eight mixing rounds run at positions 0, 8, 16 and so on. The four state
               // words keep their values between blocks, so each block of eight gets a new
               // keystream. Int overflow simply wraps.
               for (int j = 0; j <= 47; j++) {
                  state1 += state0 + ((state0 << 6) ^ (state0 >> 8)) + (seed[j % 4] + j);
                  state0 += state1 + ((state1 << 6) ^ (state1 >> 8)) + (seed[j % 4] + j);
                  state3 += state2 + ((state2 << 6) ^ (state2 >> 8)) + (seed[j % 4] + j);
                  state2 += state3 + ((state3 << 6) ^ (state3 >> 8)) + (seed[j % 4] + j);
               }
            }

            // Even positions use the high 16 bits of state0 or state2, and odd positions use the
            // low 16 bits of state1 or state3. The char cast keeps only the low 16 bits of each
            // XOR.
            switch(i % 8) {
               case 0:
                  bs[i] = (char)(state0 >> 16 ^ bs[i]);
                  break;
               case 1:
                  bs[i] = (char)(state1 ^ bs[i]);
                  break;
               case 2:
                  bs[i] = (char)(state2 >> 16 ^ bs[i]);
                  break;
               case 3:
                  bs[i] = (char)(state3 ^ bs[i]);
                  break;
               case 4:
                  bs[i] = (char)(state0 >> 16 ^ bs[i]);
                  break;
               case 5:
                  bs[i] = (char)(state1 ^ bs[i]);
                  break;
               case 6:
                  bs[i] = (char)(state2 >> 16 ^ bs[i]);
                  break;
               case 7:
                  bs[i] = (char)(state3 ^ bs[i]);
                  break;
               default:
                  break;
            }
         }

         // Layout after unmasking: bs[0] selects the lookup kind and bs[1] is the owner name
         // length L. The owner name is bs[2..L+1], bs[L+2] is the method name length N, the name
         // is bs[L+3..L+N+2] and the descriptor fills the rest. For example, L=5 and N=3 put the
         // name at 8..10 and the descriptor from index 11.
         Class<?> owner = Class.forName( new String(bs, 2, bs[1]) );
         MethodHandle found;
         switch (bs[0]) {
            // invokestatic opcode
            case '\u00b8':
               found = ((MethodHandles.Lookup)callerObject).findStatic(owner
                  , new String(bs, bs[1] + 3, bs[bs[1] + 2])
                  , MethodType.fromMethodDescriptorString(new String(bs, bs[1] + bs[bs[1] + 2] + 3, bs.length - (bs[1] + bs[bs[1] + 2] + 3)), b.class.getClassLoader()));
               break;
            default:
               found = ((MethodHandles.Lookup)callerObject).findVirtual(owner
                  , new String(bs, bs[1] + 3, bs[bs[1] + 2])
                  , MethodType.fromMethodDescriptorString(new String(bs, bs[1] + bs[bs[1] + 2] + 3, bs.length - (bs[1] + bs[bs[1] + 2] + 3)), b.class.getClassLoader()));
               break;
         }
         // Adapts the found handle to the requested call-site type, for example an Object
         // parameter cast to the real receiver. A type that cannot be adapted throws and becomes a
         // BootstrapMethodError.
         methodHandle = found.asType((MethodType)type);
      } catch(Exception e) {
         // Any failure, from bad key length to a missing class, is reported the same way, with no
         // cause attached.
         throw new BootstrapMethodError();
      }
      return new ConstantCallSite(methodHandle);
   }

   private static int port (Object obj) {
      // Slot 0 belongs only to this helper. A null slot means it has never been linked in this
      // JVM.
      CallLinkage linked = CallLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(0,
                  CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "port____", portType(), "\uf9db\ua1e1\uf908\ua1b3\uf943\ua1ba\uf908\ua1ae\ud6f6\uf0f7\ud6f3\uf0ff\ud6e4\uf0b8\ud6f1\uf0e4\u50e2\ueb92\u50f0\ueb8c\u50ec\ueb8e\u50f7\uebd2\ub100\ud529\ub111\ud538\ub101\ud53c\ub107\ud577\uf2e3\uc975\uf2e2\uc95a\uf2e3\uc973\uf2a8\uc912"),
                  null);
         } catch (LinkageError error) {
            // A link failure is stored as well, so every later call rethrows the same error
            // without trying the link again.
            linked = CallLinkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the call's static type to match the site exactly, (Object)int here.
         // That is why obj stays typed Object and the result is cast straight to int.
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(obj);
      } catch (Throwable thrown) {
         // pass rethrows the target's exception unchanged, checked ones included. The throw
         // keyword here only satisfies the compiler.
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      CallLinkage linked = CallLinkage.cells.get(1);
      if (linked == null) {
         try {
            // Ts is found by name with the four-Object signature in bootstrapType. Any other
            // signature would fail this lookup.
            linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(b.class, "Ts", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // A reflective failure such as NoSuchMethodException is turned into the matching
            // LinkageError, so the slot holds only errors that get can rethrow unchecked.
            linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType portType() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(int.class, parameters);
   }
 
   private static Integer boxPort (int i) {
      CallLinkage linked = CallLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(2,
                  CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "boxPort_", boxPortType(), "\ud9ec\u39a1\ud93e\u39d1\ud922\u39d1\ud97a\u39dc\u6442\u4cde\u6444\u4c9e\u646a\u4cde\u6457\u4cd5\uad36\u97df\uad23\u97bd\uad27\u97db\uad3d\u97cf\u2281\u1fd2\u2282\u1fb5\u22ad\u1fb4\u22a8\u1ff7\u6c75\uedeb\u6c75\uedb2\u6c78\uedfc\u6c7a\uedfa\u0193\u7971\u01d2\u794c\u01d9\u795f\u01d9\u794a\u2649"),
                  null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(2, null, error);
         }
      }
      try {
         // The int argument is passed unboxed, since the site type is (int)Integer and invokeExact
         // allows no implicit boxing.
         return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(i);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodType boxPortType() {
      Class<?>[] parameters = {int.class};
      return MethodType.methodType(Integer.class, parameters);
   }

   private static void bind(Object level, int number) {
      CallLinkage linked = CallLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(3,
                  CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "bind____", bindType(), "\ub1ca\ubca8\ub119\ubcfa\ub152\ubcf3\ub119\ubce7\u0a2c\ua7c0\u0a29\ua7c8\u0a3e\ua78f\u0a2b\ua7d3\ucb6f\u0103\ucb7d\u011d\ucb61\u011f\ucb7a\u0143\u7636\u926a\u7627\u927b\u7637\u927f\u7631\u9234\uef93\u5623\uef95\u560c\uef90\u5625\uefb8\u5624\u41c6"),
                  null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(3, null, error);
         }
      }
      // Both arguments keep their declared static types, Object and int, to match bindType
      // exactly. There is no return value.
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(level, number);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodType bindType() {
      Class<?>[] parameters = {Object.class, int.class};
      return MethodType.methodType(void.class, parameters);
   }
 
   private static ServerSocket openServer (Object obj) {
      CallLinkage linked = CallLinkage.cells.get(4);
      if (linked == null) {
         try {
            // The name key "openServer" is longer than eight characters, and only "openServ" feeds
            // the seed.
            linked = CallLinkage.keep(4,
                  CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "openServer", openServerType(), "\u344a\ueae1\u3499\ueab3\u34d2\ueaba\u3499\ueaae\u676a\u6c1b\u676f\u6c13\u6778\u6c54\u676d\u6c08\u8db1\u7841\u8da3\u785f\u8dbf\u785d\u8da4\u7801\ud8f1\u4516\ud8e0\u4507\ud8f0\u4503\ud8f6\u4548\u5fa0\ud8bd\u5fa6\ud892\u5fa3\ud8bb\u5feb\ud8df\u3a7c\u0046\u3a60\u0046\u3a39\u0049\u3a73\u0053\u6bc0\u4dbe\u6b8a\u4d9f\u6b99\u4d88\u6b9d\u4dbe\u2e82\u16ab\u2e86\u16ad\u2e99\u16f3"),
                  null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(4, null, error);
         }
      }
      try {
         return (ServerSocket) ((CallSite) linked.get()).getTarget().invokeExact(obj);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodType openServerType() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(ServerSocket.class, parameters);
   }
   
   private static boolean isValid (Object obj) {
      CallLinkage linked = CallLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(5,
                  CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "isValid_", isValidType(), "\ude72\ud7de\udeae\ud7ab\udeb2\ud7ab\udeea\ud7a4\ub9b8\u68b6\ub9f3\u688b\ub9b3\u68a7\ub9a9\u6883\u491d\uf598\u490b\uf599\u490a\uf58f\u4968\uf595\u2a89\u2e7e\u2a95\u2e5d\u2a8a\u2e50\u2a9b\u2e51\u85fc\ub77c\u85f3\ub759\u85e5\ub758\u85e4\ub74e\ub91c\u6889\ub96e"),
                  null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(5, null, error);
         }
      }
      try {
         // The boolean cast fixes the return type to primitive boolean, matching isValidType. A
         // Boolean cast would not match.
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(obj);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodType isValidType() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(boolean.class, parameters);
   }

   private static InetAddress addressOf (Object obj) {
      CallLinkage linked = CallLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(6,
                  CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "addressOf", addressOfType(), "\u8451\u1d9a\u848d\u1df4\u8491\u1df4\u84c9\u1dfb\u76fc\u13ec\u76b7\u13cb\u76f6\u13fb\u76f2\u13fd\ufd98\ua894\ufd8b\ua8ff\ufd98\ua8d3\ufd82\ua8ff\uc03a\ub328\uc02a\ub30d\uc03c\ub30c\uc03d\ub31a\u2896\ub56d\u28f2\ub52e\u28df\ub532\u28df\ub56b\u2a4b\u41bf\u2a51\u41f5\u2a6c\u41b4\u2a40\u41ae\u6175\u03aa\u6150\u03bc\u6151\u03bd\u6147\u03f5"),
                  null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(6, null, error);
         }
      }
      try {
         return (InetAddress) ((CallSite) linked.get()).getTarget().invokeExact(obj);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodType addressOfType() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(InetAddress.class, parameters);
   }

   /**
    * The throws clause documents the accept failure. At runtime any Throwable from the target,
    * checked or not, leaves through pass.
    */
   private static Socket accept (Object obj) throws IOException {
      CallLinkage linked = CallLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(7,
                  CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "accept__", acceptType(), "\u7612\uf097\u76ce\uf0e3\u76d2\uf0e3\u768a\uf0ec\u5495\u34da\u54de\u34fd\u5495\u34dc\u5486\u34cb\uc608\u17f0\uc615\u17c0\uc611\u17c6\uc60e\u17a5\u8c11\u42a0\u8c13\u42a6\u8c00\u42b7\u8c58\u42ea\u90ef\u885f\u90c2\u8843\u90c2\u881a\u90cd\u8850\ub1f6\u7835\ub1d1\u7875\ub1e1\u7871\ub1e7\u786e\u9a68"),
                  null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(7, null, error);
         }
      }
      try {
         return (Socket) ((CallSite) linked.get()).getTarget().invokeExact(obj);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodType acceptType() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(Socket.class, parameters);
   }

   private static void handOff (Object obj) {
      CallLinkage linked = CallLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(8,
                  CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "handOff_", handOffType(), "\u257a\u6bb7\u25a6\u6bc6\u25ba\u6bc6\u25e2\u6bcb\u9984\u0a8e\u9982\u0ace\u99b1\u0a88\u9997\u0a85\u3a56\u03bd\u3a32\u03aa\u3a43\u03b8\u3a45\u03ad\udfdf\u0645\udfa1"),
                  null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(8, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(obj);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodType handOffType() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(void.class, parameters);
   }

   private static String describe(Object obj) {
      CallLinkage linked = CallLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(9,
                  CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "describe", describeType(), "\uaf8c\ucdb7\uaf50\ucdc5\uaf4c\ucdc5\uaf14\ucdc8\ud299\u0b1d\ud29f\u0b5d\ud2ac\u0b1b\ud28a\u0b1c\ua491\udb98\ua484\udb95\ua483\udbf3\ua481\udb9c\u3ab8\u79d3\u3aa9\u79ed\u3abf\u79ff\u3aab\u79fb\u6f26\u2c9c\u6f42\u2cdf\u6f6f\u2cc3\u6f6f\u2c9a\u504c\u02e6\u504e\u02e0\u500f\u02d4\u5054\u02f5\u5b48\u1484\u5b46\u14d1"),
                  null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(9, null, error);
         }
      }
      try {
         // The returned string is what the SocketException branch of run logs instead of the
         // exception itself.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(obj);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodType describeType() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(String.class, parameters);
   }
      
   private static final class CallLinkage {
      /**
       * There is one slot per linked helper, indexes 0 through 9, fixed in each helper's code.
       * Slots are written once and never cleared.
       */
      static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(10);
      final Object value;
      final LinkageError error;
 
      CallLinkage(Object value, LinkageError error) {
         // Exactly one of value and error is meaningful. keep is given a null value whenever an
         // error is stored.
         this.value = value;
         this.error = error;
      }
 
      static CallLinkage keep(int i, Object value, LinkageError error) {
         // If two threads link at once, only the first compareAndSet wins. Both then read back the
         // same stored entry, so all callers share one CallSite per slot.
         cells.compareAndSet(i, null, new CallLinkage(value, error));
         return cells.get(i);
      }
 
      Object get() {
         // The stored error object itself is rethrown, not a new one, so every caller sees the
         // same stack trace.
         if (error != null) throw error;
         return value;
      }
 
      static Object site(MethodHandle b, Object... args) {
         Object result;
         try {
            // args are the lookup, the name key, the expected MethodType and the packed
            // descriptor. They arrive at Ts as callerObject, keyObject, type and descriptorObject
            // in that order.
            result = b.invokeWithArguments(args);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            }
 
            // Rejects a site whose target type differs from the requested one, so that the later
            // invokeExact cannot fail with a type mismatch.
            if (!((CallSite)result).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            }
 
            return result;
         }
 
         catch (Error e) {
            // Errors, including the BootstrapMethodError thrown by Ts, pass through unwrapped.
            // Only checked or runtime exceptions get wrapped.
            throw e;
         }

         catch (Throwable e) {
            throw new BootstrapMethodError(e);
         }
      }
 
      static Object constant(MethodHandle b, Object... args) {
         try {
            if (b.type().parameterCount()<2 || b.type().parameterType(0) != MethodHandles.Lookup.class){
               throw new BootstrapMethodError();
            }
 
            return MethodHandles.identity((Class<?>) args[2]).invoke(b.invokeWithArguments(args));
         } catch (Error e) {
            throw e;
         } catch (Throwable e) {
            throw new BootstrapMethodError(e);
         }
      }
 
      static LinkageError failure(ReflectiveOperationException e) {
         // A LinkageError cause is returned directly. Otherwise a more specific subtype replaces
         // the generic IncompatibleClassChangeError, and the original exception or its cause is
         // attached.
         if (e.getCause() instanceof LinkageError)
            return (LinkageError)e.getCause();
         LinkageError f = new IncompatibleClassChangeError(e.getMessage());
         if (e instanceof IllegalAccessException)
            f = new IllegalAccessError(e.getMessage());
         if (e instanceof NoSuchMethodException)
            f = new NoSuchMethodError(e.getMessage());
         if (e instanceof NoSuchFieldException)
            f = new NoSuchFieldError(e.getMessage());
         f.initCause(e.getCause()==null?e:e.getCause());
         return f;
      }
 
      @SuppressWarnings("unchecked")
      static <T extends Throwable>
      RuntimeException pass(Throwable e) throws T {
         // The unchecked cast to T is erased at runtime, so any Throwable is thrown unchanged
         // without being declared. The RuntimeException return type is never produced; it only
         // lets callers write throw pass(e).
         throw (T)e;
      }
   }
}
