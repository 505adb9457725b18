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

    @Override public final boolean a(es.zensavia.transport.updater.a.a request) {
        try {
            try {
                log.debug(c$l.H(""));
                Path path = toPath(absolutePath(request.v()), new String[]{c$l.H(""), c$l.H("")});
                request.a(path.toFile());
                String checksum;
                try {
                    InputStream is = newInputStream(path, new OpenOption[0]);
                    Throwable primary = null;
                    try {
                        try {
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
                                    addSuppressed(primary, closeError);
                                }
                            } else {
                                closeStreamOnError(is);
                            }
                        }
                        throw th;
                    }
                    if (is != null) {
                        closeStreamNormally(is);
                    }
                } catch (IOException e) {
                    log.error(c$l.H(""), e);
                    return false;
                }
                log.debug(c$l.H(""), checksum);
                request.c(checksum);
                if (es.zensavia.transport.a.b.a().c()) {
                    String url = es.zensavia.transport.updater.util.d.b(request);
                    log.debug(c$l.H(""), url);
                    if (StringUtils.isBlank(url)) {
                        return false;
                    }
                    request.a(new URL(url));
                    return true;
                }
                throw new IOException(c$l.H(""));
            } catch (IOException e) {
                throw new es.zensavia.transport.updater.i(this, e);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Bootstrap for the invokedynamic call sites: decodes owner class, method name and descriptor
    // from the encoded call-site data and binds the target method.
    private static Object Ht(Object lookup, Object name, Object type, Object encoded) {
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
                seed[0] = key[1] << 16 | key[0];
                seed[1] = key[3] << 16 | key[2];
                seed[2] = key[5] << 16 | key[4];
                seed[3] = key[7] << 16 | key[6];
                int dataTries = 0;
                char[] chars;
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
                Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
                MethodHandle target;
                switch (chars[0]) {
                    case 184:
                        target = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), ChecksumUpdater.class.getClassLoader()));
                        break;
                    default:
                        target = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), ChecksumUpdater.class.getClassLoader()));
                        break;
                }
                handle = target.asType((MethodType) type);
            } catch (Exception e) {
                continue;
            }
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static Path toPath(Object first, String[] more) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(first, more);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ChecksumUpdater.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e2) {
                linked = Linkage.keep(1, null, e2);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{Object.class, Object.class, Object.class, Object.class});
    }

    private static MethodType pathType() {
        return MethodType.methodType(Path.class, new Class[]{Object.class, String[].class});
    }

    private static String absolutePath(Object file) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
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

    private static InputStream newInputStream(Object path, OpenOption[] options) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", streamType(), ""), null);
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

    private static void closeStream(Object stream) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", closeType(), ""), null);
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

    private static void addSuppressed(Object primary, Object suppressed) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", suppressedType(), ""), null);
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

    private static void closeStreamOnError(Object stream) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", closeType(), ""), null);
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

    private static void closeStreamNormally(Object stream) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", closeType(), ""), null);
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
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);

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
            }
            return this.value;
        }

        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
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
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            e.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return e;
        }

        static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
