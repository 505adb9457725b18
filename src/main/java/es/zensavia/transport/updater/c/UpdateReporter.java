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

    @Override
    public final boolean a(a request) {
        String applicationId = request.o();
        String updateId = request.A();
        String urlServer = request.z();

        String urlReport = invokeString(invokeBuilder1(invokeBuilder2(new StringBuilder(), urlServer),
                es.zensavia.transport.updater.util.e.a(a$j.A(""),
                new String[]{updateId, applicationId})));
        log.debug(a$j.A(""), urlReport);

        try {
            if (!es.zensavia.transport.a.b.a().c()) {
                throw new IOException(a$j.A(""));
            }
            String response = IOUtils.toString(new URL(urlReport), a$j.A(""));
            log.debug(response);
        } catch (Exception e) {
            // non catastrophic error
            log.error(a$j.A(""), urlReport, e);
        }

        d_2 updater = invokeFactory();
        invokeVoid(updater, null);
        return true;
    }

    // Bootstrap for the dynamic call sites: decodes the encoded descriptor and resolves the target method.
    private static Object ET(Object lookup, Object key, Object type, Object data) {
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
                seed[0] = keyChars[1] << 16 | keyChars[0];
                seed[1] = keyChars[3] << 16 | keyChars[2];
                seed[2] = keyChars[5] << 16 | keyChars[4];
                seed[3] = keyChars[7] << 16 | keyChars[6];
                int dataTries = 0;
                char[] dataChars;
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
                for (int index = 0; index < length; index++) {
                    if (index % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            mixB += mixA + (mixA << 6 ^ mixA >> 8) + (seed[round % 4] + round);
                            mixA += mixB + (mixB << 6 ^ mixB >> 8) + (seed[round % 4] + round);
                            mixD += mixC + (mixC << 6 ^ mixC >> 8) + (seed[round % 4] + round);
                            mixC += mixD + (mixD << 6 ^ mixD >> 8) + (seed[round % 4] + round);
                        }
                    }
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
                handle = target.asType((MethodType) type);
            } catch (Exception resolveFailure) {
                continue;
            }
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    private static String invokeString(Object p0) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "invokeString", stringSiteType(),
                        "\ubb66\uda63\ubbba\uda15\ubba6\uda15\ubbfe\uda18\ue8be\u3a34\ue8b8\u3a74\ue88c\u3a2e\ue8ad\u3a33\u7a2d\uca4d\u7a01\uca5f\u7a2a\uca46\u7a27\uca4f\u07e8\ua1a6\u07ee\ua1c1\u07c9\ua1da\u07e8\ua1c7\uc28a\u9b9c\uc2cc\u9bd2\uc2a8\u9b91\uc285\u9b8d\u3717\u3935\u371a\u397b\u3718\u397d\u3759\u3949\u9e8c\u3a28\u9e91\u3a34\u9e9f\u3a61"),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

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

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static StringBuilder invokeBuilder1(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "invokeBuilder1", builderSiteType(),
                        "\uf5eb\u942f\uf537\u9459\uf52b\u9459\uf573\u9454\u44d9\ubcac\u44df\ubcec\u44eb\ubcb6\u44ca\ubcab\u964f\u0a37\u9663\u0a25\u9648\u0a3c\u9645\u0a35\ud01b\uae78\ud008\uae0e\ud019\uae1b\ud007\uae1a\u7f10\uceb4\u7f52\uce99\u7f4e\uce99\u7f17\uce94\u9777\u3112\u9771\u3153\u9745\u3108\u9764\u3115\u3530\uf0f8\u3565\uf0b6\u3512\uf0f5\u353f\uf0e9\ue8cc\u0642\ue8c1\u060c\ue8c3\u060a\ue882\u063e\u52d1\u6f25\u52cc\u6f39\u52c2\u6f15\u52d0\u6f3e\u1755\u9c75\u175c\u9c63\u1702"),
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

    private static MethodType builderSiteType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder invokeBuilder2(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "invokeBuilder2", builderSiteType(),
                        "\uf5eb\u942f\uf537\u9459\uf52b\u9459\uf573\u9454\u44d9\ubcac\u44df\ubcec\u44eb\ubcb6\u44ca\ubcab\u964f\u0a37\u9663\u0a25\u9648\u0a3c\u9645\u0a35\ud01b\uae78\ud008\uae0e\ud019\uae1b\ud007\uae1a\u7f10\uceb4\u7f52\uce99\u7f4e\uce99\u7f17\uce94\u9777\u3112\u9771\u3153\u9745\u3108\u9764\u3115\u3530\uf0f8\u3565\uf0b6\u3512\uf0f5\u353f\uf0e9\ue8cc\u0642\ue8c1\u060c\ue8c3\u060a\ue882\u063e\u52d1\u6f25\u52cc\u6f39\u52c2\u6f15\u52d0\u6f3e\u1755\u9c75\u175c\u9c63\u1702"),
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

    private static void invokeVoid(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "invokeVoid", voidSiteType(),
                        "\ud051\u6c9e\ud082\u6ccc\ud0c9\u6cc5\ud082\u6cd1\u78ec\ubde2\u78e9\ubdea\u78fe\ubdad\u78eb\ubdf1\u7170\u6687\u7162\u6699\u717e\u669b\u7165\u66c7\ubde6\uc784\ubdf7\uc795\ubde7\uc791\ubde1\uc7da\u4f62\u6a91\u4f34\u6acf\u4f67\u6ae6\u4f4a\u6aab\ub2bf\ua4de\ub2b6\ua494\ub2a2\ua482\ub2ad\ua487\u1492\u0b69\u14d4\u0b7c\u1489\u0b69\u1495\u0b7b\u081a\u4e4c\u0818\u4e57\u0845\u4e56\u081a\u4e47\u0b25\ue388\u0b21\ue38e\u0b6b\ue39d\u0b6b\ue39d\u62e3\u78d1\u628e"),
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

    private static d_2 invokeFactory() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "invokeFactory", factorySiteType(),
                        "\uc8ae\ua4a8\uc873\ua4fa\uc838\ua4f3\uc873\ua4e7\ua528\u8b5f\ua52d\u8b57\ua53a\u8b10\ua52f\u8b4c\u2265\ufb4c\u2277\ufb52\u226b\ufb50\u2270\ufb0c\ud1fa\u9802\ud1eb\u9813\ud1fb\u9817\ud1fd\u985c\u51b0\u03b4\u51e6\u03ea\u51b5\u03c3\u51fd\u03a7\ub0e6\u24f1\ub0ac\u24f8\ub0e6\u24ec\ub0f0\u24e3\ub342\u89a0\ub355\u89e6\ub340\u89bb\ub355\u89a7\u1b90\ub6ff\u1b8c\ub6fd\u1b97\ub6a0\u1b96\ub6ff\u877d\u0d9e\u876d\u0d9a\u876b\u0dd0\u877d\u0da0\u8601\u9e13"),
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

    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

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

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
