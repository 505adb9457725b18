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
                        "fileArray", MethodType.methodType(Object.class, Object.class),
                        "\u67e9\ub34f\u6735\ub322\u6729\ub322\u6771\ub32a\u2532\u4425\u251b\u4462\u2531\u446e\u2554\u4467\u423c\ud251\u4221\ud264\u423c\ud24e\u4230\ud251\u0ce4\ucd2b\u0c97\ucd4e\u0ca6\ucd63\u0cba\ucd63\u0bdf\u0e5c\u0b9f\u0e1a\u0bb6\u0e5c\u0b9c\u0e50\u6647"), null);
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
                        .findStatic(ConfigUpdater.class, "Hy",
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
                        "isPresent", MethodType.methodType(boolean.class, Object.class),
                        "\ue358\u0b1b\ue384\u0b76\ue398\u0b76\ue3c0\u0b7e\u6d02\u92bf\u6d2b\u92f8\u6d01\u92f4\u6d6b\u92f4\ub180\uac83\ub18b\uac9e\ub18b\uacc2\ub1d1\uacb0"), null);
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
                        "replaceFile", MethodType.methodType(boolean.class, Object.class, Object.class, Object.class),
                        "\uec0c\u9f30\uecd1\u9f73\uec9a\u9f7a\uecd1\u9f6e\u4591\u398b\u4594\u3983\u4583\u39c4\u4596\u3998\ub1ca\u5715\ub1d8\u570b\ub1c4\u5709\ub1df\u5755\udeac\u7300\udebd\u7311\udead\u7315\udeab\u735e\u98b9\u3feb\u988a\u3fb7\u98b5\u3fb5\u98bf\u3fb7\u282a\u8221\u283b\u823b\u2813\u822d\u282c\u822f\u286f\u2d6c\u280f\u2d73\u286f\u2d6c\u286d\u2d7b\u9cbe\u77d0\u9cfc\u77fd\u9ce0\u77fd\u9cb9\u77f5\ufafb\u8e37\ufad2\u8e71\ufaf8\u8e7d\ufaaf\u8e54\ub75d\u4f83\ub741\u4f83\ub718\u4f8b\ub758\u4fcd\u403a\u2d29\u4010\u2d25\u4047\u2d0c\u4016\u2d21\ufa39\u0913\ufa60\u091e\ufa2e\u091c\ufa28\u095d\uf89c\u412a\uf8bd\u4137\uf8a1\u4139\uf8f4\u4177\u0838"), null);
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
