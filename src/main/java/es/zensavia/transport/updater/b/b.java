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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class b
      extends Thread
{
   private static final Logger log = LoggerFactory.getLogger( b.class );
   
   private volatile boolean running = false;
   private ServerSocket serverSocket;
   private int port = 8193;
   private final c settings;
   
   public b( final c _settings )
   {
      setDaemon( true );
      settings = _settings;
      port = port( _settings );
   }
   
   @Override
   public void run()
   {
      running = true;
      try
      {
         log.debug( d$c.Y(""), boxPort(port) );
         final d serverConfig = new d();
         bind( serverConfig, port );
         serverSocket = openServer( serverConfig );
         Main.a_3.offer( d$c.Y("") );
         while( running )
         {
            final Socket clientSocket = accept(serverSocket);
            final InetAddress clientAddress = addressOf(clientSocket);
            if( isValid(clientAddress) )
            {
               final RequestThread clientHandler = new RequestThread( clientSocket, settings);
               handOff(clientHandler);
            } else {
               log.error(d$c.Y(""), clientAddress);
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
   }

   // Bootstrap for the call sites below: decodes the target class, method name and descriptor
   // from the descriptor characters, keyed by the first eight characters of the key.
   private static Object Ts(Object callerObject, Object keyObject, Object type, Object descriptorObject) {
      MethodHandle methodHandle;
      try {
         int state0 = 0, state1 = 0, state2 = 0, state3 = 0;
         int[] seed = new int[4];

         char[] keyChars;
         try {
            keyChars = (char[]) keyObject;
         } catch(Exception e) {
            keyChars = ((String) keyObject).toCharArray();
         }
         seed[0] = (keyChars[1] << 16) | keyChars[0];
         seed[1] = (keyChars[3] << 16) | keyChars[2];
         seed[2] = (keyChars[5] << 16) | keyChars[4];
         seed[3] = (keyChars[7] << 16) | keyChars[6];

         char[] bs;
         try {
            bs = (char[]) descriptorObject;
         } catch(Exception e) {
            bs = ((String) descriptorObject).toCharArray();
         }

         for (int i = 0; i < bs.length; i++) {
            // the keystream is advanced every eight characters
            if (i % 8 == 0) {
               for (int j = 0; j <= 47; j++) {
                  state1 += state0 + ((state0 << 6) ^ (state0 >> 8)) + (seed[j % 4] + j);
                  state0 += state1 + ((state1 << 6) ^ (state1 >> 8)) + (seed[j % 4] + j);
                  state3 += state2 + ((state2 << 6) ^ (state2 >> 8)) + (seed[j % 4] + j);
                  state2 += state3 + ((state3 << 6) ^ (state3 >> 8)) + (seed[j % 4] + j);
               }
            }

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
         methodHandle = found.asType((MethodType)type);
      } catch(Exception e) {
         throw new BootstrapMethodError();
      }
      return new ConstantCallSite(methodHandle);
   }

   private static int port (Object obj) {
      CallLinkage linked = CallLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(0,
                  CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", portType(), ""),
                  null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(0, null, error);
         }
      }
      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(obj);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      CallLinkage linked = CallLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(b.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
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
                  CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxPortType(), ""),
                  null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(2, null, error);
         }
      }
      try {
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
                  CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bindType(), ""),
                  null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(3, null, error);
         }
      }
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
            linked = CallLinkage.keep(4,
                  CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", openServerType(), ""),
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
                  CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", isValidType(), ""),
                  null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(5, null, error);
         }
      }
      try {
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
                  CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addressOfType(), ""),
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

   private static Socket accept (Object obj) throws IOException {
      CallLinkage linked = CallLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(7,
                  CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", acceptType(), ""),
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
                  CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handOffType(), ""),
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
                  CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", describeType(), ""),
                  null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(9, null, error);
         }
      }
      try {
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
      static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(10);
      final Object value;
      final LinkageError error;
 
      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }
 
      static CallLinkage keep(int i, Object value, LinkageError error) {
         cells.compareAndSet(i, null, new CallLinkage(value, error));
         return cells.get(i);
      }
 
      Object get() {
         if (error != null) throw error;
         return value;
      }
 
      static Object site(MethodHandle b, Object... args) {
         Object result;
         try {
            result = b.invokeWithArguments(args);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            }
 
            if (!((CallSite)result).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            }
 
            return result;
         }
 
         catch (Error e) {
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
         throw (T)e;
      }
   }
}
