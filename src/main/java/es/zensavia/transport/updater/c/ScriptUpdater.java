package es.zensavia.transport.updater.c;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import es.zensavia.transport.updater.a.a;
import es.zensavia.transport.updater.g;
import es.zensavia.transport.updater.i;
import es.zensavia.transport.updater.util.e;

public class ScriptUpdater implements g {
    private static final Logger LOG = LoggerFactory.getLogger(ScriptUpdater.class);
    private static long waitRounds  = 10;
    @Override
    public final boolean a(final a request) {
        try {
            final String scriptFilePath = es.zensavia.transport.updater.util.c.b(request);
            if (StringUtils.isBlank(scriptFilePath)) {
                throw new i(this, toText(appendText(appendText2(new StringBuilder(a$j.A("")), scriptFilePath), a$j.A(""))));
            }
            request.c(true);
            if (request.l()) {
                prepareStep();
                e.a(request.d());
                finishStep();
                return true;
            }
            try {
                LOG.debug(a$j.A(""));
                final String output = es.zensavia.transport.updater.util.c.c(request);
                LOG.debug(a$j.A(""), output);
            } catch (final Exception e) {
                LOG.debug(a$j.A(""), e);
            }
            return runScript(scriptFilePath);
        } catch (final IOException e) {
            throw new i(this, e);
        }
    }

    private boolean runScript(final String scriptFilePath) {
        try {
            for (int i = 0; i < waitRounds; ++i) {
                sleepFor(1_000);
                LOG.debug(c$l.H(""), boxIndex(i));
            }
        } catch (final InterruptedException e) {
            LOG.error(c$l.H(""), e);
            return false;
        }
        try {
            LOG.debug(c$l.H(""), scriptFilePath);
            if (SystemUtils.IS_OS_WINDOWS) {
                final String shutdownCommand = formatCommand(
                        c$l.H(""), new Object[]{scriptFilePath});
                execCommand(currentRuntime(), shutdownCommand);
            } else if (SystemUtils.IS_OS_LINUX) {
                final String shutdownCommand = formatCommandLinux(
                            c$l.H(""), new Object[]{scriptFilePath});
                execCommandLinux(currentRuntimeLinux(),shutdownCommand);
            }
        } catch (final IOException e) {
            throw new i(this, e);
        }

        return true;
    }


    // Bootstrap for the encrypted call sites: decodes the owner class, method name and descriptor, then binds the method
    private static Object RM(Object lookup, Object key, Object type, Object data) {
        int attempts = 0;
        while (attempts == 0) {
            MethodHandle handle;
            try {
                attempts = 2;
                int s0 = 0;
                int s1 = 0;
                int s2 = 0;
                int s3 = 0;
                int[] keyWords = new int[4];

                char[] keyChars;
                try {
                    keyChars = (char[]) key;
                } catch (Exception notChars) {
                    keyChars = ((String) key).toCharArray();
                }

                keyWords[0] = keyChars[1] << 16 | keyChars[0];
                keyWords[1] = keyChars[3] << 16 | keyChars[2];
                keyWords[2] = keyChars[5] << 16 | keyChars[4];
                keyWords[3] = keyChars[7] << 16 | keyChars[6];

                char[] chars;
                try {
                    chars = (char[]) data;
                } catch (Exception notChars) {
                    chars = ((String) data).toCharArray();
                }

                int length = chars.length;
                for (int i = 0; i < length; ++i) {
                    if (i % 8 == 0) {
                        for (int round = 0; round <= 47; ++round) {
                            s1 += s0 + (s0 << 6 ^ s0 >> 8) + (keyWords[round % 4] + round);
                            s0 += s1 + (s1 << 6 ^ s1 >> 8) + (keyWords[round % 4] + round);
                            s3 += s2 + (s2 << 6 ^ s2 >> 8) + (keyWords[round % 4] + round);
                            s2 += s3 + (s3 << 6 ^ s3 >> 8) + (keyWords[round % 4] + round);
                        }
                    }

                    switch (i % 8) {
                        case 0:
                            chars[i] = (char) (s0 >> 16 ^ chars[i]);
                            break;
                        case 1:
                            chars[i] = (char) (s1 ^ chars[i]);
                            break;
                        case 2:
                            chars[i] = (char) (s2 >> 16 ^ chars[i]);
                            break;
                        case 3:
                            chars[i] = (char) (s3 ^ chars[i]);
                            break;
                        case 4:
                            chars[i] = (char) (s0 >> 16 ^ chars[i]);
                            break;
                        case 5:
                            chars[i] = (char) (s1 ^ chars[i]);
                            break;
                        case 6:
                            chars[i] = (char) (s2 >> 16 ^ chars[i]);
                            break;
                        case 7:
                            chars[i] = (char) (s3 ^ chars[i]);
                            break;
                        default:
                            break;
                    }
                }

                Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
                String methodName = new String(chars, chars[1] + 3, chars[chars[1] + 2]);
                String descriptor = new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3));
                MethodHandle target;
                switch (chars[0]) {
                    // 0xB8 marks a static method
                    case '\u00b8':
                        target = ((MethodHandles.Lookup) lookup).findStatic(owner, methodName, MethodType.fromMethodDescriptorString(descriptor, ScriptUpdater.class.getClassLoader()));
                        break;
                    default:
                        target = ((MethodHandles.Lookup) lookup).findVirtual(owner, methodName, MethodType.fromMethodDescriptorString(descriptor, ScriptUpdater.class.getClassLoader()));
                        break;
                }

                handle = target.asType((MethodType) type);
            } catch (Exception failure) {
                continue;
            }
            return new ConstantCallSite(handle);
        }

        throw new BootstrapMethodError();
    }

    private static String toText(Object string) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(string);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ScriptUpdater.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class[] arr$ = new Class[]{Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, arr$);
    }

    private static MethodType toStringType() {
        Class[] v;
        v = new Class[]{Object.class};
        return MethodType.methodType(String.class, v);
    }

    private static StringBuilder appendText(Object builder, Object part) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType appendType() {
        Class[] var;
        var = new Class[]{Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, var);
    }

    private static StringBuilder appendText2(Object builder, Object part) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void prepareStep() throws IOException {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType voidType() {
        Class[] arr$ = new Class[0];
        return MethodType.methodType(Void.TYPE, arr$);
    }

    private static void finishStep() throws IOException {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void sleepFor(long millis) throws InterruptedException {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sleepType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(millis);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType sleepType() {
        Class[] arr$ = new Class[]{Long.TYPE};
        return MethodType.methodType(Void.TYPE, arr$);
    }

    private static Integer boxIndex(int index) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }

        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType boxType() {
        Class[] arr$ = new Class[]{Integer.TYPE};
        return MethodType.methodType(Integer.class, arr$);
    }

    private static String formatCommand(Object args, Object[] args0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(args, args0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType formatType() {
        Class[] arr$ = new Class[]{Object.class, Object[].class};
        return MethodType.methodType(String.class, arr$);
    }

    private static Process execCommand(Object runtime, Object shutdownCommand) throws IOException {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", execType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }

        try {
            return (Process) ((CallSite) linked.get()).getTarget().invokeExact(runtime, shutdownCommand);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType execType() {
        Class[] v;
        v = new Class[]{Object.class, Object.class};
        return MethodType.methodType(Process.class, v);
    }

    private static Runtime currentRuntime() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runtimeType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }

        try {
            return (Runtime) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType runtimeType() {
        Class[] arr$ = new Class[0];
        return MethodType.methodType(Runtime.class, arr$);
    }

    private static String formatCommandLinux(Object args, Object[] args0) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", formatType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(args, args0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Process execCommandLinux(Object runtime, Object shutdownCommand) throws IOException {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", execType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }

        try {
            return (Process) ((CallSite) linked.get()).getTarget().invokeExact(runtime, shutdownCommand);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Runtime currentRuntimeLinux() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runtimeType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }

        try {
            return (Runtime) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    // Links each call site once and caches the result or the linkage failure per cell
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int n, Object value, LinkageError error) {
            cells.compareAndSet(n, null, new Linkage(value, error));
            return cells.get(n);
        }

        Object get() {
            if(this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object ex = bootstrap.invokeWithArguments(args);
                if(!(ex instanceof CallSite)) {
                    throw new ClassCastException();
                } else if(!((CallSite)ex).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return ex;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            if(ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if(ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if(ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if(ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause(ex.getCause() == null?ex:ex.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

        static {
            cells = new AtomicReferenceArray(14);
        }
    }
}
