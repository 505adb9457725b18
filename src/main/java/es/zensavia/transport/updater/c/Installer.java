package es.zensavia.transport.updater.c;

import es.zensavia.transport.updater.d_2;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Installer implements es.zensavia.transport.updater.g {

    private static final Logger LOG = LoggerFactory.getLogger(Installer.class);

    @Override
    public final boolean a(final es.zensavia.transport.updater.a.a entry) {
        try {
            if (!es.zensavia.transport.a.b.a().c()) {
                throw new IOException(a$j.A(""));
            }
            final ResourceUpdater state;
            runSetup(state = new ResourceUpdater(entry));
            final File srcdir = entry.t();
            final File tempdir = getTempDir(state);
            final File reportdir = getReportDir(state);
            File[] children;
            if ((children = (File[]) listFiles(srcdir)).length != 1) {
                LOG.debug(a$j.A(""), boxCount(children.length));
                LOG.debug(a$j.A(""), tempdir);
                FileUtils.deleteDirectory(tempdir);
                throw new es.zensavia.transport.updater.i(this, a$j.A(""));
            }
            final File install = children[0];
            final String version = readContent(FileUtils.readFileToString(new File(install, a$j.A("")), StandardCharsets.UTF_8));
            LOG.info(a$j.A(""), version);
            entry.h(version);
            final d_2 config;
            applyConfig(config = getConfig(), entry);
            if (reportdir != null) {
                final String third = entry.o();
                final String baseUrl = entry.z();
                final String second = entry.B();
                final String first = entry.A();
                final String reportUrl = toUrlString(appendPath(appendBase(new StringBuilder(), baseUrl),
                        es.zensavia.transport.updater.util.e.a(a$j.A(""), new String[]{first, second, third})));
                LOG.debug(a$j.A(""), reportUrl);
                try {
                    final String primaryReport = IOUtils.toString(new URL(reportUrl), a$j.A(""));
                    LOG.debug(primaryReport);
                } catch (final Exception ex) {
                    LOG.error(a$j.A(""), reportUrl, ex);
                }
            }
            if (tempdir != null) {
                FileUtils.write(new File(tempdir, a$j.A("")), stringify(entry.r()), StandardCharsets.UTF_8);
            }
            return true;
        } catch (final IOException e) {
            throw new es.zensavia.transport.updater.i(this, e);
        }
    }

    // Decodes the encrypted call-site descriptor and resolves the matching static or virtual method.
    private static Object jY(final Object lookup, final Object keyData, final Object type, final Object data) {
        boolean attempted = false;
        while (!attempted) {
            MethodHandle target;
            try {
                attempted = true;
                int stateA = 0;
                int stateB = 0;
                int stateC = 0;
                int stateD = 0;
                final int[] key = new int[4];
                char[] keyChars;
                try {
                    keyChars = (char[]) keyData;
                } catch (Exception ex) {
                    keyChars = ((String) keyData).toCharArray();
                }
                key[0] = keyChars[1] << 16 | keyChars[0];
                key[1] = keyChars[3] << 16 | keyChars[2];
                key[2] = keyChars[5] << 16 | keyChars[4];
                key[3] = keyChars[7] << 16 | keyChars[6];
                char[] chars;
                try {
                    chars = (char[]) data;
                } catch (Exception ex) {
                    chars = ((String) data).toCharArray();
                }
                final int length = chars.length;
                for (int index = 0; index < length; index++) {
                    if (index % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            stateB += stateA + (stateA << 6 ^ stateA >> 8) + (key[round % 4] + round);
                            stateA += stateB + (stateB << 6 ^ stateB >> 8) + (key[round % 4] + round);
                            stateD += stateC + (stateC << 6 ^ stateC >> 8) + (key[round % 4] + round);
                            stateC += stateD + (stateD << 6 ^ stateD >> 8) + (key[round % 4] + round);
                        }
                    }
                    switch (index % 8) {
                        case 0: {
                            chars[index] = (char) ((stateA >> 16) ^ chars[index]);
                            break;
                        }
                        case 1: {
                            chars[index] = (char) (stateB ^ chars[index]);
                            break;
                        }
                        case 2: {
                            chars[index] = (char) ((stateC >> 16) ^ chars[index]);
                            break;
                        }
                        case 3: {
                            chars[index] = (char) (stateD ^ chars[index]);
                            break;
                        }
                        case 4: {
                            chars[index] = (char) ((stateA >> 16) ^ chars[index]);
                            break;
                        }
                        case 5: {
                            chars[index] = (char) (stateB ^ chars[index]);
                            break;
                        }
                        case 6: {
                            chars[index] = (char) ((stateC >> 16) ^ chars[index]);
                            break;
                        }
                        case 7: {
                            chars[index] = (char) (stateD ^ chars[index]);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                final Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
                final String name = new String(chars, chars[1] + 3, chars[chars[1] + 2]);
                final String descriptor = new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                        chars.length - (chars[1] + chars[chars[1] + 2] + 3));
                final MethodHandle resolved;
                switch (chars[0]) {
                    // opcode of invokestatic
                    case '\u00b8': {
                        resolved = ((MethodHandles.Lookup) lookup).findStatic(owner, name,
                                MethodType.fromMethodDescriptorString(descriptor, Installer.class.getClassLoader()));
                        break;
                    }
                    default: {
                        resolved = ((MethodHandles.Lookup) lookup).findVirtual(owner, name,
                                MethodType.fromMethodDescriptorString(descriptor, Installer.class.getClassLoader()));
                        break;
                    }
                }
                target = resolved.asType((MethodType) type);
            } catch (Exception ex) {
                continue;
            }
            return new ConstantCallSite(target);
        }
        throw new BootstrapMethodError();
    }

    private static void runSetup(final Object value) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.store(0, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.store(1, MethodHandles.lookup().findStatic(Installer.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.store(1, null, Linkage.toError(error));
            } catch (LinkageError error) {
                linked = Linkage.store(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        final Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType voidObjectType() {
        final Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static File getTempDir(final Object value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.store(2, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", fileObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(2, null, error);
            }
        }
        try {
            return (File) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType fileObjectType() {
        final Class<?>[] parameters = {Object.class};
        return MethodType.methodType(File.class, parameters);
    }

    private static File getReportDir(final Object value) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.store(3, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", fileObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(3, null, error);
            }
        }
        try {
            return (File) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static Object listFiles(final Object value) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.store(4, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", listFilesType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(4, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType listFilesType() {
        final Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static Integer boxCount(final int value) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.store(5, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", boxCountType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(5, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType boxCountType() {
        final Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    private static String readContent(final Object value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.store(6, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType stringObjectType() {
        final Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static void applyConfig(final Object first, final Object second) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.store(7, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType voidObjectObjectType() {
        final Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static d_2 getConfig() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.store(8, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", configType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(8, null, error);
            }
        }
        try {
            return (d_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType configType() {
        final Class<?>[] parameters = {};
        return MethodType.methodType(d_2.class, parameters);
    }

    private static String toUrlString(final Object value) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.store(9, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static StringBuilder appendPath(final Object first, final Object second) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.store(10, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(10, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType builderType() {
        final Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder appendBase(final Object first, final Object second) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.store(11, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", builderType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static String stringify(final Object value) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.store(12, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.store(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    // Lazily linked call sites and method handles, one cell per site; a linkage failure is cached and rethrown.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells;
        private final Object value;
        private final LinkageError error;

        private Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage store(final int i, final Object value, final LinkageError error) {
            Linkage.cells.compareAndSet(i, null, new Linkage(value, error));
            return Linkage.cells.get(i);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object bind(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object bindConstant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError toError(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            error.initCause((e.getCause() == null) ? e : e.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException rethrow(final Throwable e) throws T {
            throw (T) e;
        }

        static {
            cells = new AtomicReferenceArray<>(13);
        }
    }
}
