package es.zensavia.transport.updater;

import es.zensavia.transport.updater.a.a;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class f extends TimerTask {
    private final static Logger LOG = LoggerFactory.getLogger(f.class);

    private final a source;
    private final h worker;

    public f(a source) {
        this.source = source;
        worker = new h();
    }

    @Override
    public void run() {
        LOG.info(j$i.G(""));
        try {
            // Work on a copy so the original source is left untouched.
            final a workingVersionOfSource = (a) SerializationUtils
                    .clone(source);
            callFirst(worker, workingVersionOfSource);
            LOG.info(j$i.G(""));
            LOG.info(j$i.G(""));
            callSecond(worker, workingVersionOfSource);
            LOG.info(j$i.G(""));
        } catch (final Throwable t) {
            LOG.error(j$i.G(""), t);
        }
    }

    // Bootstrap for the call sites below: decodes the target class, method
    // name and descriptor from the encoded argument.
    private static Object fn(Object lookup, Object callType, Object type, Object name) {
        char[] buffer = null;
        try {
            int[] key = new int[4];
            try {
                buffer = ((String) callType).toCharArray();
            } catch (ClassCastException e) {
                buffer = (char[]) callType;
            }
            key[0] = buffer[1] << 16 | buffer[0];
            key[1] = buffer[3] << 16 | buffer[2];
            key[2] = buffer[5] << 16 | buffer[4];
            key[3] = buffer[7] << 16 | buffer[6];
            int k1 = 0, k2 = 0, k3 = 0, k4 = 0;
            try {
                buffer = ((String) name).toCharArray();
            } catch (ClassCastException e) {
                buffer = (char[]) name;
            }
            int len = buffer.length;
            for (int i = 0; i < len; i++) {
                if ((i % 8) == 0) {
                    for (int j = 0; j <= 47; j++) {
                        k2 += k1
                                + ((k1 << 6) ^ (k1 >> 8))
                                + (key[j % 4] + j);
                        k1 += k2
                                + ((k2 << 6) ^ (k2 >> 8))
                                + (key[j % 4] + j);
                        k4 += k3
                                + ((k3 << 6) ^ (k3 >> 8))
                                + (key[j % 4] + j);
                        k3 += k4
                                + ((k4 << 6) ^ (k4 >> 8))
                                + (key[j % 4] + j);
                    }
                }
                switch (i % 8) {
                case 0:
                    buffer[i] = (char) (buffer[i] ^ (char) (k1 >> 16));
                    break;
                case 1:
                    buffer[i] = (char) (buffer[i] ^ (char) k2);
                    break;
                case 2:
                    buffer[i] = (char) (buffer[i] ^ (char) (k3 >> 16));
                    break;
                case 3:
                    buffer[i] = (char) (buffer[i] ^ (char) k4);
                    break;
                case 4:
                    buffer[i] = (char) (buffer[i] ^ (char) (k1 >> 16));
                    break;
                case 5:
                    buffer[i] = (char) (buffer[i] ^ (char) k2);
                    break;
                case 6:
                    buffer[i] = (char) (buffer[i] ^ (char) (k3 >> 16));
                    break;
                case 7:
                    buffer[i] = (char) (buffer[i] ^ (char) k4);
                    break;
                }
            }
            final Class<?> methodHost = Class.forName(new String(buffer, 2,
                    buffer[1]));
            final MethodHandle mh;
            // The first character selects the lookup kind: 0xB8 (invokestatic) or virtual.
            switch (buffer[0]) {
            case '\u00b8':
                mh = ((MethodHandles.Lookup) lookup).findStatic(methodHost,
                        new String(buffer, buffer[1] + 3, buffer[buffer[1] + 2]),
                        MethodType.fromMethodDescriptorString(new String(buffer,
                                buffer[1] + buffer[buffer[1] + 2] + 3, buffer.length
                                        - (buffer[1] + buffer[buffer[1] + 2] + 3)),
                                f.class.getClassLoader()));
                break;
            default:
                mh = ((MethodHandles.Lookup) lookup).findVirtual(methodHost,
                        new String(buffer, buffer[1] + 3, buffer[buffer[1] + 2]),
                        MethodType.fromMethodDescriptorString(new String(buffer,
                                buffer[1] + buffer[buffer[1] + 2] + 3, buffer.length
                                        - (buffer[1] + buffer[buffer[1] + 2] + 3)),
                                f.class.getClassLoader()));
                break;
            }
            return new ConstantCallSite(mh.asType((MethodType) type));
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
    }

    private static void callFirst(Object target, Object argument) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                        0,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "", voidType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage
                        .keep(1,
                                MethodHandles
                                        .lookup()
                                        .findStatic(
                                                f.class, "",
                                                bootstrapType()),
                                null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null,
                        Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[] { Object.class,
                Object.class, Object.class, Object.class });
    }

    private static MethodType voidType() {
        return MethodType.methodType(Void.TYPE, new Class[] { Object.class,
                Object.class });
    }

    private static void callSecond(Object target, Object argument) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                        2,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "", voidType(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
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
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type()
                        .equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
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
                } else {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(
                            bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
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

                error.initCause(thrown.getCause() == null ? thrown
                        : thrown.getCause());
                return error;
            }
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown)
                throws T {
            throw (T) thrown;
        }
    }
}
