/*
 * Resolves and calls a request URL, logging the response or any failure, and always reports
 * success. Method a reads two values from the request, builds an address by chaining toText,
 * appendFirst and appendSecond, and fetches it only when a.b.a().c() is true. Each helper links
 * its target lazily: Linkage.site passes an encoded descriptor to gY, which decodes a class,
 * method name and descriptor, looks the method up and wraps it in a ConstantCallSite. Results and
 * linkage errors are cached per slot in Linkage.cells, so each helper resolves at most once and a
 * failed link keeps failing with the same error.
 */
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

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Realiza una petición HTTP a la URL de actualización y registra la respuesta.
 * El código está ofuscado.
 */
public class n implements es.zensavia.transport.updater.g {

    /**
     * {@link Logger}.
     */
    private static final Logger LOG = LoggerFactory.getLogger(n.class);

    /**
     * Realiza la petición HTTP y registra la respuesta. Siempre devuelve {@code true}.
     */
    @Override
    public final boolean a(final es.zensavia.transport.updater.a.a p_request) {
        final String l_version = p_request.g();
        final String l_server = p_request.j();

        // -- Construimos la URL
        final StringBuilder l_sb = new StringBuilder();
        final String l_path = es.zensavia.transport.updater.util.e.a(c$l.H(""), new String[]{l_version});
        final String l_url = n.toText(n.appendSecond(n.appendFirst(l_sb, l_server), l_path));
        // Logged before any connection, so the address appears in the log even when the request is
        // skipped or fails.
        n.LOG.debug(c$l.H(""), l_url);

        // The try covers URL construction as well as the fetch, so a malformed address is also
        // logged and swallowed.
        try {
            // -- Connectamos o no segun el estado
            String l_ans = null;
            
            if (es.zensavia.transport.a.b.a().c()) {
                // IOUtils.toString reads the whole body into memory with the named charset and
                // throws IOException on network or read failure.
                l_ans = IOUtils.toString(new URL(l_url), c$l.H(""));

                // -- Registramos la respuesta
                n.LOG.debug(l_ans);

            } else {
            	// Throwing here sends the skipped case through the same catch, so it is logged at
            	// error level with the address like a real failure.
            	throw new IOException(c$l.H(""));
            }

        } catch (final Exception p_ex) { // NOSONAR
            // -- Registramos la excepción y continuamos
            n.LOG.error(c$l.H(""), l_url, p_ex);
        }
        // Returned on every path, so callers cannot tell a failed or skipped request from a
        // successful one by the result.
        return true;
    }

    // -- Método de arranque: descifra la descripción del método destino y lo enlaza
    private static Object gY(Object p_lookup, Object p_Oe, Object p_Ot, Object p_OtExt) {
        // These four state words are declared outside the loops and never reset, so each 8-char
        // block continues the keystream from the previous one.
        int l_s1 = 0;
        int l_s2 = 0;
        int l_s3 = 0;
        int l_s4 = 0;
        boolean l_done = false;
        while (!l_done) {
            try {
                // Set before any work, so any exception below reaches the catch with l_done true
                // and ends in BootstrapMethodError instead of a retry.
                l_done = true;
                int[] l_k = new int[]{0, 0, 0, 0};
                boolean l_flag = false;
                char[] l_p = {};
                // The char[] cast is tried first; for a String it throws ClassCastException, the
                // flag is already true, and the next pass converts with toCharArray.
                while (true) {
                    if (l_flag) {
                        l_p = ((String) p_Oe).toCharArray();
                        break;
                    }
                    try {
                        l_flag = true;
                        l_p = (char[]) p_Oe;
                    } catch (java.lang.Exception l_exp1) { // NOSONAR
                        continue;
                    }
                    break;
                }
                // Two 16-bit chars are packed into one int, low then high; chars 0x0001 and 0x0002
                // give 0x00020001. The name argument therefore needs at least 8 chars, or indexing
                // fails and linking ends in BootstrapMethodError.
                l_k[0] = l_p[0] | l_p[1] << 16;
                l_k[1] = l_p[2] | l_p[3] << 16;
                l_k[2] = l_p[4] | l_p[5] << 16;
                l_k[3] = l_p[6] | l_p[7] << 16;
                boolean l_flag2 = false;
                char[] l_em = {};
                while (true) {
                    if (l_flag2) {
                        // toCharArray gives a fresh array, so the in-place decoding below never
                        // alters the encoded String.
                        l_em = ((String) p_OtExt).toCharArray();
                        break;
                    }
                    try {
                        l_flag2 = true;
                        l_em = (char[]) p_OtExt;
                    } catch (java.lang.Exception l_exp2) { // NOSONAR
                        continue;
                    }
                    break;
                }
                int l_n = l_em.length;
                for (int l_i = 0; l_i < l_n; l_i++) {
                    // At chars 0, 8, 16 and so on, 48 mixing rounds advance the state before the
                    // next block is decoded.
                    if (l_i % 8 == 0) {
                        for (int l_r = 0; l_r <= 47; l_r++) {
                            // Each round adds key word r % 4 plus the round number r, so all four
                            // key words feed every block.
                            l_s1 += l_s2 + ((l_s2 << 6) ^ (l_s2 >> 8)) + (l_k[l_r % 4] + l_r);
                            l_s2 += l_s1 + ((l_s1 << 6) ^ (l_s1 >> 8)) + (l_k[l_r % 4] + l_r);
                            l_s3 += l_s4 + ((l_s4 << 6) ^ (l_s4 >> 8)) + (l_k[l_r % 4] + l_r);
                            l_s4 += l_s3 + ((l_s3 << 6) ^ (l_s3 >> 8)) + (l_k[l_r % 4] + l_r);
                        }
                    }
                    // Positions 0 and 4 use the high half of l_s2, 1 and 5 the low 16 bits of
                    // l_s1, 2 and 6 the high half of l_s4, and 3 and 7 the low 16 bits of l_s3;
                    // the char cast keeps only 16 bits.
                    switch (l_i % 8) {
                        case 0: {
                            l_em[l_i] = (char) ((l_s2 >> 16) ^ l_em[l_i]);
                            break;
                        }
                        case 1: {
                            l_em[l_i] = (char) (l_s1 ^ l_em[l_i]);
                            break;
                        }
                        case 2: {
                            l_em[l_i] = (char) ((l_s4 >> 16) ^ l_em[l_i]);
                            break;
                        }
                        case 3: {
                            l_em[l_i] = (char) (l_s3 ^ l_em[l_i]);
                            break;
                        }
                        default: {
                            break;
                        }
                        case 4: {
                            l_em[l_i] = (char) ((l_s2 >> 16) ^ l_em[l_i]);
                            break;
                        }
                        case 5: {
                            l_em[l_i] = (char) (l_s1 ^ l_em[l_i]);
                            break;
                        }
                        case 6: {
                            l_em[l_i] = (char) ((l_s4 >> 16) ^ l_em[l_i]);
                            break;
                        }
                        case 7: {
                            l_em[l_i] = (char) (l_s3 ^ l_em[l_i]);
                            break;
                        }
                    }
                }
                // Decoded layout: char 0 selects the lookup kind, char 1 is the class-name length,
                // and the name starts at index 2. If char 1 is 5, the class name fills 2..6, index
                // 7 holds the method-name length, and with length 4 the name fills 8..11 and the
                // descriptor runs from 12 to the end.
                Class<?> l_oc = Class.forName(new String(l_em, 2, l_em[1]));
                MethodHandle l_mh;
                // Only the value 184 selects findStatic; any other value selects findVirtual on
                // the same decoded class, name and descriptor.
                switch (l_em[0]) {
                    case 184: {
                        l_mh = ((MethodHandles.Lookup) p_lookup).findStatic(l_oc, new String(l_em, l_em[1] + 3, l_em[l_em[1] + 2]), MethodType.fromMethodDescriptorString(new String(l_em, l_em[1] + l_em[l_em[1] + 2] + 3, l_em.length - (l_em[1] + l_em[l_em[1] + 2] + 3)), n.class.getClassLoader()));
                        break;
                    }
                    default: {
                        l_mh = ((MethodHandles.Lookup) p_lookup).findVirtual(l_oc, new String(l_em, l_em[1] + 3, l_em[l_em[1] + 2]), MethodType.fromMethodDescriptorString(new String(l_em, l_em[1] + l_em[l_em[1] + 2] + 3, l_em.length - (l_em[1] + l_em[l_em[1] + 2] + 3)), n.class.getClassLoader()));
                        break;
                    }
                }
                // asType adapts the found handle to the call-site type p_Ot; Linkage.site then
                // requires the target type to equal that type exactly.
                return new ConstantCallSite(l_mh.asType((MethodType) p_Ot));
            } catch (java.lang.Exception l_exp3) {
                if (l_done) {
                    throw new BootstrapMethodError();
                }
                continue;
            }
        }
        throw new BootstrapMethodError();
    }

    private static String toText(Object p0) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null)
            try {
                // Argument order maps onto gY as lookup, name (used as the key), call-site type
                // and encoded descriptor.
                linkage = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                                "toText__", decode__MethodType(), "\uf91b\ua075\uf9c7\ua003\uf9db\ua003\uf983\ua00e\uba6f\u0148\uba69\u0108\uba5d\u0152\uba7c\u014f\ud833\u05d2\ud81f\u05c0\ud834\u05d9\ud839\u05d0\uc5c6\u7983\uc5c0\u79e4\uc5e7\u79ff\uc5c6\u79e2\u2fbf\uc5fb\u2ff9\uc5b5\u2f9d\uc5f6\u2fb0\uc5ea\u8664\u811b\u8669\u8155\u866b\u8153\u862a\u8167\u527b\u3289\u5266\u3295\u5268\u32c0"),
                        null);
            } catch (LinkageError e) {
                // The error is cached in slot 0, so every later call rethrows it without trying to
                // link again.
                linkage = Linkage.keep(0, null, e);
            }
        try {
            // invokeExact needs the exact (Object)String type, which site has already checked
            // against decode__MethodType.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 1 caches the handle to gY, shared by all three helpers.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null)
            try {
                linkage = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(n.class, "gY",
                                bootstrap__MethodType()),
                        null);
            } catch (ReflectiveOperationException e) {
                // A reflective failure is converted to the matching LinkageError so it can be
                // cached and rethrown like any other linkage error.
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        return (MethodHandle) linkage.get();
    }

    /**
     * Four Object parameters returning Object must match gY exactly, or findStatic fails.
     */
    private static MethodType bootstrap__MethodType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class,
                Object.class);
    }

    private static MethodType decode__MethodType() {
        return MethodType.methodType(String.class, Object.class);
    }

    private static StringBuilder appendFirst(Object p0, Object p1) {
        // Slot 3 caches the call site for appendFirst.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null)
            try {
                linkage = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                                "appendFirst", append__MethodType(), "\uc167\u81d5\uc1bb\u81a3\uc1a7\u81a3\uc1ff\u81ae\u175a\u9ff0\u175c\u9fb0\u1768\u9fea\u1749\u9ff7\u78cc\uf9bf\u78e0\uf9ad\u78cb\uf9b4\u78c6\uf9bd\uee42\u6035\uee51\u6043\uee40\u6056\uee5e\u6057\u13ac\uabc3\u13ee\uabee\u13f2\uabee\u13ab\uabe3\u3b9f\ued0a\u3b99\ued4b\u3bad\ued10\u3b8c\ued0d\uacae\ue0ff\uacfb\ue0b1\uac8c\ue0f2\uaca1\ue0ee\ub85e\ub6bc\ub853\ub6f2\ub851\ub6f4\ub810\ub6c0\u94a2\uffb0\u94bf\uffac\u94b1\uff80\u94a3\uffab\u554c\u53b9\u5545\u53af\u551b"),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by both append helpers as their call-site type.
     */
    private static MethodType append__MethodType() {
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }

    private static StringBuilder appendSecond(Object p0, Object p1) {
        // Slot 2 caches the call site for appendSecond; apart from slot and descriptor it works
        // like appendFirst.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null)
            try {
                linkage = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                                "appendSecond", append__MethodType(), "\u61e3\u0881\u613f\u08f7\u6123\u08f7\u617b\u08fa\u72a5\u74b0\u72a3\u74f0\u7297\u74aa\u72b6\u74b7\uc566\uffc0\uc54a\uffd2\uc561\uffcb\uc56c\uffc2\uc531\u96d2\uc522\u96a4\uc533\u96b1\uc52d\u96b0\u5475\uaf16\u5437\uaf3b\u542b\uaf3b\u5472\uaf36\u7101\ua2dd\u7107\ua29c\u7133\ua2c7\u7112\ua2da\u5003\u5b11\u5056\u5b5f\u5021\u5b1c\u500c\u5b00\uff14\ufc0b\uff19\ufc45\uff1b\ufc43\uff5a\ufc77\u81fa\ub952\u81e7\ub94e\u81e9\ub962\u81fb\ub949\u645d\u3ca7\u6454\u3cb1\u640a"),
                        null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Holds either a linked value or the LinkageError from linking it; get returns one or throws
     * the other.
     */
    private static final class Linkage {
        final Object value;
        final LinkageError error;

        Linkage(Object p_value, LinkageError p_error) {
            value = p_value;
            error = p_error;
        }

        static Linkage keep(int p_index, Object p_value, LinkageError p_error) {
            // compareAndSet keeps the first result stored in a slot, so racing threads all end up
            // using the same value or error.
            cells.compareAndSet(p_index, null, new Linkage(p_value, p_error));
            return cells.get(p_index);
        }

        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Calls the bootstrap handle with the given arguments and accepts only a CallSite whose
         * target type equals the requested type.
         */
        static Object site(MethodHandle p_mh, Object... p_args) {
            try {
                Object v = p_mh.invokeWithArguments(p_args);
                if (!(v instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) v).getTarget().type().equals(p_args[2]))
                    throw new WrongMethodTypeException();
                return v;
            } catch (Error e) {
                // Errors, including LinkageError, pass through unchanged; any other throwable is
                // wrapped in BootstrapMethodError.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle p_mh, Object... p_args) {
            try {
                // Requires a handle whose first of at least two parameters is a Lookup; its result
                // is passed through an identity handle for the class in p_args[2], which converts
                // it to that type.
                if (p_mh.type().parameterCount() < 2
                        || p_mh.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) p_args[2]).invoke(p_mh.invokeWithArguments(p_args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // An existing LinkageError cause is returned as is; otherwise the exception type picks
            // the error, with IncompatibleClassChangeError as the fallback.
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();
            LinkageError r = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                r = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                r = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                r = new NoSuchFieldError(e.getMessage());
            // The cause is the original cause if present, else the reflective exception itself, so
            // the stack of the lookup failure is kept.
            r.initCause(e.getCause() == null ? e : e.getCause());
            return r;
        }

        static <T extends Throwable> RuntimeException pass(Throwable p_t) throws T {
            // The unchecked cast lets checked throwables escape unwrapped; it never returns, and
            // the RuntimeException return type only lets callers write throw Linkage.pass(e).
            throw (T) p_t;
        }

        /**
         * Four slots: 0 for toText, 1 for the handle to gY, 2 for appendSecond and 3 for
         * appendFirst; null means not yet linked.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
    }
}
