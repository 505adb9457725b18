/*
 * Merges a newly downloaded configuration into an installed one. Method a finds a configuration
 * directory under the file from v() and under the first file of the array from t(). If the new
 * directory is absent, it logs and reports success; otherwise it returns the merge result. Calls
 * to fileArray, isPresent and mergeProperties are not direct: on first use each one runs the
 * bootstrap Hy through a method handle, stores the resulting call site in its own Linkage slot,
 * and then invokes that site's target. A link failure is stored the same way and is thrown again
 * on every later call instead of being retried.
 */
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
        // fileArray's result is cast to File[] and element 0 is taken, so an empty array ends in
        // ArrayIndexOutOfBoundsException.
        final File descargada = ((File[]) fileArray(actualizacion.t()))[0];
        final File configOld = resolveConfigDir(destino);
        final File configNew = resolveConfigDir(descargada);
        // A missing new configuration counts as success, so true is returned without touching the
        // old directory.
        if (!isPresent(configNew)) {
            LOG.debug(c$l.H(""));
            return true;
        }
        try {
            // The merge's boolean is returned unchanged. A ConfigurationException reaches the
            // catch below because Linkage.pass rethrows it without wrapping.
            return mergeProperties(configOld, configNew, c$l.H(""));

        } catch (final ConfigurationException e) {
            // The checked configuration error becomes the package's i exception, built with this
            // updater as its first argument.
            throw new es.zensavia.transport.updater.i(this, e);
        }
    }

    /**
     * Both directories are found the same way, as two nested child paths whose segment names come
     * from c$l.H.
     */
    private static File resolveConfigDir(File destino) {
        final File ficheroDestino = new File(destino, c$l.H(""));
        return new File(ficheroDestino, c$l.H(""));
    }

    /**
     * Bootstrap for the dynamic call sites: decodes the target class, method name and
     * descriptor from the encoded text, using a key taken from the call site name.
     */
    private static Object Hy(Object caller, Object name, Object type, Object encoded) {
        // The name's first eight chars are packed two per key word, with the odd-index char in the
        // high half. For "isPresent", k[0] = 's' << 16 | 'i' = 0x00730069. A name shorter than
        // eight chars fails on the array index and ends as BootstrapMethodError.
        MethodHandle handle;
        try {
            int a = 0;
            int b = 0;
            int c = 0;
            int d = 0;
            final int[] k = new int[4];
            char[] s;
            // Each argument may arrive as a char[] or as a String. A failed cast falls back to
            // toCharArray.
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
            // The text is decoded in place, one block of eight chars at a time. At the start of
            // each block the state words a to d get 48 more mixing rounds with the key. State
            // carries over between blocks, so chars must be handled strictly in order.
            for (int i = 0; i < length; i++) {
                if (i % 8 == 0) {
                    for (int j = 0; j <= 47; j++) {
                        b += a + (a << 6 ^ a >> 8) + (k[j % 4] + j);
                        a += b + (b << 6 ^ b >> 8) + (k[j % 4] + j);
                        d += c + (c << 6 ^ c >> 8) + (k[j % 4] + j);
                        c += d + (d << 6 ^ d >> 8) + (k[j % 4] + j);
                    }
                }
                // Even positions use the high 16 bits of a or c and odd positions use the low 16
                // bits of b or d. Positions 4 to 7 reuse the same four words as 0 to 3.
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
            // The decoded layout is a kind flag at s[0], a class-name length at s[1], and the
            // class name from index 2. Next come a method-name length, the method name and the
            // descriptor. For s[1] = 5 and a method-name length m, the descriptor starts at 5 + m
            // + 3 = 8 + m.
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
            // asType adapts the found handle to the site's declared type. A mismatch throws and
            // lands in the catch below.
            handle = found.asType((MethodType) type);
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite is used, so the linked target can never be changed.
        return new ConstantCallSite(handle);
    }

    private static Object fileArray(final Object a) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The site's arguments are a Lookup on this class, the site name, the expected
                // type and the encoded text, in the order Hy expects them. site checks the
                // returned target against the third of these.
                linked = Linkage.keep(0, Linkage.site(lookupHandle(),
                        MethodHandles.lookup(),
                        "fileArray", MethodType.methodType(Object.class, Object.class),
                        "\u67e9\ub34f\u6735\ub322\u6729\ub322\u6771\ub32a\u2532\u4425\u251b\u4462\u2531\u446e\u2554\u4467\u423c\ud251\u4221\ud264\u423c\ud24e\u4230\ud251\u0ce4\ucd2b\u0c97\ucd4e\u0ca6\ucd63\u0cba\ucd63\u0bdf\u0e5c\u0b9f\u0e1a\u0bb6\u0e5c\u0b9c\u0e50\u6647"), null);
            } catch (final LinkageError e) {
                // Storing the error means every later call throws this same LinkageError.
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact static type (Object)Object, which is why the result is
            // cast to Object.
            return (Object) ((CallSite) linked.get()).getTarget()
                    .invokeExact(a);
        } catch (Throwable th) {
            // pass rethrows any Throwable as it is, including checked ones.
            throw Linkage.pass(th);
        }
    }

    private static MethodHandle lookupHandle() {
        // Slot 1 holds the handle to Hy that the other three methods pass to Linkage.site.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup()
                        .findStatic(ConfigUpdater.class, "Hy",
                                MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class)), null);
            } catch (final ReflectiveOperationException e) {
                // Reflective failures are turned into matching LinkageErrors so they can be stored
                // and rethrown like the other slots.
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
            // The (Object) cast on v makes the call match the exact type (boolean)Object.
            return (boolean) ((CallSite) linked.get()).getTarget()
                    .invokeExact((Object) v);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * The throws clause lets callers catch the ConfigurationException that pass rethrows
     * unchanged.
     */
    private static boolean mergeProperties(final Object s, final Object t, final Object u) throws ConfigurationException {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(lookupHandle(),
                        MethodHandles.lookup(),
                        "mergeProperties", MethodType.methodType(boolean.class, Object.class, Object.class, Object.class),
                        "\u994a\ud322\u9997\ud361\u99dc\ud368\u9997\ud37c\u7733\u005d\u7736\u0055\u7721\u0012\u7734\u004e\ucd90\uf3a7\ucd82\uf3b9\ucd9e\uf3bb\ucd85\uf3e7\u90f3\u0e90\u90e2\u0e81\u90f2\u0e85\u90f4\u0ece\uf482\uc083\uf4b1\uc0df\uf48e\uc0dd\uf484\uc0df\u0cec\u0393\u0cfd\u0389\u0cd5\u039f\u0cea\u039d\uabdd\ubc45\uabbd\ubc5a\uabdd\ubc45\uabdf\ubc52\ucbc2\u51b9\ucb80\u5194\ucb9c\u5194\ucbc5\u519c\ufdb2\u5d8c\ufd9b\u5dca\ufdb1\u5dc6\ufde6\u5def\ua73d\u74a2\ua721\u74a2\ua778\u74aa\ua738\u74ec\u4640\ue70b\u466a\ue707\u463d\ue72e\u466c\ue703\uf0a1\ub4d4\uf0f8\ub4d9\uf0b6\ub4db\uf0b0\ub49a\u3817\u113b\u3836\u1126\u382a\u1128\u387f\u1166\uae10"), null);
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
        /**
         * The four slots are 0 for fileArray, 1 for lookupHandle, 2 for isPresent and 3 for
         * mergeProperties. Each slot is written at most once.
         */
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        final static Linkage keep(int i, Object value, LinkageError error) {
            // compareAndSet lets the first writer win when threads race. Every caller then reads
            // back the stored entry, so all of them share one site or one error.
            cells.compareAndSet(i, null, new Linkage(value, error));
            return cells.get(i);
        }

        /**
         * A stored error takes precedence, so an entry is either a usable value or a throw.
         */
        Object get() {
            if (error == null) return value;
            throw error;
        }

        private static Object site(MethodHandle outer, Object... args) {
            Object callSite;
            try {
                callSite = outer.invokeWithArguments(args);
                // The bootstrap result must be a CallSite whose target type equals the requested
                // type; otherwise linking fails.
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
            // A LinkageError that is already the cause is reused. Otherwise the error type follows
            // the exception type, with IncompatibleClassChangeError as the fallback, and later
            // checks overriding earlier ones.
            if (cause.getCause() instanceof LinkageError) return (LinkageError) cause.getCause();
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) error = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException) error = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException) error = new NoSuchFieldError(cause.getMessage());
            // The new error's cause is the underlying cause when there is one, or the reflective
            // exception itself.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * The unchecked cast to T is erased, so any Throwable is thrown without wrapping. The
         * method never returns, and its RuntimeException return type lets callers write throw
         * pass(th).
         */
        final static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
            throw (T) th;
        }

    }
}
