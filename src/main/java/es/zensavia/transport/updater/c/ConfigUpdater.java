package es.zensavia.transport.updater.c;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.configuration.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigUpdater implements es.zensavia.transport.updater.g {

    private final static Logger LOG = LoggerFactory.getLogger(ConfigUpdater.class);

    @Override
    public final boolean a(final es.zensavia.transport.updater.a.a actualizacion) {
        final File destino = actualizacion.v();
        final File descargada = ((File[]) fileArray(actualizacion.t()))[0];
        final File configOld = resolveConfigDir(destino);
        final File configNew;
        if (!isPresent(configNew = resolveConfigDir(descargada))) {
            LOG.debug(c$l.H(""));
            return true;
        }
        try {
            return replaceFile(configOld, configNew, c$l.H(""));

        } catch (final ConfigurationException e) {
            throw new es.zensavia.transport.updater.i(this, e);
        }
    }

    private static File resolveConfigDir(File destino) {
        final File ficheroDestino = new File(destino, c$l.H(""));
        final File parentFile;
        return parentFile = new File(ficheroDestino, c$l.H(""));
    }

    /**
     * Bootstrap for the dynamic call sites: decodes the target class, method name and
     * descriptor from the encoded text, using a key taken from the call site name.
     */
    private static Object Hy(Object caller, Object name, Object type, Object encoded) {
        MethodHandle handle;
        try {
            int a = 0;
            int b = 0;
            int c = 0;
            int d = 0;
            final int[] k = new int[4];
            char[] s;
            try {
                s = (char[]) name;
            } catch (Exception e) {
                s = ((String) name).toCharArray();
            }
            k[0] = s[1] << 16 | s[0];
            k[1] = s[3] << 16 | s[2];
            k[2] = s[5] << 16 | s[4];
            k[3] = s[7] << 16 | s[6];
            try {
                s = (char[]) encoded;
            } catch (Exception e) {
                s = ((String) encoded).toCharArray();
            }
            final int length = s.length;
            for (int i = 0; i < length; i++) {
                if (i % 8 == 0) {
                    for (int j = 0; j <= 47; j++) {
                        b += a + (a << 6 ^ a >> 8) + (k[j % 4] + j);
                        a += b + (b << 6 ^ b >> 8) + (k[j % 4] + j);
                        d += c + (c << 6 ^ c >> 8) + (k[j % 4] + j);
                        c += d + (d << 6 ^ d >> 8) + (k[j % 4] + j);
                    }
                }
                switch (i % 8) {
                    case 0:
                        s[i] = (char) (a >> 16 ^ s[i]);
                        break;
                    case 1:
                        s[i] = (char) (b ^ s[i]);
                        break;
                    case 2:
                        s[i] = (char) (c >> 16 ^ s[i]);
                        break;
                    case 3:
                        s[i] = (char) (d ^ s[i]);
                        break;
                    case 4:
                        s[i] = (char) (a >> 16 ^ s[i]);
                        break;
                    case 5:
                        s[i] = (char) (b ^ s[i]);
                        break;
                    case 6:
                        s[i] = (char) (c >> 16 ^ s[i]);
                        break;
                    case 7:
                        s[i] = (char) (d ^ s[i]);
                        break;
                    default:
                        break;
                }
            }
            final Class<?> r = Class.forName(new String(s, 2, s[1]));
            final String methodName = new String(s, s[1] + 3, s[s[1] + 2]);
            final MethodType methodType = MethodType.fromMethodDescriptorString(
                    new String(s, s[1] + s[s[1] + 2] + 3, s.length - (s[1] + s[s[1] + 2] + 3)),
                    ConfigUpdater.class.getClassLoader());
            final MethodHandle found;
            switch (s[0]) {
                case '\u00b8':
                    found = ((MethodHandles.Lookup) caller).findStatic(r, methodName, methodType);
                    break;
                default:
                    found = ((MethodHandles.Lookup) caller).findVirtual(r, methodName, methodType);
                    break;
            }
            handle = found.asType((MethodType) type);
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(handle);
    }

    private static Object fileArray(final Object a) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(lookupHandle(),
                        MethodHandles.lookup(),
                        "", MethodType.methodType(Object.class, Object.class),
                        ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget()
                    .invokeExact(a);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodHandle lookupHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup()
                        .findStatic(ConfigUpdater.class, "",
                                MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class)), null);
            } catch (final ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (final LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static boolean isPresent(final Object v) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(lookupHandle(),
                        MethodHandles.lookup(),
                        "", MethodType.methodType(boolean.class, Object.class),
                        ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget()
                    .invokeExact((Object) v);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static boolean replaceFile(final Object s, final Object t, final Object u) throws ConfigurationException {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(lookupHandle(),
                        MethodHandles.lookup(),
                        "", MethodType.methodType(boolean.class, Object.class, Object.class, Object.class),
                        ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget()
                    .invokeExact(s, t, u);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /** Caches each linked call site, or the error from linking it, once per slot. */
    private final static class Linkage {
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        final static Linkage keep(int i, Object value, LinkageError error) {
            cells.compareAndSet(i, null, new Linkage(value, error));
            return cells.get(i);
        }

        Object get() {
            if (error == null) return value;
            throw error;
        }

        private static Object site(MethodHandle outer, Object... args) {
            Object callSite;
            try {
                callSite = outer.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return callSite;
            } catch (Error ex) {
                throw ex;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        final static Object constant(MethodHandle method, Object... args) {
            try {
                if (method.type().parameterCount() < 2 || method.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(method.invokeWithArguments(args));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        final static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) return (LinkageError) cause.getCause();
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) error = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException) error = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException) error = new NoSuchFieldError(cause.getMessage());
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        final static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
            throw (T) th;
        }

    }
}
