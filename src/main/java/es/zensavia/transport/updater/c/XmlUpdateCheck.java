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
                l = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toTextType(), ""), null);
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
                l = Linkage.keep(1, MethodHandles.lookup().findStatic(XmlUpdateCheck.class, "", bootstrapType()), null);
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
                l = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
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
                l = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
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
                l = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toBooleanType(), ""), null);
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
