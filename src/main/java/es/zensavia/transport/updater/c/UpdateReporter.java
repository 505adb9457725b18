/*
 * Reports an update to a server as a step of type g, then hands a d_2 value on. The method a
 * builds a report URL from the request's server address, update id and application id. It requests
 * that URL when the es.zensavia.transport.a.b check passes, and logs any failure of the request
 * instead of propagating it. The string building, the d_2 lookup and the final call go through
 * private helpers. Each helper resolves its target once, at first use, through the bootstrap ET,
 * and caches the result or the linkage error in a shared Linkage slot.
 */
package es.zensavia.transport.updater.c;

import es.zensavia.transport.updater.d_2;
import es.zensavia.transport.updater.g;
import es.zensavia.transport.updater.a.a;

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

public class UpdateReporter implements g {

    private static final Logger log = LoggerFactory.getLogger(UpdateReporter.class);

    /**
     * Returns true whenever it gets past the report, because a failed report only produces an
     * error log line. Failures in building the URL or in the two helper calls at the end are
     * outside the try and propagate.
     */
    @Override
    public final boolean a(a request) {
        String applicationId = request.o();
        String updateId = request.A();
        String urlServer = request.z();

        // The nesting fixes the order. appendBase gets the new empty StringBuilder and the server
        // address first. appendPath then gets that builder and the result of e.a for an a$j.A
        // string and the array {updateId, applicationId}, in that order. toText turns the final
        // builder into the String used as the URL.
        String urlReport = toText(appendPath(appendBase(new StringBuilder(), urlServer),
                es.zensavia.transport.updater.util.e.a(a$j.A(""),
                new String[]{updateId, applicationId})));
        log.debug(a$j.A(""), urlReport);

        try {
            // When the c() check on es.zensavia.transport.a.b.a() is false, no request is made.
            // The IOException thrown here lands in the catch below, so this case is logged like a
            // failed request instead of ending the step.
            if (!es.zensavia.transport.a.b.a().c()) {
                throw new IOException(a$j.A(""));
            }
            // Reads the whole response into a String, using the charset name from a$j.A. A
            // malformed URL, an I/O failure or an unknown charset name all end in the catch below.
            String response = IOUtils.toString(new URL(urlReport), a$j.A(""));
            log.debug(response);
        } catch (Exception e) {
            // non catastrophic error
            log.error(a$j.A(""), urlReport, e);
        }

        // Both helper calls run after the report whatever its outcome, and the d_2 value is passed
        // on with null as the second argument.
        d_2 updater = pendingUpdate();
        setConfig(updater, null);
        return true;
    }

    // Bootstrap for the dynamic call sites: decodes the encoded descriptor and resolves the target method.
    private static Object ET(Object lookup, Object key, Object type, Object data) {
        // The outer loop runs at most once. attempt is set to 2 before any work, so a failure
        // anywhere in the try continues the loop, finds attempt non-zero and falls through to the
        // BootstrapMethodError at the end.
        int attempt = 0;
        while (attempt == 0) {
            MethodHandle handle;
            try {
                attempt = 2;
                int mixA = 0;
                int mixB = 0;
                int mixC = 0;
                int mixD = 0;
                int[] seed = new int[4];
                // The key may arrive as a char[] or a String. The first pass tries the cast, and
                // keyTries is set to 2 before it so that after a ClassCastException the next pass
                // takes the toCharArray branch. The helpers here pass a String name, so they
                // always take the second pass.
                int keyTries = 0;
                char[] keyChars;
                while (true) {
                    if (keyTries != 0) {
                        keyChars = ((String) key).toCharArray();
                        break;
                    }
                    try {
                        keyTries = 2;
                        keyChars = (char[]) key;
                    } catch (Exception castFailure) {
                        continue;
                    }
                    break;
                }
                // Only the first eight key chars are used, packed in pairs into four ints with the
                // even-index char in the low 16 bits. A key shorter than eight chars throws here
                // and ends in the BootstrapMethodError. For "appendPath", only "appendPa" counts.
                seed[0] = keyChars[1] << 16 | keyChars[0];
                seed[1] = keyChars[3] << 16 | keyChars[2];
                seed[2] = keyChars[5] << 16 | keyChars[4];
                seed[3] = keyChars[7] << 16 | keyChars[6];
                int dataTries = 0;
                char[] dataChars;
                // Same two-pass cast for the data. For a String, toCharArray gives a fresh array,
                // so the loop below writes only to that copy; a char[] argument would be changed
                // in place.
                while (true) {
                    if (dataTries != 0) {
                        dataChars = ((String) data).toCharArray();
                        break;
                    }
                    try {
                        dataTries += 2;
                        dataChars = (char[]) data;
                    } catch (Exception castFailure) {
                        continue;
                    }
                    break;
                }
                int length = dataChars.length;
                // The four accumulators start at zero and are never reset. Each block of eight
                // chars is therefore masked with state that depends on the seed and on how many
                // blocks came before, not on the data itself.
                for (int index = 0; index < length; index++) {
                    if (index % 8 == 0) {
                        // At the start of each eight-char block (indexes 0, 8, 16 and so on), 48
                        // rounds refresh the accumulators. Index 9 reuses the state computed at
                        // index 8.
                        for (int round = 0; round <= 47; round++) {
                            mixB += mixA + (mixA << 6 ^ mixA >> 8) + (seed[round % 4] + round);
                            mixA += mixB + (mixB << 6 ^ mixB >> 8) + (seed[round % 4] + round);
                            mixD += mixC + (mixC << 6 ^ mixC >> 8) + (seed[round % 4] + round);
                            mixC += mixD + (mixD << 6 ^ mixD >> 8) + (seed[round % 4] + round);
                        }
                    }
                    // Even positions take the high 16 bits of mixA or mixC. Odd positions take the
                    // low 16 bits of mixB or mixD, since the cast to char keeps only the low 16
                    // bits. Positions 4 to 7 repeat the pattern of 0 to 3.
                    switch (index % 8) {
                        case 0:
                            dataChars[index] = (char) (mixA >> 16 ^ dataChars[index]);
                            break;
                        case 1:
                            dataChars[index] = (char) (mixB ^ dataChars[index]);
                            break;
                        case 2:
                            dataChars[index] = (char) (mixC >> 16 ^ dataChars[index]);
                            break;
                        case 3:
                            dataChars[index] = (char) (mixD ^ dataChars[index]);
                            break;
                        case 4:
                            dataChars[index] = (char) (mixA >> 16 ^ dataChars[index]);
                            break;
                        case 5:
                            dataChars[index] = (char) (mixB ^ dataChars[index]);
                            break;
                        case 6:
                            dataChars[index] = (char) (mixC >> 16 ^ dataChars[index]);
                            break;
                        case 7:
                            dataChars[index] = (char) (mixD ^ dataChars[index]);
                            break;
                        default:
                            break;
                    }
                }
                // The result is read as a record. Char 0 selects the lookup kind, and char 1 is
                // the class name length n, with the name starting at index 2. Char n+2 is the
                // method name length m, with the name starting at n+3, and everything from n+m+3
                // to the end is the method descriptor. With n = 5 and m = 3: class name at chars 2
                // to 6, length at 7, method name at 8 to 10, descriptor from 11.
                Class owner = Class.forName(new String(dataChars, 2, dataChars[1]));
                MethodHandle target;
                switch (dataChars[0]) {
                    case '\u00b8':
                        target = ((MethodHandles.Lookup) lookup)
                                .findStatic(owner, new String(dataChars, dataChars[1] + 3, dataChars[dataChars[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(dataChars, dataChars[1] + dataChars[dataChars[1] + 2] + 3,
                                dataChars.length - (dataChars[1] + dataChars[dataChars[1] + 2] + 3)), UpdateReporter.class.getClassLoader()));
                        break;
                    default:
                        target = ((MethodHandles.Lookup) lookup)
                                .findVirtual(owner, new String(dataChars, dataChars[1] + 3, dataChars[dataChars[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(dataChars, dataChars[1] + dataChars[dataChars[1] + 2] + 3,
                                dataChars.length - (dataChars[1] + dataChars[dataChars[1] + 2] + 3)), UpdateReporter.class.getClassLoader()));
                        break;
                }
                // asType adapts the found handle to the site type passed in as type, applying any
                // casts, boxing or widening. A type that cannot be adapted throws into the catch.
                handle = target.asType((MethodType) type);
            } catch (Exception resolveFailure) {
                continue;
            }
            // A ConstantCallSite fixes the target for good, so each helper keeps calling the same
            // resolved method.
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    /**
     * Resolves its target once into slot 0 and reuses the cached call site after that. The String
     * cast and the Object argument make the call type (Object)String, which must equal
     * stringSiteType exactly for invokeExact to accept it.
     */
    private static String toText(Object p0) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "toText__", stringSiteType(),
                        "\uf91b\ua075\uf9c7\ua003\uf9db\ua003\uf983\ua00e\uba6f\u0148\uba69\u0108\uba5d\u0152\uba7c\u014f\ud833\u05d2\ud81f\u05c0\ud834\u05d9\ud839\u05d0\uc5c6\u7983\uc5c0\u79e4\uc5e7\u79ff\uc5c6\u79e2\u2fbf\uc5fb\u2ff9\uc5b5\u2f9d\uc5f6\u2fb0\uc5ea\u8664\u811b\u8669\u8155\u866b\u8153\u862a\u8167\u527b\u3289\u5266\u3295\u5268\u32c0"),
                        null);
            } catch (LinkageError error) {
                // A LinkageError is cached too, so every later call rethrows the same error
                // instead of trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, checked or not; the throw keyword
            // only tells the compiler the method ends here.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Finds ET once and keeps its handle in slot 1 for all helpers. failure turns a
     * ReflectiveOperationException into the matching LinkageError, so it can be cached and
     * rethrown like the others.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(UpdateReporter.class, "ET", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * findStatic needs ET's exact declared signature, four Object parameters returning Object, or
     * the lookup fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Concurrent first calls may each run the bootstrap, but keep stores only the first result,
     * and every caller then uses that one; the other helpers behave the same.
     */
    private static StringBuilder appendPath(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "appendPath", builderSiteType(),
                        "\uc63f\uece4\uc6e3\uec92\uc6ff\uec92\uc6a7\uec9f\udaf4\u3899\udaf2\u38d9\udac6\u3883\udae7\u389e\ud34f\uec0d\ud363\uec1f\ud348\uec06\ud345\uec0f\ue397\u0761\ue384\u0717\ue395\u0702\ue38b\u0703\u0b78\u3f08\u0b3a\u3f25\u0b26\u3f25\u0b7f\u3f28\u20ff\u3639\u20f9\u3678\u20cd\u3623\u20ec\u363e\ueb7a\u5167\ueb2f\u5129\ueb58\u516a\ueb75\u5176\u6c4a\u869d\u6c47\u86d3\u6c45\u86d5\u6c04\u86e1\u4a67\u3e01\u4a7a\u3e1d\u4a74\u3e31\u4a66\u3e1a\u29ac\u4de6\u29a5\u4df0\u29fb"),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by appendPath and appendBase, whose invokeExact calls pass two Objects and cast the
     * result to StringBuilder.
     */
    private static MethodType builderSiteType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Uses slot 3. In a, its returned builder is the first argument of appendPath.
     */
    private static StringBuilder appendBase(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "appendBase", builderSiteType(),
                        "\u5536\u5982\u55ea\u59f4\u55f6\u59f4\u55ae\u59f9\u6960\u4e65\u6966\u4e25\u6952\u4e7f\u6973\u4e62\ue19b\u82f3\ue1b7\u82e1\ue19c\u82f8\ue191\u82f1\u3038\uc1fa\u302b\uc18c\u303a\uc199\u3024\uc198\uaf50\u11ed\uaf12\u11c0\uaf0e\u11c0\uaf57\u11cd\u8c44\u463c\u8c42\u467d\u8c76\u4626\u8c57\u463b\u6116\ueaf8\u6143\ueab6\u6134\ueaf5\u6119\ueae9\uaedc\u1724\uaed1\u176a\uaed3\u176c\uae92\u1758\u066f\uda28\u0672\uda34\u067c\uda18\u066e\uda33\uf56f\u206a\uf566\u207c\uf538"),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses slot 4. Its invokeExact call has no cast and its result is unused, so the call type is
     * (Object,Object)void, matching voidSiteType.
     */
    private static void setConfig(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "setConfig", voidSiteType(),
                        "\u2130\u47f1\u21e3\u47a3\u21a8\u47aa\u21e3\u47be\u8b92\u9d21\u8b97\u9d29\u8b80\u9d6e\u8b95\u9d32\uf5ea\u6ff1\uf5f8\u6fef\uf5e4\u6fed\uf5ff\u6fb1\u12c1\ud8d6\u12d0\ud8c7\u12c0\ud8c3\u12c6\ud888\u1892\uc749\u18c4\uc717\u1897\uc73e\u18ba\uc773\u73db\ud823\u73d2\ud869\u73c6\ud87f\u73c9\ud87a\u2fa5\u2ecf\u2fe3\u2eda\u2fbe\u2ecf\u2fa2\u2edd\ucfe4\ua1a6\ucfe6\ua1bd\ucfbb\ua1bc\ucfe4\ua1ad\u42e3\u5b17\u42e7\u5b11\u42ad\u5b02\u42ad\u5b02\u0497\u06df\u04fa"),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType voidSiteType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Uses slot 5. It takes no arguments, and the d_2 cast makes the call type ()d_2, matching
     * factorySiteType.
     */
    private static d_2 pendingUpdate() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "pendingUpdate", factorySiteType(),
                        "\u7939\ubc9c\u79e4\ubcce\u79af\ubcc7\u79e4\ubcd3\u5b15\u4610\u5b10\u4618\u5b07\u465f\u5b12\u4603\uc5cc\u5399\uc5de\u5387\uc5c2\u5385\uc5d9\u53d9\ue126\uc4b3\ue137\uc4a2\ue127\uc4a6\ue121\uc4ed\u0182\u5975\u01d4\u592b\u0187\u5902\u01cf\u5966\ue8ad\ubfef\ue8e7\ubfe6\ue8ad\ubff2\ue8bb\ubffd\u0c0e\u424e\u0c19\u4208\u0c0c\u4255\u0c19\u4249\u94ec\u6a4b\u94f0\u6a49\u94eb\u6a14\u94ea\u6a4b\u5923\udc37\u5933\udc33\u5935\udc79\u5923\udc09\u2576\uc2b7"),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (d_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType factorySiteType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(d_2.class, parameters);
    }

    /**
     * Holds one resolved value or the LinkageError from resolving it. cells has one slot per use,
     * 0 to 5, and once a slot is filled it is never replaced.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet stores only into an empty slot, and reading the slot back returns
            // whichever entry won, so racing threads all end up with the same entry.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is thrown on each call, ahead of the value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with the lookup, name, site type and data. It accepts only a CallSite
         * whose target type equals the requested type in arguments[2]. Errors pass through
         * unchanged, and any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Keeps an existing LinkageError cause as it is. Otherwise it maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to the matching Error and falls back to
         * IncompatibleClassChangeError. The cause is set to the original cause or, when there is
         * none, the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at each call, so a checked throwable passes through
         * without being declared. The RuntimeException return type lets callers write throw
         * pass(...).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
