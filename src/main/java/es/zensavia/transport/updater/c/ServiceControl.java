package es.zensavia.transport.updater.c;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceControl {
    private final static Logger logger = LoggerFactory.getLogger(ServiceControl.class);


    /**
     *****************************************************************************************************************
     * Gestion del Instalador
     *****************************************************************************************************************
     **/
    public static void launchInstaller(es.zensavia.transport.updater.a.a app) {
        File appHome = app.v();
        File installBinDir = new File(appHome, c$l.H(""));
        ProcessBuilder pb;

        if (SystemUtils.IS_OS_WINDOWS) {
            File install4jMsi = new File(installBinDir, c$l.H(""));
            logger.debug(c$l.H(""), c$l.H(""), c$l.H(""), c$l.H(""), windowsPath(install4jMsi));

            pb = new ProcessBuilder(c$l.H(""), c$l.H(""), c$l.H(""), windowsPathArg(install4jMsi));

        } else if (SystemUtils.IS_OS_LINUX) {
            File install4jDeb = new File(installBinDir, c$l.H(""));
            logger.debug(c$l.H(""), c$l.H(""), linuxPath(install4jDeb));

            pb = new ProcessBuilder(c$l.H(""), linuxPathArg(install4jDeb));

        } else throw new IllegalStateException(describeOs(appendOs(new StringBuilder(c$l.H("")), SystemUtils.OS_NAME)));

        // Ejecuta el instalador
        logger.debug(c$l.H(""));
        startProcess(pb);
        logger.debug(c$l.H(""));
    }


    /**
     *****************************************************************************************************************
     * Gestion del Servicio
     *****************************************************************************************************************
     **/
    public static void startService() throws IOException {
        try {
            if (SystemUtils.IS_OS_WINDOWS) {
                ru.centerinform.a.a.a.a(new String[0]);
            } else if (SystemUtils.IS_OS_LINUX) {
                // no-op
            } else throw new IllegalStateException(describeOsService(appendOsService(new StringBuilder(c$l.H("")), SystemUtils.OS_NAME)));
        } catch (ru.centerinform.a.d e) {
            if (e.a() == 8) {
                logger.info(c$l.H(""));
            } else
                throw new IOException(e);
        }
    }

    public static void installService() throws IOException {
        try {
            if (SystemUtils.IS_OS_WINDOWS) {
                ru.centerinform.a.a.b.a(new String[0]);
            } else if (SystemUtils.IS_OS_LINUX) {

                logger.debug(c$l.H(""), c$l.H(""), c$l.H(""));
                List<String> cmd0 = new ArrayList<String>();
                cmd0.add(c$l.H(""));
                cmd0.add(c$l.H(""));
                logger.debug(c$l.H(""));
                int exitCode0 = -1;
                try {
                    exitCode0 = es.zensavia.transport.updater.util.b.a(cmd0);
                } catch (IOException e) {
                    logger.debug(c$l.H(""), cmd0, e);
                }
                if (exitCode0 != 0) {
                    logger.debug(c$l.H(""));
                    List<String> cmd1 = new ArrayList<String>();
                    cmd1.add(c$l.H(""));
                    cmd1.add(c$l.H(""));
                    cmd1.add(c$l.H(""));
                    es.zensavia.transport.updater.util.b.a(cmd1);
                }

                logger.debug(c$l.H(""));

            } else {
                throw new IllegalStateException(describeOsBuild(appendOsBuild(new StringBuilder(c$l.H("")), SystemUtils.OS_NAME)));
            }
        } catch (ru.centerinform.a.d e) {
            if (e.a() == 5) {
                logger.warn(c$l.H(""));
                logger.debug(c$l.H(""));
            } else
                throw new IOException(e);
        }
    }

    public static void removeService() throws IOException {
        try {
            if (SystemUtils.IS_OS_WINDOWS) {
                ru.centerinform.a.a.c.a(new String[0]);
            } else if (SystemUtils.IS_OS_LINUX) {
                logger.debug(c$l.H(""), c$l.H(""), c$l.H(""));
                List<String> cmd0 = new ArrayList<String>();
                cmd0.add(c$l.H(""));
                cmd0.add(c$l.H(""));
                logger.debug(c$l.H(""));
                int exitCode0 = -1;
                try {
                    exitCode0 = es.zensavia.transport.updater.util.b.a(cmd0);
                } catch (IOException e) {
                    logger.debug(c$l.H(""), cmd0, e);
                }
                if (exitCode0 != 0) {
                    logger.debug(c$l.H(""));
                    List<String> cmd1 = new ArrayList<String>();
                    cmd1.add(c$l.H(""));
                    cmd1.add(c$l.H(""));
                    cmd1.add(c$l.H(""));
                    es.zensavia.transport.updater.util.b.a(cmd1);
                }

                logger.debug(c$l.H(""));

            } else {
                throw new IllegalStateException(describeOsClean(appendOsClean(new StringBuilder(c$l.H("")), SystemUtils.OS_NAME)));
            }

        } catch (ru.centerinform.a.d e) {
            if (e.a() == 6) {
                logger.warn(c$l.H(""));
                logger.debug(c$l.H(""));
            } else
                throw new IOException(e);
        }
    }

    public static void restartService() throws IOException {
        try {
            if (SystemUtils.IS_OS_WINDOWS) {
                ru.centerinform.a.a.d.a(new String[0]);
            } else if (SystemUtils.IS_OS_LINUX) {
            }
        } catch (ru.centerinform.a.d e) {
            throw new IOException(e);
        }
    }


    // Bootstrap for the encoded call sites below; bootstrapHandle() finds it by name.
    private static Object Jj(Object lookup, Object name, Object type, Object encoded) {
        MethodHandle handle;
        try {
            char[] keyChars = name instanceof String ? ((String) name).toCharArray() : (char[]) name;
            int[] key = new int[4];
            key[0] = keyChars[1] << 16 | keyChars[0];
            key[1] = keyChars[3] << 16 | keyChars[2];
            key[2] = keyChars[5] << 16 | keyChars[4];
            key[3] = keyChars[7] << 16 | keyChars[6];

            char[] decoded = encoded instanceof String ? ((String) encoded).toCharArray() : (char[]) encoded;
            int state0 = 0, state1 = 0, state2 = 0, state3 = 0;
            int length = decoded.length;
            for (int i = 0; i < length; i++) {
                if (i % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        state1 += state0 + ((state0 << 6) ^ (state0 >> 8)) + (key[round % 4] + round);
                        state0 += state1 + ((state1 << 6) ^ (state1 >> 8)) + (key[round % 4] + round);
                        state3 += state2 + ((state2 << 6) ^ (state2 >> 8)) + (key[round % 4] + round);
                        state2 += state3 + ((state3 << 6) ^ (state3 >> 8)) + (key[round % 4] + round);
                    }
                }
                switch (i % 8) {
                    case 0:
                        decoded[i] = (char) ((state0 >> 16) ^ decoded[i]);
                        break;
                    case 1:
                        decoded[i] = (char) (state1 ^ decoded[i]);
                        break;
                    case 2:
                        decoded[i] = (char) ((state2 >> 16) ^ decoded[i]);
                        break;
                    case 3:
                        decoded[i] = (char) (state3 ^ decoded[i]);
                        break;
                    case 4:
                        decoded[i] = (char) ((state0 >> 16) ^ decoded[i]);
                        break;
                    case 5:
                        decoded[i] = (char) (state1 ^ decoded[i]);
                        break;
                    case 6:
                        decoded[i] = (char) ((state2 >> 16) ^ decoded[i]);
                        break;
                    case 7:
                        decoded[i] = (char) (state3 ^ decoded[i]);
                        break;
                    default:
                        break;
                }
            }
            Class<?> owner = Class.forName(new String(decoded, 2, decoded[1]));
            MethodHandle found;
            switch (decoded[0]) {
                case '\u00b8':
                    found = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(decoded, decoded[1] + 3, decoded[decoded[1] + 2]), MethodType.fromMethodDescriptorString(new String(decoded, decoded[1] + decoded[decoded[1] + 2] + 3, decoded.length - (decoded[1] + decoded[decoded[1] + 2] + 3)), ServiceControl.class.getClassLoader()));
                    break;
                default:
                    found = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(decoded, decoded[1] + 3, decoded[decoded[1] + 2]), MethodType.fromMethodDescriptorString(new String(decoded, decoded[1] + decoded[decoded[1] + 2] + 3, decoded.length - (decoded[1] + decoded[decoded[1] + 2] + 3)), ServiceControl.class.getClassLoader()));
                    break;
            }
            handle = found.asType((MethodType) type);
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(handle);
    }

    private static String windowsPath(Object target) {
        if (ServiceControl.Linkage.cells.get(0x0) == null)
            try {
                ServiceControl.Linkage.keep(0x0, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "", ServiceControl.stringType(), ""), null);
            } catch (LinkageError e) {
                ServiceControl.Linkage.keep(0x0, null, e);
            }
        try {
            return (String) ((CallSite) ServiceControl.Linkage.cells.get(0x0).get()).getTarget().invokeExact(target);
        } catch (Throwable thr) {
            throw ServiceControl.Linkage.pass(thr);
        }
    }

    private static MethodHandle bootstrapHandle() {
        if (ServiceControl.Linkage.cells.get(0x1) == null)
            try {
                ServiceControl.Linkage.keep(0x1, MethodHandles.lookup().findStatic(ServiceControl.class, "", ServiceControl.bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                ServiceControl.Linkage.keep(0x1, null, ServiceControl.Linkage.failure(e));
            } catch (LinkageError e) {
                ServiceControl.Linkage.keep(0x1, null, e);
            }
        return (MethodHandle) ServiceControl.Linkage.cells.get(0x1).get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, Object.class);
    }

    private static String windowsPathArg(Object target) {
        if (ServiceControl.Linkage.cells.get(0x2) == null)
            try {
                ServiceControl.Linkage.keep(0x2, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "", ServiceControl.stringType(), ""), null);
            } catch (LinkageError e) {
                ServiceControl.Linkage.keep(0x2, null, e);
            }
        try {
            return (String) ((CallSite) ServiceControl.Linkage.cells.get(0x2).get()).getTarget().invokeExact(target);
        } catch (Throwable thr) {
            throw ServiceControl.Linkage.pass(thr);
        }
    }

    private static String describeOs(Object target) {
        if (ServiceControl.Linkage.cells.get(0x3) == null)
            try {
                ServiceControl.Linkage.keep(0x3, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "", ServiceControl.stringType(), ""), null);
            } catch (LinkageError e) {
                ServiceControl.Linkage.keep(0x3, null, e);
            }
        try {
            return (String) ((CallSite) ServiceControl.Linkage.cells.get(0x3).get()).getTarget().invokeExact(target);
        } catch (Throwable thr) {
            throw ServiceControl.Linkage.pass(thr);
        }
    }

    private static StringBuilder appendOs(Object target, Object argument) {
        if (ServiceControl.Linkage.cells.get(0x4) == null)
            try {
                ServiceControl.Linkage.keep(0x4, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "", ServiceControl.stringBuilderType(), ""), null);
            } catch (LinkageError e) {
                ServiceControl.Linkage.keep(0x4, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) ServiceControl.Linkage.cells.get(0x4).get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thr) {
            throw ServiceControl.Linkage.pass(thr);
        }
    }

    private static MethodType stringBuilderType() {
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }

    private static String linuxPath(Object target) {
        if (ServiceControl.Linkage.cells.get(0x5) == null)
            try {
                ServiceControl.Linkage.keep(0x5, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "", ServiceControl.stringType(), ""), null);
            } catch (LinkageError e) {
                ServiceControl.Linkage.keep(0x5, null, e);
            }
        try {
            return (String) ((CallSite) ServiceControl.Linkage.cells.get(0x5).get()).getTarget().invokeExact(target);
        } catch (Throwable thr) {
            throw ServiceControl.Linkage.pass(thr);
        }
    }

    private static String linuxPathArg(Object target) {
        if (ServiceControl.Linkage.cells.get(0x6) == null)
            try {
                ServiceControl.Linkage.keep(0x6, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "", ServiceControl.stringType(), ""), null);
            } catch (LinkageError e) {
                ServiceControl.Linkage.keep(0x6, null, e);
            }
        try {
            return (String) ((CallSite) ServiceControl.Linkage.cells.get(0x6).get()).getTarget().invokeExact(target);
        } catch (Throwable thr) {
            throw ServiceControl.Linkage.pass(thr);
        }
    }

    private static Process startProcess(Object target) {
        if (ServiceControl.Linkage.cells.get(0x7) == null)
            try {
                ServiceControl.Linkage.keep(0x7, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "", ServiceControl.processType(), ""), null);
            } catch (LinkageError e) {
                ServiceControl.Linkage.keep(0x7, null, e);
            }
        try {
            return (Process) ((CallSite) ServiceControl.Linkage.cells.get(0x7).get()).getTarget().invokeExact(target);
        } catch (Throwable thr) {
            throw ServiceControl.Linkage.pass(thr);
        }
    }

    private static MethodType processType() {
        return MethodType.methodType(Process.class, Object.class);
    }

    private static String describeOsService(Object target) {
        if (ServiceControl.Linkage.cells.get(0x8) == null)
            try {
                ServiceControl.Linkage.keep(0x8, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "", ServiceControl.stringType(), ""), null);
            } catch (LinkageError e) {
                ServiceControl.Linkage.keep(0x8, null, e);
            }
        try {
            return (String) ((CallSite) ServiceControl.Linkage.cells.get(0x8).get()).getTarget().invokeExact(target);
        } catch (Throwable thr) {
            throw ServiceControl.Linkage.pass(thr);
        }
    }

    private static StringBuilder appendOsService(Object target, Object argument) {
        if (ServiceControl.Linkage.cells.get(0x9) == null)
            try {
                ServiceControl.Linkage.keep(0x9, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "", ServiceControl.stringBuilderType(), ""), null);
            } catch (LinkageError e) {
                ServiceControl.Linkage.keep(0x9, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) ServiceControl.Linkage.cells.get(0x9).get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thr) {
            throw ServiceControl.Linkage.pass(thr);
        }
    }

    private static String describeOsBuild(Object target) {
        if (ServiceControl.Linkage.cells.get(0xa) == null)
            try {
                ServiceControl.Linkage.keep(0xa, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "", ServiceControl.stringType(), ""), null);
            } catch (LinkageError e) {
                ServiceControl.Linkage.keep(0xa, null, e);
            }
        try {
            return (String) ((CallSite) ServiceControl.Linkage.cells.get(0xa).get()).getTarget().invokeExact(target);
        } catch (Throwable thr) {
            throw ServiceControl.Linkage.pass(thr);
        }
    }

    private static StringBuilder appendOsBuild(Object target, Object argument) {
        if (ServiceControl.Linkage.cells.get(0xb) == null)
            try {
                ServiceControl.Linkage.keep(0xb, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "", ServiceControl.stringBuilderType(), ""), null);
            } catch (LinkageError e) {
                ServiceControl.Linkage.keep(0xb, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) ServiceControl.Linkage.cells.get(0xb).get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thr) {
            throw ServiceControl.Linkage.pass(thr);
        }
    }

    private static String describeOsClean(Object target) {
        if (ServiceControl.Linkage.cells.get(0xc) == null)
            try {
                ServiceControl.Linkage.keep(0xc, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "", ServiceControl.stringType(), ""), null);
            } catch (LinkageError e) {
                ServiceControl.Linkage.keep(0xc, null, e);
            }
        try {
            return (String) ((CallSite) ServiceControl.Linkage.cells.get(0xc).get()).getTarget().invokeExact(target);
        } catch (Throwable thr) {
            throw ServiceControl.Linkage.pass(thr);
        }
    }

    private static StringBuilder appendOsClean(Object target, Object argument) {
        if (ServiceControl.Linkage.cells.get(0xd) == null)
            try {
                ServiceControl.Linkage.keep(0xd, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "", ServiceControl.stringBuilderType(), ""), null);
            } catch (LinkageError e) {
                ServiceControl.Linkage.keep(0xd, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) ServiceControl.Linkage.cells.get(0xd).get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thr) {
            throw ServiceControl.Linkage.pass(thr);
        }
    }

    private final static class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            ServiceControl.Linkage.cells.compareAndSet(cell, null, new Linkage(value,
                    error));
            return ServiceControl.Linkage.cells.get(cell);
        }

        Object get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        static Object site(MethodHandle boot, Object... args) {
            try {
                Object var;
                if (!((var = boot.invokeWithArguments(args)) instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) var).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return var;
            } catch (Error e) {
                throw e;
            } catch (Throwable x) {
                throw new BootstrapMethodError(x);
            }
        }

        static Object constant(MethodHandle boot, Object... args) {
            try {
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable x) {
                throw new BootstrapMethodError(x);
            }
        }

        static LinkageError failure(ReflectiveOperationException x) {
            if (x.getCause() instanceof LinkageError)
                return (LinkageError) x.getCause();
            LinkageError le = new IncompatibleClassChangeError(x.getMessage());
            if (x instanceof IllegalAccessException)
                le = new IllegalAccessError(x.getMessage());
            if (x instanceof NoSuchMethodException)
                le = new NoSuchMethodError(x.getMessage());
            if (x instanceof NoSuchFieldException)
                le = new NoSuchFieldError(x.getMessage());
            le.initCause(x.getCause() == null ? x : x.getCause());
            return le;
        }

        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            throw (T) x;
        }
    }

}
