/*
 * Runs as a timer task that deep-copies its source object by serializing and deserializing it,
 * then passes the copy to two calls on one worker: callFirst, then callSecond, with log lines
 * around each. Any Throwable is logged rather than let out of run. Each call resolves its target
 * the first time it is used: fn decodes a char payload into a class, method name and descriptor,
 * and returns a constant call site. The result, or the LinkageError from resolving it, is cached
 * in a shared three-slot atomic array. Slots 0 and 2 hold the two call sites and slot 1 holds the
 * bootstrap handle, so later runs reuse them.
 */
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

    /**
     * Never handed to the worker directly; every run works on a fresh serialized copy, so changes
     * made during one run do not carry into the next.
     */
    private final a source;
    /**
     * Created once in the constructor and reused by every run of this task.
     */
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
            // Runs before callSecond on the same copy, so whatever the first call changes in the
            // copy is what the second call sees.
            callFirst(worker, workingVersionOfSource);
            LOG.info(j$i.G(""));
            LOG.info(j$i.G(""));
            callSecond(worker, workingVersionOfSource);
            LOG.info(j$i.G(""));
        } catch (final Throwable t) {
            // Catching Throwable keeps the Timer alive, since an exception escaping TimerTask.run
            // stops the Timer's thread and cancels all its tasks.
            LOG.error(j$i.G(""), t);
        }
    }

    // Bootstrap for the call sites below: decodes the target class, method
    // name and descriptor from the encoded argument.
    private static Object fn(Object lookup, Object callType, Object type, Object name) {
        // Callers pass the lookup, their own method name as callType, the requested call type, and
        // the payload as name; both strings may also arrive as char arrays.
        char[] buffer = null;
        try {
            int[] key = new int[4];
            try {
                buffer = ((String) callType).toCharArray();
            } catch (ClassCastException e) {
                buffer = (char[]) callType;
            }
            // Each key int packs two chars with the odd-index char in the high 16 bits, e.g. chars
            // 0x0001 and 0x0002 give 0x00020001; fewer than eight chars throws and ends as
            // BootstrapMethodError.
            key[0] = buffer[1] << 16 | buffer[0];
            key[1] = buffer[3] << 16 | buffer[2];
            key[2] = buffer[5] << 16 | buffer[4];
            key[3] = buffer[7] << 16 | buffer[6];
            // State starts at zero on every call, so the same key and payload always decode to the
            // same text.
            int k1 = 0, k2 = 0, k3 = 0, k4 = 0;
            try {
                buffer = ((String) name).toCharArray();
            } catch (ClassCastException e) {
                buffer = (char[]) name;
            }
            int len = buffer.length;
            for (int i = 0; i < len; i++) {
                // At positions 0, 8, 16 and so on, the four state words are stirred for 48 rounds,
                // so each block of eight chars uses fresh values.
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
                // Even positions take the high 16 bits of k1 or k3, and odd positions take the low
                // 16 bits of k2 or k4; the pattern repeats every four chars.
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
            // The decoded layout is: char 0 is the lookup kind, char 1 is the class-name length n,
            // and the class name follows from index 2. Char n+2 is the method-name length m, the
            // name starts at n+3, and the descriptor runs from n+m+3 to the end. For n=3 and m=2,
            // the class spans 2–4, the length is at 5, the name spans 6–7 and the descriptor
            // starts at 8.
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
            // A virtual handle takes the receiver as its first parameter, which here is the target
            // object passed by the caller.
            default:
                mh = ((MethodHandles.Lookup) lookup).findVirtual(methodHost,
                        new String(buffer, buffer[1] + 3, buffer[buffer[1] + 2]),
                        MethodType.fromMethodDescriptorString(new String(buffer,
                                buffer[1] + buffer[buffer[1] + 2] + 3, buffer.length
                                        - (buffer[1] + buffer[buffer[1] + 2] + 3)),
                                f.class.getClassLoader()));
                break;
            }
            // asType adapts the handle to the requested (Object,Object)void type so invokeExact in
            // the callers matches; a handle that cannot be adapted throws and becomes a
            // BootstrapMethodError.
            return new ConstantCallSite(mh.asType((MethodType) type));
        } catch (Exception e) {
            // Any Exception from decoding, class loading or lookup becomes a BootstrapMethodError
            // with no cause, while Errors pass through unchanged.
            throw new BootstrapMethodError();
        }
    }

    private static void callFirst(Object target, Object argument) {
        // Slot 0 caches this call's site; null means it has not been linked yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Passes the arguments in the order fn declares them: lookup, this method's name,
                // the call type, then the payload.
                linked = Linkage.keep(
                        0,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "callFirst", voidType(), "\uad91\ua3cd\uad42\ua3a1\uad09\ua3a8\uad42\ua3bc\ua7aa\u4f9d\ua7af\u4f95\ua7b8\u4fd2\ua7ad\u4f8e\ub12e\u07e3\ub13c\u07fd\ub120\u07ff\ub13b\u07a3\uac9d\u9a32\uac8c\u9a23\uac9c\u9a27\uac9a\u9a6c\ue132\u6b83\ue13b\u6baa\ue116\u6be7\ue129\u6bad\u8241\uffd4\u8255\uffc2\u825a\uffc7\u8252\uffd0\u88e9\u6fbc\u88b4\u6fa9\u88a8\u6fbb\u88b6\u6fa7\ub924\ub863\ub979\ub862\ub926\ub873\ub937\ub863\u8342\ub6ff\u8308\ub6ec\u8308\ub6ec\u831c\ub6a4\u69c3"),
                        null);
            } catch (LinkageError error) {
                // The failure is cached as well, so later calls rethrow the same error instead of
                // trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            // pass rethrows the original Throwable unchanged, so run logs the worker's own
            // exception rather than a wrapper.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up fn once and stores it in slot 1; a failed lookup is stored as a LinkageError and
     * rethrown by get on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage
                        .keep(1,
                                MethodHandles
                                        .lookup()
                                        .findStatic(
                                                f.class, "fn",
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

    /**
     * Four Object parameters and an Object return match fn's declared signature exactly, which
     * findStatic requires.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[] { Object.class,
                Object.class, Object.class, Object.class });
    }

    /**
     * Both the type passed to fn and the type that site checks the produced target against.
     */
    private static MethodType voidType() {
        return MethodType.methodType(Void.TYPE, new Class[] { Object.class,
                Object.class });
    }

    /**
     * Follows the same pattern as callFirst but uses slot 2 and its own payload, so the two calls
     * link and fail independently.
     */
    private static void callSecond(Object target, Object argument) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                        2,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "callSecond", voidType(), "\u82f3\uca47\u8220\uca2b\u826b\uca22\u8220\uca36\ue924\u6dfe\ue921\u6df6\ue936\u6db1\ue923\u6ded\u5e16\u4f18\u5e04\u4f06\u5e18\u4f04\u5e03\u4f58\ua048\u7eaa\ua059\u7ebb\ua049\u7ebf\ua04f\u7ef4\ub87e\u9253\ub874\u927a\ub85a\u9237\ub865\u927d\u6ca2\ub450\u6cb6\ub446\u6cb9\ub443\u6cb1\ub454\u06e7\uad36\u06ba\uad23\u06a6\uad31\u06b8\uad2d\u7884\uc039\u78d9\uc038\u7886\uc029\u7897\uc039\uda4b\udf75\uda01\udf66\uda01\udf66\uda15\udf2e\udad6"),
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

    /**
     * Holds either a resolved value or the LinkageError from resolving it; callers in this class
     * always set exactly one of them.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet writes only into an empty slot, so when threads race the first entry
            // wins and every caller gets that stored entry back.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrowing on each call means a failed link stays failed for as long as the class is
         * loaded.
         */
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
                // Accepts only a CallSite whose target type equals arguments[2], the requested
                // type; fn's asType step makes the two equal.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type()
                        .equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                // Errors such as BootstrapMethodError from fn pass through unwrapped, while any
                // other Throwable gets wrapped.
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

        /**
         * A cause that is already a LinkageError is returned as it is. Otherwise
         * IllegalAccessException maps to IllegalAccessError, NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
         * IncompatibleClassChangeError.
         */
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

                // Uses the exception's own cause when it has one, and otherwise the exception
                // itself.
                error.initCause(thrown.getCause() == null ? thrown
                        : thrown.getCause());
                return error;
            }
        }

        /**
         * The cast to T is erased, so any Throwable is rethrown undeclared and unwrapped; the
         * RuntimeException return type lets callers write throw pass(...), and the method never
         * returns normally.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown)
                throws T {
            throw (T) thrown;
        }
    }
}
