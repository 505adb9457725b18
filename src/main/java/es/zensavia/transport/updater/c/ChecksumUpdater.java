/*
 * Computes an MD5 checksum of a file, stores it on the request, and then, when
 * es.zensavia.transport.a.b.a().c() is true, attaches a URL built from the request. Method a
 * drives the whole flow. Its path, stream and close calls go through static helpers. Each helper
 * links a call site through Ht on first use and caches it in one cell of the shared Linkage array.
 * A hashing I/O error or a blank URL makes a return false, any other IOException is wrapped in
 * es.zensavia.transport.updater.i, and linking failures are cached so they repeat on every later
 * call.
 */
package es.zensavia.transport.updater.c;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChecksumUpdater implements es.zensavia.transport.updater.g {

    private static final Logger log = LoggerFactory.getLogger(ChecksumUpdater.class);

    /**
     * Returns true only after the checksum is stored and a non-blank URL is set. Returns false
     * when the hashing block fails with an IOException or the URL string is blank. Other
     * IOExceptions, including the one raised when the condition is false and a malformed URL, are
     * wrapped in es.zensavia.transport.updater.i, and any other Throwable is passed through
     * rethrow unchanged.
     */
    @Override public final boolean a(es.zensavia.transport.updater.a.a request) {
        try {
            try {
                log.debug(c$l.H(""));
                // The Path is built from the String returned for request.v() plus two more string
                // segments; its File form is given to the request before hashing, so it stays set
                // even if hashing fails.
                Path path = toPath(absolutePath(request.v()), new String[]{c$l.H(""), c$l.H("")});
                request.a(path.toFile());
                String checksum;
                try {
                    // The empty OpenOption array hands the linked target no options.
                    InputStream is = newInputStream(path, new OpenOption[0]);
                    Throwable primary = null;
                    // A hand-expanded try-with-resources: primary records the hashing failure so
                    // that a failure while closing is attached to it as suppressed instead of
                    // replacing it.
                    try {
                        try {
                            // md5Hex reads the stream to its end and returns 32 lowercase hex
                            // digits.
                            checksum = DigestUtils.md5Hex(is);
                        } catch (Throwable th) {
                            primary = th;
                            throw th;
                        }
                    } catch (Throwable th) {
                        if (is != null) {
                            if (primary != null) {
                                try {
                                    closeStream(is);
                                } catch (Throwable closeError) {
                                    // The close failure is kept on the original throwable, which
                                    // is rethrown below and, if it is an IOException, leads to the
                                    // false return.
                                    addSuppressed(primary, closeError);
                                }
                            } else {
                                closeStreamOnError(is);
                            }
                        }
                        throw th;
                    }
                    // A close failure here that is an IOException still reaches the catch below,
                    // so the method returns false even though the checksum was read.
                    if (is != null) {
                        closeStreamNormally(is);
                    }
                } catch (IOException e) {
                    log.error(c$l.H(""), e);
                    return false;
                }
                log.debug(c$l.H(""), checksum);
                // The checksum is stored before the URL step, so it stays on the request even when
                // that step fails.
                request.c(checksum);
                if (es.zensavia.transport.a.b.a().c()) {
                    String url = es.zensavia.transport.updater.util.d.b(request);
                    log.debug(c$l.H(""), url);
                    // isBlank treats null, empty and whitespace-only strings alike, all giving
                    // false.
                    if (StringUtils.isBlank(url)) {
                        return false;
                    }
                    // new URL throws MalformedURLException, an IOException, which the outer catch
                    // wraps.
                    request.a(new URL(url));
                    return true;
                }
                // Reached only when the condition is false; the catch below turns this into
                // es.zensavia.transport.updater.i.
                throw new IOException(c$l.H(""));
            } catch (IOException e) {
                throw new es.zensavia.transport.updater.i(this, e);
            }
        } catch (Throwable undeclared) {
            // rethrow never returns; the throw keyword only satisfies the compiler's flow
            // analysis.
            throw rethrow(undeclared);
        }
    }

    // Bootstrap for the invokedynamic call sites: decodes owner class, method name and descriptor
    // from the encoded call-site data and binds the target method.
    private static Object Ht(Object lookup, Object name, Object type, Object encoded) {
        // attempt is set to 2 before any work, so any exception in the try causes continue, the
        // loop test fails, and BootstrapMethodError is thrown: there is exactly one attempt.
        int attempt = 0;
        while (attempt == 0) {
            MethodHandle handle;
            try {
                attempt = 2;
                int stateA = 0;
                int stateB = 0;
                int stateC = 0;
                int stateD = 0;
                int[] seed = new int[4];
                int keyTries = 0;
                char[] key;
                // The name may arrive as char[] or String: the char[] cast is tried first, and for
                // a String it throws ClassCastException; keyTries is already 2, so the next pass
                // uses toCharArray.
                while (true) {
                    if (keyTries != 0) {
                        key = ((String) name).toCharArray();
                        break;
                    }
                    try {
                        keyTries = 2;
                        key = (char[]) name;
                    } catch (Exception e) {
                        continue;
                    }
                    break;
                }
                // Four 32-bit seed words are packed from the first eight chars of the name, odd
                // char high; for example 'a','b' give seed[0] = 0x00620061. A name shorter than
                // eight chars throws here and ends in BootstrapMethodError.
                seed[0] = key[1] << 16 | key[0];
                seed[1] = key[3] << 16 | key[2];
                seed[2] = key[5] << 16 | key[4];
                seed[3] = key[7] << 16 | key[6];
                int dataTries = 0;
                char[] chars;
                // Same char[]-then-String fallback for the data; toCharArray gives a fresh array,
                // so transforming it in place leaves the caller's string unchanged.
                while (true) {
                    if (dataTries != 0) {
                        chars = ((String) encoded).toCharArray();
                        break;
                    }
                    try {
                        dataTries += 2;
                        chars = (char[]) encoded;
                    } catch (Exception e) {
                        continue;
                    }
                    break;
                }
                int length = chars.length;
                // At the start of each eight-char block the four state words advance through 48
                // mixing rounds keyed by the seed. Each char is then XORed with 16 bits of one
                // state word. The state carries over between blocks, so chars must be processed in
                // order from index 0.
                for (int index = 0; index < length; index++) {
                    if (index % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            stateB += stateA + (stateA << 6 ^ stateA >> 8) + (seed[round % 4] + round);
                            stateA += stateB + (stateB << 6 ^ stateB >> 8) + (seed[round % 4] + round);
                            stateD += stateC + (stateC << 6 ^ stateC >> 8) + (seed[round % 4] + round);
                            stateC += stateD + (stateD << 6 ^ stateD >> 8) + (seed[round % 4] + round);
                        }
                    }
                    switch (index % 8) {
                        case 0:
                            // For stateA and stateC the high 16 bits are used; for stateB and
                            // stateD the char cast keeps the low 16 bits.
                            chars[index] = (char) (stateA >> 16 ^ chars[index]);
                            break;
                        case 1:
                            chars[index] = (char) (stateB ^ chars[index]);
                            break;
                        case 2:
                            chars[index] = (char) (stateC >> 16 ^ chars[index]);
                            break;
                        case 3:
                            chars[index] = (char) (stateD ^ chars[index]);
                            break;
                        case 4:
                            chars[index] = (char) (stateA >> 16 ^ chars[index]);
                            break;
                        case 5:
                            chars[index] = (char) (stateB ^ chars[index]);
                            break;
                        case 6:
                            chars[index] = (char) (stateC >> 16 ^ chars[index]);
                            break;
                        case 7:
                            chars[index] = (char) (stateD ^ chars[index]);
                            break;
                        default:
                            break;
                    }
                }
                // The decoded layout is: chars[0] is the kind and chars[1] is the owner name
                // length n, with the owner name at 2..n+1. chars[n+2] is the method name length m,
                // the method name starts at n+3, and the remainder is the method descriptor.
                Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
                MethodHandle target;
                // Only 184 selects findStatic; any other kind resolves a virtual method, whose
                // handle takes the receiver as its first parameter.
                switch (chars[0]) {
                    case 184:
                        target = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), ChecksumUpdater.class.getClassLoader()));
                        break;
                    default:
                        target = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), ChecksumUpdater.class.getClassLoader()));
                        break;
                }
                // asType adapts the handle to the call-site type, for example a Path-returning
                // target to (Object, String[])Path; an incompatible type throws and ends in
                // BootstrapMethodError.
                handle = target.asType((MethodType) type);
            } catch (Exception e) {
                continue;
            }
            // ConstantCallSite fixes the target for good; caching across calls is done by Linkage.
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    /**
     * The cast to a type variable is erased, so any Throwable, checked ones included, is thrown
     * unwrapped without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cell 0. The first call links a site through Ht, with "toPath__" as its name argument,
     * and later calls reuse it. A LinkageError from linking is cached, so each later call throws
     * the same error without retrying.
     */
    private static Path toPath(Object first, String[] more) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "toPath__", pathType(), "\u7fd2\u7e7a\u7f00\u7e08\u7f1c\u7e08\u7f44\u7e07\uefdb\u9eec\uef9c\u9ee5\uefdb\u9eef\uefd7\u9ead\udf82\u0e88\udfa6\u0e81\udfa1\u0eea\udfb5\u0e8c\u2213\u4e84\u222b\u4ec6\u2206\u4eda\u2206\u4e83\u04c5\u660f\u04c7\u6609\u0486\u663d\u04dd\u661c\u911d\u511a\u9113\u514f\u912f\u5138\u911e\u5115\ud11c\ufdf5\ud145\ufdf8\ud10b\ufdfa\ud10d\ufdbb\ue4a8\u7db9\ue489\u7da4\ue495\u7daa\ue4c0\u7de4\ufe4a\u178a\ufe67\u1796\ufe67\u17cf\ufe68\u1789\ua5bc\ud1cc\ua5b5\ud18a\ua5bf\ud186\ua5fc\ud1b3\u8fde\ue3f7\u8fd7\ue3b8"), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the static call types to equal the site type (Object,
            // String[])Path exactly, including the Path cast; Linkage.link checked that type at
            // link time.
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(first, more);
        } catch (Throwable thrown) {
            // Exceptions from the target, checked or not, pass through unchanged.
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to Ht, which every linking helper shares; a lookup failure is
     * turned into a LinkageError by failure and cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ChecksumUpdater.class, "Ht", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e2) {
                linked = Linkage.keep(1, null, e2);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches Ht's four Object parameters and Object result; findStatic needs the exact type to
     * find it.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{Object.class, Object.class, Object.class, Object.class});
    }

    private static MethodType pathType() {
        return MethodType.methodType(Path.class, new Class[]{Object.class, String[].class});
    }

    /**
     * Cell 2, using the same lazy link-and-cache scheme as toPath, with site type (Object)String.
     */
    private static String absolutePath(Object file) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "absolutePath", stringType(), "\u350c\u4885\u35d0\u48e8\u35cc\u48e8\u3594\u48e0\u2e5a\uee51\u2e73\uee16\u2e59\uee1a\u2e3a\uee18\u55a7\ubd69\u5583\ubd7f\u55b1\ubd72\u55ae\ubd68\u8426\uecb8\u8402\uecbc\u8426\uecb5\u847a\uecf4\u48b4\u9792\u4899\u978e\u4899\u97d7\u4894\u9799\u5aef\u0bdf\u5aae\u0beb\u5af5\u0bca\u5ae8\u0bd6\udc19\u1e0b"), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(file);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class[]{Object.class});
    }

    /**
     * Cell 3, with site type (Object, OpenOption[])InputStream.
     */
    private static InputStream newInputStream(Object path, OpenOption[] options) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "newInputStream", streamType(), "\ud161\u8d3e\ud1b3\u8d4c\ud1af\u8d4c\ud1f7\u8d43\ue4da\u446d\ue49d\u4464\ue4da\u446e\ue4d6\u442c\uc9f4\udc28\uc9de\udc24\uc9c1\udc4f\uc9dc\udc24\u9994\ue3be\u998d\ue387\u9996\ue383\u99b0\ue383\u4709\ucce4\u471a\uccec\u4753\ucccd\u4711\ucce0\ua584\ua412\ua5dd\ua41d\ua59b\ua41c\ua5dd\ua415\u7bf8\ucaae\u7bf4\ucaed\u7bc1\ucaa3\u7be5\ucaaa\ua57a\u5476\ua50d\u5447\ua520\u545b\ua520\u5402\uaeca\u7848\uaecb\u780e\uaec2\u7848\uaec8\u7844\uf1aa\ueb4b\uf1f5\ueb61\uf1eb\ueb4b\uf1f5\ueb70\u5cdf\uc3fe\u5cd8\uc3aa\u5c9f\uc3dd\u5cdc\uc3f0\ueed7\uf8b2\uee8e\uf8ba\ueece\uf8fc\ueee8\uf8bd\u700b\u86d8\u700f\u86fe\u700f\u86df\u701e\u86cc\u8cd7\uced1"), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(path, options);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType streamType() {
        return MethodType.methodType(InputStream.class, new Class[]{Object.class, OpenOption[].class});
    }

    /**
     * Cell 4. Its data string is identical to that of cells 6 and 7, so the three close helpers
     * resolve the same target but link and cache it separately.
     */
    private static void closeStream(Object stream) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "closeStream", closeType(), "\ubb54\uff67\ubb88\uff15\ubb94\uff15\ubbcc\uff1d\ud531\u97cc\ud517\u978c\ud52e\u9797\ud52a\u97b1\u4b51\ufc9b\u4b40\ufc88\u4b48\ufcec\u4b46\ufc85\u90c3\u50d8\u90c9\u5083\u9085\u50fd"), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType closeType() {
        return MethodType.methodType(Void.TYPE, new Class[]{Object.class});
    }

    /**
     * Cell 5, with site type (Object, Object)void.
     */
    private static void addSuppressed(Object primary, Object suppressed) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "addSuppressed", suppressedType(), "\uc529\uced6\uc5f5\ucea4\uc5e9\ucea4\uc5b1\ucea9\u7d8c\u4af7\u7d8a\u4ab7\u7db9\u4af1\u7d9f\u4af6\u9736\u948b\u9723\u9486\u9724\u94e7\u9720\u948e\u529c\ud438\u528d\ud41b\u5288\ud419\u529d\ud418\u3183\uf3d8\u3194\uf395\u31bc\uf3d7\u3191\uf3cb\u22ca\u2501\u22c7\u254f\u22c5\u2549\u2284\u257a\u29c7\uf579\u29c0\uf57c\u29ce\uf569\u29c3\uf56e\uacfa\u7447\uac97"), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(primary, suppressed);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType suppressedType() {
        return MethodType.methodType(Void.TYPE, new Class[]{Object.class, Object.class});
    }

    /**
     * Cell 6, linked independently of cells 4 and 7.
     */
    private static void closeStreamOnError(Object stream) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "closeStreamOnError", closeType(), "\ubb54\uff67\ubb88\uff15\ubb94\uff15\ubbcc\uff1d\ud531\u97cc\ud517\u978c\ud52e\u9797\ud52a\u97b1\u4b51\ufc9b\u4b40\ufc88\u4b48\ufcec\u4b46\ufc85\u90c3\u50d8\u90c9\u5083\u9085\u50fd"), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 7, linked independently of cells 4 and 6.
     */
    private static void closeStreamNormally(Object stream) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "closeStreamNormally", closeType(), "\ubb54\uff67\ubb88\uff15\ubb94\uff15\ubbcc\uff1d\ud531\u97cc\ud517\u978c\ud52e\u9797\ud52a\u97b1\u4b51\ufc9b\u4b40\ufc88\u4b48\ufcec\u4b46\ufc85\u90c3\u50d8\u90c9\u5083\u9085\u50fd"), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell per site.
    private static final class Linkage {
        /**
         * get returns this only when error is null; the failure paths store null here.
         */
        final Object value;
        final LinkageError error;
        /**
         * Eight cells, indices 0 to 7, filled by the helpers above; null means not linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first publisher fill a cell; a thread that loses the
            // race drops its own result and returns the stored one, so all callers share one site
            // or one error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached error is rethrown on every call, so a failed link is never retried.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * arguments are (lookup, name, type, data), so arguments[2] is the expected site type.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A non-CallSite result or a target type other than the expected one throws here.
                // These are not Errors, so the catch below wraps them in BootstrapMethodError,
                // which callers cache as a LinkageError.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                MethodType actual = ((CallSite) made).getTarget().type();
                MethodType expected = (MethodType) arguments[2];
                if (!actual.equals(expected)) {
                    throw new WrongMethodTypeException();
                }
                return (CallSite) made;
            } catch (Error e) {
                // Errors, BootstrapMethodError included, pass through unwrapped.
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Rejects a bootstrap whose first parameter is not a Lookup or that has fewer than
                // two parameters.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap result goes through an identity handle of the class in
                // arguments[2]; invoke's conversion casts it to that type or throws.
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is, without a new wrapper.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // The default is IncompatibleClassChangeError; the checks below replace it for
            // IllegalAccessException, NoSuchMethodException and NoSuchFieldException.
            IncompatibleClassChangeError e = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                e = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                e = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                e = new NoSuchFieldError(thrown.getMessage());
            }
            // The exception's own cause is preferred, falling back to the exception itself when it
            // has none.
            e.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return e;
        }

        /**
         * Same unchecked rethrow as the outer class's, so the nested helpers can throw a target's
         * checked exceptions unchanged.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
