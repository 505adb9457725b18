/*
 * Builds the receiver's listening server socket, either as a plain ServerSocket or as an
 * SSLServerSocket that demands a client certificate. In SSL mode, a() loads a keystore from Base64
 * bytes, feeds it to both key and trust manager factories, initialises an SSLContext and opens the
 * socket on the stored port. Most library calls on that path go through private static wrappers.
 * Each wrapper links its target once through the bootstrap method gm, which turns an encoded
 * descriptor into a MethodHandle. It caches the resulting call site, or the linkage error, in a
 * shared slot array inside Linkage. Call a(int) before a() to choose the port.
 */
package es.zensavia.transport.updater.b;

import java.io.ByteArrayInputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.ServerSocket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Crea el server socket del receptor. Con SSL activo el socket exige ademas
 * certificado cliente.
 */
public class d {

  /**
   * Class-wide logger, used for the port debug line and for SSL setup failures.
   */
  private static final Logger LOG = LoggerFactory.getLogger(d.class);

  /**
   * Port handed to the socket constructor. It stays 0 until a(int) is called, and a ServerSocket
   * built on port 0 binds to a free ephemeral port.
   */
  private int port;

  /**
   * Static, so it selects SSL or plain sockets for every instance at once. It starts as true, so
   * a() takes the SSL branch by default.
   */
  private static boolean useSsl = true;

  /**
   * Returns a new bound server socket on each call. Failures are rethrown unwrapped through
   * rethrow, so checked exceptions such as IOException reach the caller even though the method
   * declares none.
   */
  public final ServerSocket a() {
    try {
      ServerSocket socket;
      // The SSL branch builds the trust chain from the same keystore that supplies the server key.
      // Only clients whose certificates that keystore accepts can complete the handshake.
      if (useSsl) {
        try {
          // Obtenemos la clave del almacen
          char[] password = (char[]) toPassword(d$c.Y(""));

          // Cargamos el almacen de claves desde un flujo, generando previamente su correspondiente array de bytes desde la copia en Base64
          KeyStore keyStore = getKeyStore(d$c.Y(""));
          // The keystore content arrives as Base64 bytes and is decoded into raw keystore bytes
          // before loading.
          byte[] keyStoreBytes = Base64.decodeBase64((byte[]) toKeyBytes(d$c.Y("")));
          // The store must be loaded before either factory is initialised from it. An
          // uninitialised KeyStore cannot be used by the key or trust manager factories.
          loadStore(keyStore, new ByteArrayInputStream(keyStoreBytes), password);

          // Inicializamos los gestores de claves
          KeyManagerFactory keyManagerFactory = getKeyManagerFactory(d$c.Y(""));
          // The same password that unlocked the store is used to recover the private key entries.
          initKeyManagers(keyManagerFactory, keyStore, password);

          // Inicializamos los gestores de confianza
          TrustManagerFactory trustManagerFactory = getTrustManagerFactory(d$c.Y(""));
          // Trust managers take only the keystore, with no password, because they read
          // certificates and not private keys.
          initTrustManagers(trustManagerFactory, keyStore);

          // Inicializamos el contexto SSL
          SSLContext sslContext = getSslContext(d$c.Y(""));
          // Passing null as the last argument leaves the source of randomness to the SSLContext
          // default. The manager arrays come from the two factories initialised just above, so
          // both init steps must come first.
          initSslContext(sslContext, (KeyManager[]) keyManagers(keyManagerFactory), (TrustManager[]) trustManagers(trustManagerFactory), null);

          // Generamos el socket a partir del contexto SSL configurado
          SSLServerSocket sslServerSocket = (SSLServerSocket) createSocket(serverSocketFactory(sslContext), this.port);

          // The port is boxed through the boxInt wrapper so it can fill a placeholder in the debug
          // message.
          LOG.debug(d$c.Y(""), boxInt(this.port));
          // Requiring client authentication makes the handshake fail for any peer that presents no
          // acceptable certificate. Merely requesting a certificate would let such a peer through.
          setNeedClientAuth(sslServerSocket, true);
          socket = sslServerSocket;
        } catch (final CertificateException | KeyStoreException | SecurityException | NoSuchAlgorithmException | UnrecoverableKeyException | KeyManagementException e) {
          // Only the listed security exceptions are logged here and turned into
          // IllegalStateException. That exception is then caught by the outer catch and rethrown
          // unchanged.
          LOG.error(d$c.Y(""), e);
          throw new IllegalStateException(e);
        }
      } else {
        // The plain branch has no TLS at all; it opens an ordinary socket on the same port.
        socket = new ServerSocket(this.port);
      }
      return socket;
    } catch (final Throwable t) {
      // rethrow throws and never returns. Writing throw in front of it only satisfies the
      // compiler's definite-exit check.
      throw rethrow(t);
    }
  }

  /**
   * Only stores the port. It affects sockets created by later calls to a(), not sockets already
   * returned.
   */
  public final void a(final int port) {
    this.port = port;
  }

  // Metodo de arranque de los call sites: descifra clase, nombre y descriptor del destino
  private static Object gm(Object lookup, Object refName, Object dType, Object val) {
    // xtype is set to 2 at the start of the first pass. A caught exception therefore ends the loop
    // at the condition check, so any failure yields a BootstrapMethodError without a retry and
    // without the stored cause.
    int xtype = 0;
    Exception exception = null;
    while (xtype == 0) {
      MethodHandle indy;
      try {
        xtype = 2;
        int mixA = 0;
        int mixB = 0;
        int mixC = 0;
        int mixD = 0;
        // Four 32-bit key words are packed from the first eight characters of refName. refName is
        // the call-site name the wrappers pass, so names shorter than eight characters make the
        // key step throw.
        int[] key = new int[4];

        // Se admite la clave como char[] o como String
        int keyStep = 0;
        char[] keyChars;
        // The first pass tries refName as a char[]. On ClassCastException, keyStep is already 2,
        // so the second pass reads it as a String. Every wrapper passes a String, so the second
        // pass is the one that succeeds.
        while (true) {
          if (keyStep != 0) {
            keyChars = ((String) refName).toCharArray();
            break;
          }
          try {
            keyStep = 2;
            keyChars = (char[]) refName;
          } catch (Exception e) {
            continue;
          }
          break;
        }
        // Each word holds the odd-indexed character in its high 16 bits and the preceding one in
        // the low 16 bits. For the name toPassword, key[0] = 'o' << 16 | 't' = 0x006F0074.
        key[0] = keyChars[1] << 16 | keyChars[0];
        key[1] = keyChars[3] << 16 | keyChars[2];
        key[2] = keyChars[5] << 16 | keyChars[4];
        key[3] = keyChars[7] << 16 | keyChars[6];

        // Same char[]-then-String fallback as for the key. A String argument gives a fresh array
        // from toCharArray, so the in-place decoding below never touches the literal.
        int descStep = 0;
        char[] desc;
        while (true) {
          if (descStep != 0) {
            desc = ((String) val).toCharArray();
            break;
          }
          try {
            descStep += 2;
            desc = (char[]) val;
          } catch (Exception e) {
            continue;
          }
          break;
        }

        // The encoded text is decoded in place by XORing each character with 16 bits of a running
        // four-word state. The state is never reset, so every block depends on all the blocks
        // before it.
        int length = desc.length;
        for (int j = 0; j < length; j++) {
          // The state advances only at the start of each 8-character block. Characters 0–7 use the
          // state after the first 48 rounds, characters 8–15 use it after 96, and so on.
          if (j % 8 == 0) {
            // 48 rounds, each mixing one word into its partner with shifts, an add and a key word
            // picked by round % 4. Each key word is therefore used 12 times per block.
            for (int round = 0; round <= 47; round++) {
              mixB += mixA + ((mixA << 6) ^ (mixA >> 8)) + (key[round % 4] + round);
              mixA += mixB + ((mixB << 6) ^ (mixB >> 8)) + (key[round % 4] + round);
              mixD += mixC + ((mixC << 6) ^ (mixC >> 8)) + (key[round % 4] + round);
              mixC += mixD + ((mixD << 6) ^ (mixD >> 8)) + (key[round % 4] + round);
            }
          }
          // Even positions take bits 16–31 of mixA or mixC, since the char cast keeps the low 16
          // bits after the shift. Odd positions take bits 0–15 of mixB or mixD.
          switch (j % 8) {
            case 0:
              desc[j] = (char) (mixA >> 16 ^ desc[j]);
              break;
            case 1:
              desc[j] = (char) (mixB ^ desc[j]);
              break;
            case 2:
              desc[j] = (char) (mixC >> 16 ^ desc[j]);
              break;
            case 3:
              desc[j] = (char) (mixD ^ desc[j]);
              break;
            case 4:
              desc[j] = (char) (mixA >> 16 ^ desc[j]);
              break;
            case 5:
              desc[j] = (char) (mixB ^ desc[j]);
              break;
            case 6:
              desc[j] = (char) (mixC >> 16 ^ desc[j]);
              break;
            case 7:
              desc[j] = (char) (mixD ^ desc[j]);
              break;
            default:
              break;
          }
        }

        // The decoded text is a layout of counted fields. desc[0] is the call kind and desc[1] is
        // the class name length, with the class name starting at index 2. For a 16-character class
        // name, the name fills indices 2–17 and index 18 holds the method name length.
        Class<?> cls = Class.forName(new String(desc, 2, desc[1]));
        MethodHandle mh;
        // Kind 184 resolves a static method. Every other value resolves a virtual method, whose
        // handle takes the receiver as its first parameter.
        switch (desc[0]) {
          // 184 = invokestatic
          case 184:
            // The method name starts right after its length field, at desc[1] + 3. Everything
            // after the name up to the end of the array is the JVM method descriptor, resolved
            // with this class's loader.
            mh = ((MethodHandles.Lookup) lookup).findStatic(cls, new String(desc, desc[1] + 3, desc[desc[1] + 2]),
              MethodType.fromMethodDescriptorString(new String(desc, desc[1] + desc[desc[1] + 2] + 3,
                desc.length - (desc[1] + desc[desc[1] + 2] + 3)), d.class.getClassLoader()));
            break;
          default:
            mh = ((MethodHandles.Lookup) lookup).findVirtual(cls, new String(desc, desc[1] + 3, desc[desc[1] + 2]),
              MethodType.fromMethodDescriptorString(new String(desc, desc[1] + desc[desc[1] + 2] + 3,
                desc.length - (desc[1] + desc[desc[1] + 2] + 3)), d.class.getClassLoader()));
            break;
        }
        // asType adapts the resolved handle to the call-site type, for example Object parameters
        // to the real receiver type. A mismatch that cannot be adapted throws and ends in
        // BootstrapMethodError.
        indy = mh.asType((MethodType) dType);
      } catch (Exception ex) {
        exception = ex;
        continue;
      }
      // A ConstantCallSite fixes the target permanently, so the caller never relinks it.
      return new ConstantCallSite(indy);
    }
    throw new BootstrapMethodError();
  }

  /**
   * T is inferred as an unchecked type at the call site, so a checked Throwable passes through
   * without being declared or wrapped.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }

  /**
   * Call-site type (Object)Object. The caller casts the result to char[], so the linked target
   * must return a char array or the cast fails in a().
   */
  private static Object toPassword(Object value) {
    // Slot 0 of the shared cell array. A null slot means this site has not been linked yet.
    Linkage cell = Linkage.cells.get(0);
    if (cell == null) {
      try {
        cell = Linkage.keep(0,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "toPassword", objectSiteType(), "\u0257\u9acf\u028b\u9abe\u0297\u9abe\u02cf\u9ab3\u4f6e\ubdfd\u4f68\ubdbd\u4f5c\ubde7\u4f7d\ubdfa\u0e9e\ub25a\u0efb\ub249\u0e9f\ub27e\u0e98\ub25c\u5611\u0fda\u5611\u0fe9\u5602\u0fe2\u564b\u0fb2\uac61\u5214"),
          null);
      } catch (LinkageError e) {
        // A failed link is stored as well, so every later call rethrows the same error through
        // cell.get() without retrying.
        cell = Linkage.keep(0, null, e);
      }
    }
    try {
      // invokeExact needs the exact static type (Object)Object, which is why the result is cast to
      // Object even though it already is one.
      return (Object) ((CallSite) cell.get()).getTarget().invokeExact(value);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

  /**
   * Lazily caches a handle to gm in slot 1. Every wrapper uses it as the bootstrap method for its
   * own site.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage cell = Linkage.cells.get(1);

    if (cell == null) {
      try {
        // The lookup type must match gm's four Object parameters and Object return exactly, which
        // bootstrapType supplies.
        MethodHandle value = MethodHandles.lookup().findStatic(d.class, "gm", bootstrapType());
        cell = Linkage.keep(1, value,
          null);
      } catch (ReflectiveOperationException e) {
        // Reflective failures are turned into a matching LinkageError, so the cell can store and
        // rethrow them like any other linkage failure.
        cell = Linkage.keep(1, null,
          Linkage.failure(e));
      } catch (LinkageError e) {
        cell = Linkage.keep(1, null,
          e);
      }
    }

    return (MethodHandle) cell.get();
  }

  /**
   * Type of gm: lookup, name, site type and encoded descriptor, all as Object, returning the call
   * site as Object.
   */
  private static MethodType bootstrapType() {
    Class<?>[] args = { Object.class, Object.class, Object.class,
      Object.class };
    return MethodType.methodType(Object.class,
      args);
  }

  /**
   * Shared site type for wrappers that pass and return a single Object: slots 0, 3, 11 and 12.
   */
  private static MethodType objectSiteType() {
    Class<?>[] args = { Object.class };
    return MethodType.methodType(Object.class, args);
  }

  /**
   * Slot 2. The site type returns KeyStore directly, so no cast is needed in a().
   */
  private static KeyStore getKeyStore(final Object a) throws GeneralSecurityException {
    Linkage cell = Linkage.cells.get(2);
    if (cell == null) {
      try {
        cell = Linkage.keep(2,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getKeyStore", keyStoreSiteType(), "\u9c15\ub912\u9cc7\ub965\u9cdb\ub965\u9c83\ub977\u2d8f\u85cf\u2d9f\u85de\u2d83\u85d8\u2d93\u8582\u1f47\u938a\u1f75\u93bc\u1f78\u9380\u1f7e\u938a\uf429\ud0ad\uf447\ud0be\uf46b\ud0a4\uf451\ud0be\ua4cf\u7af6\ua4cd\u7afd\ua486\u7ad4\ua4c4\u7af9\u8724\u7e6c\u877d\u7e61\u8733\u7e63\u8735\u7e22\ue705\u777e\ue724\u7763\ue738\u776d\ue76d\u7723\u2bc5\ud499\u2be8\ud485\u2be8\ud4dc\u2bfa\ud496\ue093\uef26\ue082\uef3a\ue084\uef2a\ue0df\uef18\u01e0\uaaea\u01d6\uaae7\u01ea\uaae1\u01e0\uaaa8"),
          null);
      } catch (LinkageError e) {
        cell = Linkage.keep(2, null, e);
      }
    }
    try {
      // The cast to KeyStore is required for invokeExact to see a return type equal to the site
      // type.
      return (KeyStore) ((CallSite) cell.get()).getTarget().invokeExact(a);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  private static MethodType keyStoreSiteType() {
    Class<?>[] args = { Object.class };
    return MethodType.methodType(KeyStore.class, args);
  }

  private static Object toKeyBytes(Object value) {
    Linkage cell = Linkage.cells.get(3);
    if (cell == null) {
      try {
        cell = Linkage.keep(3,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "toKeyBytes", objectSiteType(), "\u5269\u93f1\u52b5\u9380\u52a9\u9380\u52f1\u938d\ua2fd\u2c7a\ua2fb\u2c3a\ua2cf\u2c60\ua2ee\u2c7d\u06a3\u60d8\u06c5\u60d8\u06a8\u60cb\u068f\u60c6\ub76a\u80aa\ub76d\u80e7\ub737\u8094\ub75c"),
          null);
      } catch (LinkageError e) {
        cell = Linkage.keep(3, null, e);
      }
    }
    try {
      return (Object) ((CallSite) cell.get()).getTarget().invokeExact(value);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

  /**
   * Slot 4. It returns nothing and takes a password as char[]. That type must match
   * passwordInitSiteType, or Linkage.site rejects the site.
   */
  private static void loadStore(final Object keyStore, final Object is, final char[] password) throws GeneralSecurityException {
    Linkage cell = Linkage.cells.get(4);
    if (cell == null) {
      try {
        cell = Linkage.keep(4,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "loadStore", passwordInitSiteType(), "\u8336\u7dff\u83ea\u7d88\u83f6\u7d88\u83ae\u7d9a\u09bd\u07d4\u09ad\u07c5\u09b1\u07c3\u09a1\u0799\u65b2\ua130\u6580\ua106\u658d\ua13a\u658b\ua130\ub9e7\u7894\ub98c\u7899\ub987\u78d0\ub9af\u7892\u392b\u161e\u392b\u1647\u3923\u1607\u3965\u1621\u1ca6\u6eda\u1cbd\u6ede\u1c9b\u6ede\u1cba\u6ecf\u79cb\u95d3\u7991\u95e5\u79e9\u9597\u79fc"),
          null);
      } catch (LinkageError e) {
        cell = Linkage.keep(4, null, e);
      }
    }
    try {
      ((CallSite) cell.get()).getTarget().invokeExact(keyStore, is, password);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  /**
   * Shared by loadStore and initKeyManagers, since both take two objects plus a char[] password
   * and return void.
   */
  private static MethodType passwordInitSiteType() {
    Class<?>[] args = { Object.class, Object.class, char[].class };
    return MethodType.methodType(void.class, args);
  }

  /**
   * Slot 5. The password here must be the one used to load the keystore, so that private key
   * entries can be recovered.
   */
  private static void initKeyManagers(final Object a, final Object keystore, final char[] password) throws GeneralSecurityException {
    Linkage cell = Linkage.cells.get(5);
    if (cell == null) {
      try {
        cell = Linkage.keep(5,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "initKeyManagers", passwordInitSiteType(), "\u36a6\uac83\u367a\uacfd\u3666\uacfd\u3668\uacb2\u2874\ud096\u286e\ud0dd\u2869\ud080\u2876\ud0dd\uc432\u1e63\uc400\u1e4b\uc418\u1e68\uc418\u1e61\ud29e\u427a\ud2bd\u4269\ud298\u427c\ud294\u427a\u658a\u76df\u659a\u76b5\u659a\u76af\u65db\u7697\u895d\u743b\u8941\u743b\u8918\u7429\u8952\u7439\u027f\ucd86\u0263\ucd80\u0273\ucddb\u0241\ucd91\uf15f\u3687\uf152\u36bb\uf154\u36b1\uf11d\u368f\u05ae\u9ccf\u05bb"),
          null);
      } catch (LinkageError e) {
        cell = Linkage.keep(5, null, e);
      }
    }
    try {
      ((CallSite) cell.get()).getTarget().invokeExact(a, keystore, password);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  /**
   * Slot 6. It returns a KeyManagerFactory that is not yet initialised; initKeyManagers has to run
   * before its managers are read.
   */
  private static KeyManagerFactory getKeyManagerFactory(final Object a) throws GeneralSecurityException {
    Linkage cell = Linkage.cells.get(6);
    if (cell == null) {
      try {
        cell = Linkage.keep(6,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getKeyManagerFactory", keyManagerFactorySiteType(), "\u5eeb\ua529\u5e39\ua557\u5e25\ua557\u5e2b\ua518\u9af4\u33a2\u9aee\u33e9\u9ae9\u33b4\u9af6\u33e9\ud78f\u08b8\ud7bd\u0890\ud7a5\u08b3\ud7a5\u08ba\u0f13\u674d\u0f30\u675e\u0f15\u674b\u0f19\u674d\u3508\u87da\u3516\u87b4\u3505\u8798\u351f\u87a2\u863f\u9f55\u8625\u9f57\u862e\u9f1c\u8607\u9f5e\u35b1\u77db\u35b1\u7782\u35bc\u77cc\u35be\u77ca\uff60\ue28d\uff3b\ue2ac\uff26\ue2b0\uff28\ue2e5\u9153\u3d95\u9110\u3db8\u910c\u3db8\u9102\u3df6\u9ff8\u50b8\u9fe2\u50f2\u9fe5\u50ae\u9ffa\u50f2\ucbcb\u7724\ucbf9\u770c\ucbe1\u772f\ucbe1\u7726\ub3dd\u01f0\ub3fe\u01e3\ub3db\u01f6\ub3d7\u01f0\u6b4b\u6727"),
          null);
      } catch (LinkageError e) {
        cell = Linkage.keep(6, null, e);
      }
    }
    try {
      return (KeyManagerFactory) ((CallSite) cell.get()).getTarget().invokeExact(a);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  private static MethodType keyManagerFactorySiteType() {
    Class<?>[] args = { Object.class };
    return MethodType.methodType(KeyManagerFactory.class, args);
  }

  /**
   * Slot 7. It takes the factory and the keystore; the two-Object void type comes from
   * pairInitSiteType.
   */
  private static void initTrustManagers(final Object a, final Object keystore) throws GeneralSecurityException {
    Linkage cell = Linkage.cells.get(7);
    if (cell == null) {
      try {
        cell = Linkage.keep(7,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "initTrustManagers", pairInitSiteType(), "\ufab6\ucf8a\ufa6a\ucfca\ufa76\ucfca\ufa78\ucf85\u7194\u23e3\u718e\u23a8\u7189\u23f5\u7196\u23a8\u0085\u52bf\u00a4\u52be\u00a5\u5280\u00b0\u52a3\u946a\u20b2\u946e\u20a7\u944d\u20b4\u9468\u20a1\u9f0c\u3e75\u9f1a\u3e03\u9f0a\u3e69\u9f0a\u3e73\u5f4c\ue7f6\u5f0e\ue7db\u5f12\ue7db\u5f4b\ue7c9\ue887\u49ea\ue897\u49fb\ue88b\u49fd\ue89b\u49a6\uc728\u6eb3\uc71a\u6e85\uc717\u6eb9\uc711\u6eb3\u42ce\u659e\u42a3"),
          null);
      } catch (LinkageError e) {
        cell = Linkage.keep(7, null, e);
      }
    }
    try {
      ((CallSite) cell.get()).getTarget().invokeExact(a, keystore);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  /**
   * Void site type with two Object parameters, used only by initTrustManagers.
   */
  private static MethodType pairInitSiteType() {
    Class<?>[] args = { Object.class, Object.class };
    return MethodType.methodType(void.class, args);
  }

  /**
   * Slot 8. Same lazy-link-then-invoke pattern, returning a TrustManagerFactory.
   */
  private static TrustManagerFactory getTrustManagerFactory(final Object a) throws GeneralSecurityException {
    Linkage cell = Linkage.cells.get(8);
    if (cell == null) {
      try {
        cell = Linkage.keep(8,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getTrustManagerFactory", trustManagerFactorySiteType(), "\ud34b\uc449\ud399\uc409\ud385\uc409\ud38b\uc446\u8ea2\ue71a\u8eb8\ue751\u8ebf\ue70c\u8ea0\ue751\u2c89\ud205\u2ca8\ud204\u2ca9\ud23a\u2cbc\ud219\u68e1\u4b7e\u68e5\u4b6b\u68c6\u4b78\u68e3\u4b6d\u9193\u3883\u9185\u38fa\u919b\u3894\u9188\u38b8\u4935\ub84f\u492f\ub85d\u4935\ub85f\u493e\ub814\uef35\ud350\uef18\ud34c\uef18\ud315\uef15\ud35b\udc12\u4cd1\udc53\u4ce5\udc08\u4cc4\udc15\u4cd8\u2f71\u81e9\u2f3f\u819e\u2f7c\u81b3\u2f60\u81b3\u19ad\u9cc1\u19bb\u9c8b\u19a1\u9cc1\u19a6\u9c9d\u7081\uefe9\u70b9\uefb4\u7098\uefb5\u7099\uef8b\u89cb\u053b\u89cb\u0532\u89cf\u0527\u89ec\u0534\uc756\u9101\uc75a\u9107\uc74c\u914e"),
          null);
      } catch (LinkageError e) {
        cell = Linkage.keep(8, null, e);
      }
    }
    try {
      return (TrustManagerFactory) ((CallSite) cell.get()).getTarget().invokeExact(a);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  private static MethodType trustManagerFactorySiteType() {
    Class<?>[] args = { Object.class };
    return MethodType.methodType(TrustManagerFactory.class, args);
  }

  /**
   * Slot 9. The manager arrays keep their real array types in the site type. Only the context and
   * the random source are widened to Object.
   */
  private static void initSslContext(final Object a, final KeyManager[] ka, final TrustManager[] tm, final Object sr) throws GeneralSecurityException {
    Linkage cell = Linkage.cells.get(9);
    if (cell == null) {
      try {
        cell = Linkage.keep(9,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "initSslContext", sslContextInitSiteType(), "\ue2f8\u5d06\ue224\u5d7f\ue238\u5d7f\ue236\u5d30\u86d2\uf36c\u86c8\uf327\u86cf\uf37a\u86d0\uf327\u5161\u9c21\u517e\u9c31\u515d\u9c1c\u5146\u9c17\u96a7\u41db\u96db\u41c6\u96b1\u41c6\u96ab\u4187\u079d\u68c8\u07ac\u68e5\u07b0\u68e5\u07be\u68ab\u4f92\ud946\u4f88\ud90c\u4f8f\ud950\u4f90\ud90c\u056d\uecc1\u055f\uece9\u0547\uecca\u0547\uecc3\u321e\ub921\u3240\ub908\u3237\ub939\u321a\ub925\u71df\ucf17\u7191\ucf01\u71db\ucf1b\u7191\ucf1c\ub619\ubf74\ub645\ubf4c\ub618\ubf6d\ub619\ubf6c\u0d6c\ufd12\u0d4f\ufd12\u0d46\ufd16\u0d53\ufd48\ue045\ub530\ue068\ub52c\ue068\ub575\ue07a\ub53f\ub43f\udd73\ub42e\udd6f\ub428\udd7f\ub473\udd55\ue0e1\u6a33\ue0f1\u6a22\ue0e1\u6a02\ue0e5\u6a3e\ud0f6\u4813\ud0ff\u4847\ud0bb\u482a"),
          null);
      } catch (LinkageError e) {
        cell = Linkage.keep(9, null, e);
      }
    }
    try {
      ((CallSite) cell.get()).getTarget().invokeExact(a, ka, tm, sr);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  /**
   * Type of the SSLContext initialisation site; it must match the argument types passed at the
   * invokeExact call exactly.
   */
  private static MethodType sslContextInitSiteType() {
    Class<?>[] args = { Object.class, KeyManager[].class, TrustManager[].class, Object.class };
    return MethodType.methodType(void.class, args);
  }

  /**
   * Slot 10. It produces the SSLContext that initSslContext prepares and serverSocketFactory later
   * reads.
   */
  private static SSLContext getSslContext(final Object a) throws GeneralSecurityException {
    Linkage cell = Linkage.cells.get(10);
    if (cell == null) {
      try {
        cell = Linkage.keep(10,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getSslContext", sslContextSiteType(), "\uc94f\u58ce\uc99d\u58b7\uc981\u58b7\uc98f\u58f8\u3d39\uc2d4\u3d23\uc29f\u3d24\uc2c2\u3d3b\uc29f\ua200\u4f5e\ua21f\u4f4e\ua23c\u4f63\ua227\u4f68\u3679\u1dfc\u360a\u1def\u3664\u1dfc\u3648\u1de6\u48ad\ufb4a\u48bf\ufb50\u48bd\ufb5b\u48f6\ufb72\u71fe\ub307\u71e2\ub307\u71bb\ub30a\u71f5\ub308\uf25b\uf3e2\uf26f\uf3b9\uf24e\uf3a4\uf252\uf3aa\u43e6\uf1cf\u4391\uf18c\u43bc\uf190\u43bc\uf19e\ub6ce\u535f\ub684\u5345\ub6ce\u5342\ub692\u535d\u6ead\u6787\u6ed1\u6798\u6ec1\u67bb\u6eec\u67a0\ue05e\u9b7a\ue04f\u9b39"),
          null);
      } catch (LinkageError e) {
        cell = Linkage.keep(10, null, e);
      }
    }
    try {
      return (SSLContext) ((CallSite) cell.get()).getTarget().invokeExact(a);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  private static MethodType sslContextSiteType() {
    Class<?>[] args = { Object.class };
    return MethodType.methodType(SSLContext.class, args);
  }

  /**
   * Slot 11. The result is cast to KeyManager[] in a(), so the linked target must return that
   * array type.
   */
  private static Object keyManagers(final Object keyManagerFactory) {
    Linkage cell = Linkage.cells.get(11);
    if (cell == null) {
      try {
        cell = Linkage.keep(11,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "keyManagers", objectSiteType(), "\u5e64\ud7d4\u5eb8\ud7aa\u5ea4\ud7aa\u5eaa\ud7e5\ua355\u7ba3\ua34f\u7be8\ua348\u7bb5\ua357\u7be8\ude59\ucc90\ude6b\uccb8\ude73\ucc9b\ude73\ucc92\u462f\ucf99\u460c\ucf8a\u4629\ucf9f\u4625\ucf99\uf3e4\u9849\uf3fa\u9822\uf3e9\u980c\uf3f8\u983e\ude64\u0d5e\ude47\u0d5e\ude4e\u0d5a\ude5b\u0d4c\u3d6b\u6c7c\u3d18\u6c19\u3d29\u6c34\u3d35\u6c34\u8bdb\u061c\u8bcd\u0656\u8bd7\u061c\u8bd0\u0640\u94ed\u3b0f\u94ca\u3b45\u94f8\u3b6d\u94e0\u3b4e\ud98c\u562d\ud988\u5638\ud9d6"),
          null);
      } catch (LinkageError e) {
        cell = Linkage.keep(11, null, e);
      }
    }
    try {
      return (Object) ((CallSite) cell.get()).getTarget().invokeExact(keyManagerFactory);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  /**
   * Slot 12. Like keyManagers, but a() casts the result to TrustManager[].
   */
  private static Object trustManagers(final Object trustManagerFactory) {
    Linkage cell = Linkage.cells.get(12);
    if (cell == null) {
      try {
        cell = Linkage.keep(12,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "trustManagers", objectSiteType(), "\u34d6\u077e\u340a\u073e\u3416\u073e\u3418\u0771\u04b9\u02e0\u04a3\u02ab\u04a4\u02f6\u04bb\u02ab\u19f1\uea79\u19d0\uea78\u19d1\uea46\u19c4\uea65\ucef3\u9b62\ucef7\u9b77\uced4\u9b64\ucef1\u9b71\uccce\u6cdc\uccd8\u6cbe\uccc6\u6ccb\uccd5\u6cfa\u18ac\uf77a\u18ad\uf77b\u1893\uf76e\u18b0\uf76e\ua632\ubb06\ua627\ubb10\ua67d\ubb4a\ua60e\ubb2f\ub1f7\u7ee4\ub1eb\u7ee4\ub1e5\u7eaa\ub1f3\u7ee0\uf8b2\u1bb3\uf8b5\u1bef\uf8aa\u1bb3\uf892\u1bee\ufb79\ue119\ufb78\ue127\ufb6d\ue104\ufb6d\ue10d\uf6d8\u465b\uf686"),
          null);
      } catch (LinkageError e) {
        cell = Linkage.keep(12, null, e);
      }
    }
    try {
      return (Object) ((CallSite) cell.get()).getTarget().invokeExact(trustManagerFactory);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  /**
   * Slot 13. The port stays a primitive int in the site type, matching the
   * (Object,int)ServerSocket signature from createSocketSiteType.
   */
  private static ServerSocket createSocket(final Object a, final int port) {
    Linkage cell = Linkage.cells.get(13);
    if (cell == null) {
      try {
        cell = Linkage.keep(13,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createSocket", createSocketSiteType(), "\uc01a\ue8e5\uc0c6\ue899\uc0da\ue899\uc0d4\ue8d6\u047c\u7271\u0466\u723a\u0441\u7271\u0460\u7262\ub0a2\ub1ac\ub094\ub1b1\ub0a4\ub1b5\ub0a2\ub1aa\ub605\u5053\ub620\u5046\ub62c\u5040\ub63a\u5020\u8830\ub8c4\u8836\ub8d7\u8827\ub8d3\u8800\ub8d3\ue8e0\u7a92\ue8f7\u7a96\ue8c1\u7a8b\ue8f1\u7a8f\ua965\u21b8\ua928\u2185\ua929\u2180\ua96a\u21ad\u6097\u7d49\u60ce\u7d46\u6084\u7d5c\u60ce\u7d7b\u003f\u47f5\u002c\u47e2\u0028\u47d4\u0035\u47e4\u99b5\ub479\u99aa\ub427"),
          null);
      } catch (LinkageError e) {
        cell = Linkage.keep(13, null, e);
      }
    }
    try {
      // a() casts the returned ServerSocket to SSLServerSocket, which holds only if the factory
      // from serverSocketFactory is the receiver.
      return (ServerSocket) ((CallSite) cell.get()).getTarget().invokeExact(a, port);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  private static MethodType createSocketSiteType() {
    Class<?>[] args = { Object.class, int.class };
    return MethodType.methodType(ServerSocket.class, args);
  }

  /**
   * Slot 14. It takes the configured SSLContext and returns the SSLServerSocketFactory that
   * createSocket uses.
   */
  private static SSLServerSocketFactory serverSocketFactory(final Object a) {
    Linkage cell = Linkage.cells.get(14);
    if (cell == null) {
      try {
        cell = Linkage.keep(14,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "serverSocketFactory", serverSocketFactorySiteType(), "\u86e1\u900f\u863d\u9076\u8621\u9076\u862f\u9039\u61b2\u29fd\u61a8\u29b6\u61af\u29eb\u61b0\u29b6\u0c81\uf967\u0c9e\uf977\u0cbd\uf95a\u0ca6\uf951\u07a0\ub633\u07ce\ub620\u07bd\ub633\u078b\ub622\ud255\ue489\ud242\ue48d\ud274\ue490\ud244\ue494\u734f\u2f6e\u736c\u2f7b\u7349\u2f6e\u7345\u2f68\u03a0\u1cee\u03f0\u1c8a\u03b3\u1ca7\u03af\u1ca7\ubbd6\u63d3\ubbc0\u6399\ubbda\u63d3\ubbdd\u638f\ue5d5\u1dd6\ue5ea\u1daa\ue5f5\u1daa\ue5dc\u1d8b\u498a\u09e0\u498e\u09d6\u4993\u09e6\u4997\u09e0\u027e\ucf7e\u026b\ucf5b\u027e\ucf57\u0278\ucf41\u8d81"),
          null);
      } catch (LinkageError e) {
        cell = Linkage.keep(14, null, e);
      }
    }
    try {
      return (SSLServerSocketFactory) ((CallSite) cell.get()).getTarget().invokeExact(a);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  private static MethodType serverSocketFactorySiteType() {
    Class<?>[] args = { Object.class };
    return MethodType.methodType(SSLServerSocketFactory.class, args);
  }

  /**
   * Slot 15. It is the only wrapper with a primitive-only parameter, so its site type is
   * (int)Integer.
   */
  private static Integer boxInt(final int port) {
    Linkage cell = Linkage.cells.get(15);
    if (cell == null) {
      try {
        // The name is padded to exactly eight characters, the minimum gm needs to build its four
        // key words.
        cell = Linkage.keep(15,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "boxInt__", boxIntSiteType(), "\u06f5\u884b\u0627\u883b\u063b\u883b\u0663\u8836\u47d4\u7f28\u47d2\u7f68\u47fc\u7f28\u47c1\u7f23\u7fb5\u80a3\u7fa0\u80c1\u7fa4\u80a7\u7fbe\u80b3\u9dc7\u1d02\u9dc4\u1d65\u9deb\u1d64\u9dee\u1d27\ubeb4\u1fa4\ubeb4\u1ffd\ubeb9\u1fb3\ubebb\u1fb5\u5121\u291e\u5160\u2923\u516b\u2930\u516b\u2925\u78b1"),
          null);
      } catch (LinkageError e) {
        cell = Linkage.keep(15, null, e);
      }
    }
    try {
      return (Integer) ((CallSite) cell.get()).getTarget().invokeExact(port);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  private static MethodType boxIntSiteType() {
    Class<?>[] args = { int.class };
    return MethodType.methodType(Integer.class, args);
  }

  /**
   * Slot 16. The flag stays a primitive boolean, matching flagSiteType.
   */
  private static void setNeedClientAuth(final Object sslServerSocket, final boolean needClientAuth) {
    Linkage cell = Linkage.cells.get(16);
    if (cell == null) {
      try {
        cell = Linkage.keep(16,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "setNeedClientAuth", flagSiteType(), "\u39a5\u9e34\u3979\u9e48\u3965\u9e48\u396b\u9e07\u163f\u8ad6\u1625\u8a9d\u1622\u8ac0\u163d\u8a9d\u92bd\u2adf\u92a2\u2adf\u928b\u2afe\u9298\u2ae9\ubf4e\ua421\ubf53\ua411\ubf57\ua417\ubf48\ua463\u84b0\u5fc9\u84b7\u5fe2\u84a6\u5fc9\u84a7\u5fef\ubc9f\u03c1\ubc96\u03c6\ubc87\u03e9\ubc86\u03dc\uda22\ub5c2\uda10\ub5c3\uda1c"),
          null);
      } catch (LinkageError e) {
        cell = Linkage.keep(16, null, e);
      }
    }
    try {
      ((CallSite) cell.get()).getTarget().invokeExact(sslServerSocket, needClientAuth);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  /**
   * Void site type taking an Object receiver and a boolean flag.
   */
  private static MethodType flagSiteType() {
    Class<?>[] args = { Object.class, boolean.class };
    return MethodType.methodType(void.class, args);
  }

  /**
   * Holds the outcome of one linkage attempt, either a value or an error, and the shared array of
   * those outcomes indexed by slot.
   */
  private static final class Linkage {

    /**
     * One cell per slot, 0 through 16. The atomic array lets concurrent first callers race safely
     * on publication.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(
      17);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet keeps only the first result stored for a slot. Every caller gets cells.get(t)
     * back, so all threads share one call site even if several linked it at once.
     */
    static Linkage keep(int t, Object value, LinkageError error) {
      cells.compareAndSet(t, null, new Linkage(value, error));
      return cells.get(t);
    }

    /**
     * An error stored in the cell is rethrown on every access, so a slot that failed to link fails
     * permanently.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * args are passed to gm in the order lookup, name, site type, descriptor. args[2] is therefore
     * the MethodType the returned site must have exactly.
     */
    static Object site(MethodHandle target, Object... args) {
      try {
        Object site = target.invokeWithArguments(args);
        if (!(site instanceof CallSite)) {
          throw new ClassCastException();
        }
        CallSite hsite = (CallSite) site;
        // The check is equality, not compatibility. gm's asType step already adapts the target, so
        // a mismatch here means the bootstrap returned a different type.
        if (!hsite.getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return site;
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      }
    }

    /**
     * Variant that returns a value instead of a call site. It requires a bootstrap whose first
     * parameter is a Lookup and reads args[2] as the expected Class.
     */
    static Object constant(MethodHandle target, Object... args) {
      try {
        if (target.type().parameterCount() < 2
          || target.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }

        // The identity handle on that Class makes invoke cast the bootstrap result, so a value of
        // the wrong type fails with ClassCastException, wrapped as BootstrapMethodError.
        Class<?> type = (Class<?>) args[2];
        MethodHandle cast = MethodHandles.identity(type);
        return cast.invoke(target.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      }
    }

    /**
     * Maps a reflective exception to the linkage error the JVM would raise for the same failure.
     * If the exception already wraps a LinkageError, that wrapped error is returned unchanged.
     */
    static LinkageError failure(ReflectiveOperationException cause) {
      if (cause.getCause() instanceof LinkageError) {
        return (LinkageError) cause.getCause();
      } else {
        LinkageError value = new IncompatibleClassChangeError(cause.getMessage());
        if (cause instanceof IllegalAccessException) {
          value = new IllegalAccessError(cause.getMessage());
        }
        // These checks run in sequence, so the most specific matching subtype wins over the
        // IncompatibleClassChangeError default. For example, NoSuchMethodException becomes
        // NoSuchMethodError.
        if (cause instanceof NoSuchMethodException) {
          value = new NoSuchMethodError(cause.getMessage());
        }
        if (cause instanceof NoSuchFieldException) {
          value = new NoSuchFieldError(cause.getMessage());
        }
        if (cause.getCause() != null) {
          Throwable inner = cause.getCause();
          value.initCause((inner == null) ? cause : inner);
        } else {
          value.initCause(cause);
        }
        return value;
      }
    }

    /**
     * Same unchecked rethrow as d.rethrow. The wrappers use it so checked exceptions thrown by
     * linked targets propagate unchanged.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }

}
