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

  private static final Logger LOG = LoggerFactory.getLogger(d.class);

  private int port;

  private static boolean useSsl = true;

  public final ServerSocket a() {
    try {
      ServerSocket socket;
      if (useSsl) {
        try {
          // Obtenemos la clave del almacen
          char[] password = (char[]) toPassword(d$c.Y(""));

          // Cargamos el almacen de claves desde un flujo, generando previamente su correspondiente array de bytes desde la copia en Base64
          KeyStore keyStore = getKeyStore(d$c.Y(""));
          byte[] keyStoreBytes = Base64.decodeBase64((byte[]) toKeyBytes(d$c.Y("")));
          loadStore(keyStore, new ByteArrayInputStream(keyStoreBytes), password);

          // Inicializamos los gestores de claves
          KeyManagerFactory keyManagerFactory = getKeyManagerFactory(d$c.Y(""));
          initKeyManagers(keyManagerFactory, keyStore, password);

          // Inicializamos los gestores de confianza
          TrustManagerFactory trustManagerFactory = getTrustManagerFactory(d$c.Y(""));
          initTrustManagers(trustManagerFactory, keyStore);

          // Inicializamos el contexto SSL
          SSLContext sslContext = getSslContext(d$c.Y(""));
          initSslContext(sslContext, (KeyManager[]) keyManagers(keyManagerFactory), (TrustManager[]) trustManagers(trustManagerFactory), null);

          // Generamos el socket a partir del contexto SSL configurado
          SSLServerSocket sslServerSocket = (SSLServerSocket) createSocket(serverSocketFactory(sslContext), this.port);

          LOG.debug(d$c.Y(""), boxInt(this.port));
          setNeedClientAuth(sslServerSocket, true);
          socket = sslServerSocket;
        } catch (final CertificateException | KeyStoreException | SecurityException | NoSuchAlgorithmException | UnrecoverableKeyException | KeyManagementException e) {
          LOG.error(d$c.Y(""), e);
          throw new IllegalStateException(e);
        }
      } else {
        socket = new ServerSocket(this.port);
      }
      return socket;
    } catch (final Throwable t) {
      throw rethrow(t);
    }
  }

  public final void a(final int port) {
    this.port = port;
  }

  // Metodo de arranque de los call sites: descifra clase, nombre y descriptor del destino
  private static Object gm(Object lookup, Object refName, Object dType, Object val) {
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
        int[] key = new int[4];

        // Se admite la clave como char[] o como String
        int keyStep = 0;
        char[] keyChars;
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
        key[0] = keyChars[1] << 16 | keyChars[0];
        key[1] = keyChars[3] << 16 | keyChars[2];
        key[2] = keyChars[5] << 16 | keyChars[4];
        key[3] = keyChars[7] << 16 | keyChars[6];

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

        int length = desc.length;
        for (int j = 0; j < length; j++) {
          if (j % 8 == 0) {
            for (int round = 0; round <= 47; round++) {
              mixB += mixA + ((mixA << 6) ^ (mixA >> 8)) + (key[round % 4] + round);
              mixA += mixB + ((mixB << 6) ^ (mixB >> 8)) + (key[round % 4] + round);
              mixD += mixC + ((mixC << 6) ^ (mixC >> 8)) + (key[round % 4] + round);
              mixC += mixD + ((mixD << 6) ^ (mixD >> 8)) + (key[round % 4] + round);
            }
          }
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

        Class<?> cls = Class.forName(new String(desc, 2, desc[1]));
        MethodHandle mh;
        switch (desc[0]) {
          // 184 = invokestatic
          case 184:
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
        indy = mh.asType((MethodType) dType);
      } catch (Exception ex) {
        exception = ex;
        continue;
      }
      return new ConstantCallSite(indy);
    }
    throw new BootstrapMethodError();
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }

  private static Object toPassword(Object value) {
    Linkage cell = Linkage.cells.get(0);
    if (cell == null) {
      try {
        cell = Linkage.keep(0,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectSiteType(), ""),
          null);
      } catch (LinkageError e) {
        cell = Linkage.keep(0, null, e);
      }
    }
    try {
      return (Object) ((CallSite) cell.get()).getTarget().invokeExact(value);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

  private static MethodHandle bootstrapHandle() {
    Linkage cell = Linkage.cells.get(1);

    if (cell == null) {
      try {
        MethodHandle value = MethodHandles.lookup().findStatic(d.class, "", bootstrapType());
        cell = Linkage.keep(1, value,
          null);
      } catch (ReflectiveOperationException e) {
        cell = Linkage.keep(1, null,
          Linkage.failure(e));
      } catch (LinkageError e) {
        cell = Linkage.keep(1, null,
          e);
      }
    }

    return (MethodHandle) cell.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] args = { Object.class, Object.class, Object.class,
      Object.class };
    return MethodType.methodType(Object.class,
      args);
  }

  private static MethodType objectSiteType() {
    Class<?>[] args = { Object.class };
    return MethodType.methodType(Object.class, args);
  }

  private static KeyStore getKeyStore(final Object a) throws GeneralSecurityException {
    Linkage cell = Linkage.cells.get(2);
    if (cell == null) {
      try {
        cell = Linkage.keep(2,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyStoreSiteType(), ""),
          null);
      } catch (LinkageError e) {
        cell = Linkage.keep(2, null, e);
      }
    }
    try {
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
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectSiteType(), ""),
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

  private static void loadStore(final Object keyStore, final Object is, final char[] password) throws GeneralSecurityException {
    Linkage cell = Linkage.cells.get(4);
    if (cell == null) {
      try {
        cell = Linkage.keep(4,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", passwordInitSiteType(), ""),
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

  private static MethodType passwordInitSiteType() {
    Class<?>[] args = { Object.class, Object.class, char[].class };
    return MethodType.methodType(void.class, args);
  }

  private static void initKeyManagers(final Object a, final Object keystore, final char[] password) throws GeneralSecurityException {
    Linkage cell = Linkage.cells.get(5);
    if (cell == null) {
      try {
        cell = Linkage.keep(5,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", passwordInitSiteType(), ""),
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

  private static KeyManagerFactory getKeyManagerFactory(final Object a) throws GeneralSecurityException {
    Linkage cell = Linkage.cells.get(6);
    if (cell == null) {
      try {
        cell = Linkage.keep(6,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyManagerFactorySiteType(), ""),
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

  private static void initTrustManagers(final Object a, final Object keystore) throws GeneralSecurityException {
    Linkage cell = Linkage.cells.get(7);
    if (cell == null) {
      try {
        cell = Linkage.keep(7,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairInitSiteType(), ""),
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

  private static MethodType pairInitSiteType() {
    Class<?>[] args = { Object.class, Object.class };
    return MethodType.methodType(void.class, args);
  }

  private static TrustManagerFactory getTrustManagerFactory(final Object a) throws GeneralSecurityException {
    Linkage cell = Linkage.cells.get(8);
    if (cell == null) {
      try {
        cell = Linkage.keep(8,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", trustManagerFactorySiteType(), ""),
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

  private static void initSslContext(final Object a, final KeyManager[] ka, final TrustManager[] tm, final Object sr) throws GeneralSecurityException {
    Linkage cell = Linkage.cells.get(9);
    if (cell == null) {
      try {
        cell = Linkage.keep(9,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sslContextInitSiteType(), ""),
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

  private static MethodType sslContextInitSiteType() {
    Class<?>[] args = { Object.class, KeyManager[].class, TrustManager[].class, Object.class };
    return MethodType.methodType(void.class, args);
  }

  private static SSLContext getSslContext(final Object a) throws GeneralSecurityException {
    Linkage cell = Linkage.cells.get(10);
    if (cell == null) {
      try {
        cell = Linkage.keep(10,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sslContextSiteType(), ""),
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

  private static Object keyManagers(final Object keyManagerFactory) {
    Linkage cell = Linkage.cells.get(11);
    if (cell == null) {
      try {
        cell = Linkage.keep(11,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectSiteType(), ""),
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

  private static Object trustManagers(final Object trustManagerFactory) {
    Linkage cell = Linkage.cells.get(12);
    if (cell == null) {
      try {
        cell = Linkage.keep(12,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectSiteType(), ""),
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

  private static ServerSocket createSocket(final Object a, final int port) {
    Linkage cell = Linkage.cells.get(13);
    if (cell == null) {
      try {
        cell = Linkage.keep(13,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createSocketSiteType(), ""),
          null);
      } catch (LinkageError e) {
        cell = Linkage.keep(13, null, e);
      }
    }
    try {
      return (ServerSocket) ((CallSite) cell.get()).getTarget().invokeExact(a, port);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  private static MethodType createSocketSiteType() {
    Class<?>[] args = { Object.class, int.class };
    return MethodType.methodType(ServerSocket.class, args);
  }

  private static SSLServerSocketFactory serverSocketFactory(final Object a) {
    Linkage cell = Linkage.cells.get(14);
    if (cell == null) {
      try {
        cell = Linkage.keep(14,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverSocketFactorySiteType(), ""),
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

  private static Integer boxInt(final int port) {
    Linkage cell = Linkage.cells.get(15);
    if (cell == null) {
      try {
        cell = Linkage.keep(15,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxIntSiteType(), ""),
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

  private static void setNeedClientAuth(final Object sslServerSocket, final boolean needClientAuth) {
    Linkage cell = Linkage.cells.get(16);
    if (cell == null) {
      try {
        cell = Linkage.keep(16,
          Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", flagSiteType(), ""),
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

  private static MethodType flagSiteType() {
    Class<?>[] args = { Object.class, boolean.class };
    return MethodType.methodType(void.class, args);
  }

  private static final class Linkage {

    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(
      17);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int t, Object value, LinkageError error) {
      cells.compareAndSet(t, null, new Linkage(value, error));
      return cells.get(t);
    }

    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    static Object site(MethodHandle target, Object... args) {
      try {
        Object site = target.invokeWithArguments(args);
        if (!(site instanceof CallSite)) {
          throw new ClassCastException();
        }
        CallSite hsite = (CallSite) site;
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

    static Object constant(MethodHandle target, Object... args) {
      try {
        if (target.type().parameterCount() < 2
          || target.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }

        Class<?> type = (Class<?>) args[2];
        MethodHandle cast = MethodHandles.identity(type);
        return cast.invoke(target.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      }
    }

    static LinkageError failure(ReflectiveOperationException cause) {
      if (cause.getCause() instanceof LinkageError) {
        return (LinkageError) cause.getCause();
      } else {
        LinkageError value = new IncompatibleClassChangeError(cause.getMessage());
        if (cause instanceof IllegalAccessException) {
          value = new IllegalAccessError(cause.getMessage());
        }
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

    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }

}
