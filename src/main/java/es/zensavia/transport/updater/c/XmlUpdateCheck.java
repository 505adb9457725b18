package es.zensavia.transport.updater.c;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class XmlUpdateCheck implements es.zensavia.transport.updater.g
{
    private static final Logger logger =
       LoggerFactory.getLogger ( XmlUpdateCheck.class );

    @Override
    public final boolean a ( final es.zensavia.transport.updater.a.a updateInfo ) 
    {
      try
      {
        logger.debug ( c$l.H("") ) ;

        String updateName = updateInfo.o();
        final String majorVersion = updateInfo.A();
        final String minorVersion = updateInfo.B();

        logger.debug ( c$l.H("") ,  majorVersion, minorVersion );

        final String urlText = 
         toText(
         appendText(
         appendValue(new StringBuilder(), 
                     updateInfo.z() ),
         es.zensavia.transport.updater.util.e.a(c$l.H(""),
                           new String [] {majorVersion, minorVersion, updateName}) ) ) ;

        logger.debug ( c$l.H("") , urlText);

        if ( es.zensavia.transport.a.b.a().c() )
        {
          final URL versionUrl = new URL ( urlText ) ;
          final String webData = IOUtils.toString( versionUrl, c$l.H("") ) ;

          final es.zensavia.transport.updater.d.a newUpdateInfo =
            es.zensavia.transport.updater.util.e.a ( webData ) ;
          final boolean result = newUpdateInfo.b() ;

          logger.debug ( c$l.H("") , toBoolean(result));

          return result;
        }
        else
          throw new IOException ( c$l.H("") ) ;
      }
      catch ( IOException | SAXException | ParserConfigurationException e )
      {
        throw new es.zensavia.transport.updater.i ( this , e ) ;
      }
    }

    // Resolves a call site: the target class, method name and descriptor are decoded from obj3 with the key in obj1.
    private static Object bootstrap(Object obj0, Object obj1, Object obj2, Object obj3) {
        try {
            int num3 = 0;
            int num4 = 0;
            int num5 = 0;
            int num6 = 0;
            Class<?> clazz = null;
            int[] keys = new int[4];
            char[] tmp;
            // key and data come either as a char array or as a string
            try {
                tmp = (char[]) obj1;
            } catch (ClassCastException e) {
                tmp = ((String) obj1).toCharArray();
            }
            keys[0] = (tmp[1] << 16) | tmp[0];
            keys[1] = (tmp[3] << 16) | tmp[2];
            keys[2] = (tmp[5] << 16) | tmp[4];
            keys[3] = (tmp[7] << 16) | tmp[6];
            try {
                tmp = (char[]) obj3;
            } catch (ClassCastException e) {
                tmp = ((String) obj3).toCharArray();
            }
            int length = tmp.length;
            for (int num1 = 0 ; num1 < length ; num1++) {
                if ((num1 % 8) == 0) {
                    for (int num2 = 0 ; num2 <= 47 ; num2++) {
                        num4 += num3 + ((num3 << 6) ^ (num3 >> 8)) + (keys[num2 % 4] + num2);
                        num3 += num4 + ((num4 << 6) ^ (num4 >> 8)) + (keys[num2 % 4] + num2);
                        num6 += num5 + ((num5 << 6) ^ (num5 >> 8)) + (keys[num2 % 4] + num2);
                        num5 += num6 + ((num6 << 6) ^ (num6 >> 8)) + (keys[num2 % 4] + num2);
                    }
                }
                switch (num1 % 8) {
                    case 0 :
                        tmp[num1] = (char) (tmp[num1] ^ (num3 >> 16));
                        break;
                    case 1 :
                        tmp[num1] = (char) (tmp[num1] ^ (num4));
                        break;
                    case 2 :
                        tmp[num1] = (char) (tmp[num1] ^ (num5 >> 16));
                        break;
                    case 3 :
                        tmp[num1] = (char) (tmp[num1] ^ (num6));
                        break;
                    case 4 :
                        tmp[num1] = (char) (tmp[num1] ^ (num3 >> 16));
                        break;
                    case 5 :
                        tmp[num1] = (char) (tmp[num1] ^ (num4));
                        break;
                    case 6 :
                        tmp[num1] = (char) (tmp[num1] ^ (num5 >> 16));
                        break;
                    case 7 :
                        tmp[num1] = (char) (tmp[num1] ^ (num6));
                        break;
                    default:
                        break;
                }
            }
            clazz = Class.forName(new String(tmp, 2, tmp[1]));
            MethodHandle result;
            switch (tmp[0]) {
                case (char) (184):
                    result = ((MethodHandles.Lookup) obj0).findStatic(clazz, new String(tmp, 3 + tmp[1], tmp[2 + tmp[1]]), MethodType.fromMethodDescriptorString(new String(tmp, 3 + tmp[1] + tmp[2 + tmp[1]], tmp.length - (3 + tmp[1] + tmp[2 + tmp[1]])), XmlUpdateCheck.class.getClassLoader())).asType((MethodType) obj2);
                    break;
                default :
                    result = ((MethodHandles.Lookup) obj0).findVirtual(clazz, new String(tmp, 3 + tmp[1], tmp[2 + tmp[1]]), MethodType.fromMethodDescriptorString(new String(tmp, 3 + tmp[1] + tmp[2 + tmp[1]], tmp.length - (3 + tmp[1] + tmp[2 + tmp[1]])), XmlUpdateCheck.class.getClassLoader())).asType((MethodType) obj2);
                    break;
            }
            return new ConstantCallSite(result);
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
    }

    private static String toText(Object objParam0) {
        Linkage l = Linkage.cells.get(0);
        if (l == null) {
            try {
                l = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "toText__", toTextType(), "\uf91b\ua075\uf9c7\ua003\uf9db\ua003\uf983\ua00e\uba6f\u0148\uba69\u0108\uba5d\u0152\uba7c\u014f\ud833\u05d2\ud81f\u05c0\ud834\u05d9\ud839\u05d0\uc5c6\u7983\uc5c0\u79e4\uc5e7\u79ff\uc5c6\u79e2\u2fbf\uc5fb\u2ff9\uc5b5\u2f9d\uc5f6\u2fb0\uc5ea\u8664\u811b\u8669\u8155\u866b\u8153\u862a\u8167\u527b\u3289\u5266\u3295\u5268\u32c0"), null);
            } catch (LinkageError e) {
                l = Linkage.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(objParam0);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage l = Linkage.cells.get(1);
        if (l == null) {
            try {
                l = Linkage.keep(1, MethodHandles.lookup().findStatic(XmlUpdateCheck.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                l = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                l = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) l.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[] {Object.class, Object.class, Object.class, Object.class});
    }

    private static MethodType toTextType() {
        return MethodType.methodType(String.class, new Class<?>[] {Object.class});
    }

    private static StringBuilder appendText(Object objParam0, Object objParam1) {
        Linkage l = Linkage.cells.get(2);
        if (l == null) {
            try {
                l = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "appendText", appendType(), "\u0108\uc6a4\u01d4\uc6d2\u01c8\uc6d2\u0190\uc6df\u6e3f\ue71d\u6e39\ue75d\u6e0d\ue707\u6e2c\ue71a\ue066\ube0f\ue04a\ube1d\ue061\ube04\ue06c\ube0d\ud74a\ub450\ud759\ub426\ud748\ub433\ud756\ub432\u600d\u1236\u604f\u121b\u6053\u121b\u600a\u1216\u5bf6\u0241\u5bf0\u0200\u5bc4\u025b\u5be5\u0246\ufd35\u99f1\ufd60\u99bf\ufd17\u99fc\ufd3a\u99e0\u66ef\u9959\u66e2\u9917\u66e0\u9911\u66a1\u9925\u2625\u533f\u2638\u5323\u2636\u530f\u2624\u5324\ub676\uc51c\ub67f\uc50a\ub621"), null);
            } catch (LinkageError e) {
                l = Linkage.keep(2, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(objParam0, objParam1);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    private static MethodType appendType() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[] {Object.class, Object.class});
    }

    private static StringBuilder appendValue(Object objParam0, Object objParam1) {
        Linkage l = Linkage.cells.get(3);
        if (l == null) {
            try {
                l = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "appendValue", appendType(), "\u5c79\u7d13\u5ca5\u7d65\u5cb9\u7d65\u5ce1\u7d68\u7ef7\u18c7\u7ef1\u1887\u7ec5\u18dd\u7ee4\u18c0\u81ca\u4a4e\u81e6\u4a5c\u81cd\u4a45\u81c0\u4a4c\uef3d\u71d2\uef2e\u71a4\uef3f\u71b1\uef21\u71b0\ub552\u8533\ub510\u851e\ub50c\u851e\ub555\u8513\u0982\u077e\u0984\u073f\u09b0\u0764\u0991\u0779\ue9ae\u8281\ue9fb\u82cf\ue98c\u828c\ue9a1\u8290\ueffe\u6b6d\ueff3\u6b23\ueff1\u6b25\uefb0\u6b11\u31ba\u22c9\u31a7\u22d5\u31a9\u22f9\u31bb\u22d2\ua102\u09d6\ua10b\u09c0\ua155"), null);
            } catch (LinkageError e) {
                l = Linkage.keep(3, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l.get()).getTarget().invokeExact(objParam0, objParam1);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    private static Boolean toBoolean(boolean boolParam0) {
        Linkage l = Linkage.cells.get(4);
        if (l == null) {
            try {
                l = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "toBoolean", toBooleanType(), "\u8371\uf5fd\u83a3\uf58d\u83bf\uf58d\u83e7\uf580\u7663\u7f79\u7665\u7f39\u7640\u7f78\u766d\u7f7b\u6c66\uc40d\u6c6d\uc46b\u6c75\uc40d\u6c6f\uc419\u2e26\u006b\u2e25\u000c\u2e19\r\u2e0f\u004e\ud661\u51a7\ud661\u51fe\ud66c\u51b0\ud66e\u51b6\uf05b\ue814\uf01b\ue839\uf018\ue833\uf015\ue838\u70b3"), null);
            } catch (LinkageError e) {
                l = Linkage.keep(4, null, e);
            }
        }
        try {
            return (Boolean) ((CallSite) l.get()).getTarget().invokeExact(boolParam0);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    private static MethodType toBooleanType() {
        return MethodType.methodType(Boolean.class, new Class<?>[] {boolean.class});
    }

    // Lazily linked call sites, cached per index together with any linkage failure.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(5);

        final Object value;

        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int index, final Object value, final LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object constant(final MethodHandle bsmHandle, Object... args) {
            try {
                if (bsmHandle.type().parameterCount() < 2
                        || bsmHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bsmHandle.invokeWithArguments(args));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object site(final MethodHandle bsmHandle, Object... args) {
            try {
                Object site = bsmHandle.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static <T extends Throwable> RuntimeException pass(final Throwable site) throws T {
            throw ((T) (site));
        }

        static LinkageError failure(final ReflectiveOperationException site) {
            if (site.getCause() instanceof LinkageError) {
                return ((LinkageError) (site.getCause()));
            } else {
                LinkageError site2 = new IncompatibleClassChangeError(site.getMessage());
                if (site instanceof IllegalAccessException) {
                    site2 = new IllegalAccessError(site.getMessage());
                }
                if (site instanceof NoSuchMethodException) {
                    site2 = new NoSuchMethodError(site.getMessage());
                }
                if (site instanceof NoSuchFieldException) {
                    site2 = new NoSuchFieldError(site.getMessage());
                }
                site2.initCause(site.getCause() == null ? site : site.getCause());
                return site2;
            }
        }
    }
}
