/*
 * Each public operation branches on the operating system reported by SystemUtils. On Windows it
 * either starts a process or calls a static entry point with an empty argument array. On Linux it
 * builds command lists and runs a second command when the first does not return 0. Four of the
 * five public operations throw IllegalStateException on any other OS. Library exceptions are
 * either logged and ignored for one specific code, or rewrapped as IOException. The private
 * helpers for paths, messages and process start do not call their targets directly: on first use
 * each runs the Jj bootstrap to decode a method reference, links it into a ConstantCallSite and
 * caches the result or the failure in a shared Linkage slot, which later calls reuse.
 */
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

        // Windows is tested before Linux; on any other OS no ProcessBuilder is created, and the
        // exception message is built from a prefix with SystemUtils.OS_NAME appended through
        // appendOs and describeOs.
        if (SystemUtils.IS_OS_WINDOWS) {
            File install4jMsi = new File(installBinDir, c$l.H(""));
            // SLF4J fills the placeholders of the first argument in order from the arguments after
            // it, so the format string's placeholders must line up with the four values that
            // follow.
            logger.debug(c$l.H(""), c$l.H(""), c$l.H(""), c$l.H(""), windowsPath(install4jMsi));

            // The Windows command is three fixed tokens followed by the string windowsPathArg
            // produces from the installer file; ProcessBuilder treats each element as one
            // argument.
            pb = new ProcessBuilder(c$l.H(""), c$l.H(""), c$l.H(""), windowsPathArg(install4jMsi));

        } else if (SystemUtils.IS_OS_LINUX) {
            File install4jDeb = new File(installBinDir, c$l.H(""));
            logger.debug(c$l.H(""), c$l.H(""), linuxPath(install4jDeb));

            // The Linux command is one fixed token followed by the string linuxPathArg produces
            // from the installer file.
            pb = new ProcessBuilder(c$l.H(""), linuxPathArg(install4jDeb));

        } else throw new IllegalStateException(describeOs(appendOs(new StringBuilder(c$l.H("")), SystemUtils.OS_NAME)));

        // Ejecuta el instalador
        logger.debug(c$l.H(""));
        // startProcess returns the started Process, but this method drops it and never waits for
        // it or reads its exit status, so the next debug line only means the start call returned;
        // any exception from the start, checked ones included, leaves this method unwrapped
        // through Linkage.pass.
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
            // On Linux this method does nothing; only the Windows branch can throw the library
            // exception handled below.
            if (SystemUtils.IS_OS_WINDOWS) {
                ru.centerinform.a.a.a.a(new String[0]);
            } else if (SystemUtils.IS_OS_LINUX) {
                // no-op
            } else throw new IllegalStateException(describeOsService(appendOsService(new StringBuilder(c$l.H("")), SystemUtils.OS_NAME)));
        } catch (ru.centerinform.a.d e) {
            // Exception code 8 is logged at info and the method returns normally; every other code
            // is rethrown as an IOException with the library exception as its cause.
            if (e.a() == 8) {
                logger.info(c$l.H(""));
            } else
                throw new IOException(e);
        }
    }

    public static void installService() throws IOException {
        try {
            if (SystemUtils.IS_OS_WINDOWS) {
                // Called with an empty argument array; its library exception is handled by the
                // code check at the end of the method.
                ru.centerinform.a.a.b.a(new String[0]);
            } else if (SystemUtils.IS_OS_LINUX) {

                logger.debug(c$l.H(""), c$l.H(""), c$l.H(""));
                // The first attempt is a two-token command list.
                List<String> cmd0 = new ArrayList<String>();
                cmd0.add(c$l.H(""));
                cmd0.add(c$l.H(""));
                logger.debug(c$l.H(""));
                // Starting at -1 means an IOException from the first run, which is only logged,
                // still counts as a non-zero result and leads to the second command.
                int exitCode0 = -1;
                try {
                    exitCode0 = es.zensavia.transport.updater.util.b.a(cmd0);
                } catch (IOException e) {
                    logger.debug(c$l.H(""), cmd0, e);
                }
                // Any result other than 0 triggers a three-token second command; unlike the first
                // run, an IOException here is not caught and leaves the method as declared.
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
            // Code 5 is logged as a warning and the method returns normally; every other code is
            // rethrown as an IOException wrapping the library exception.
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
                // Same two-step pattern as installService: a two-token command, then a three-token
                // command if the first result is non-zero or the first run threw IOException,
                // which leaves the result at -1.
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
                // The second run's IOException propagates to the caller, while the first run's was
                // only logged.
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
            // Code 6 is logged as a warning and swallowed; any other code is rethrown as
            // IOException with the library exception as cause.
            if (e.a() == 6) {
                logger.warn(c$l.H(""));
                logger.debug(c$l.H(""));
            } else
                throw new IOException(e);
        }
    }

    public static void restartService() throws IOException {
        // Only Windows acts here: on Linux and on any other OS the method returns without action
        // and without IllegalStateException, and no exception code is exempt from rewrapping.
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
            // The key comes from the call site name: chars 0 to 7 are packed in pairs into four
            // ints, the higher-index char in the top 16 bits, so chars 'a','b' give 0x00620061. A
            // name under 8 chars throws ArrayIndexOutOfBoundsException and fails the bootstrap,
            // and changing any of the first 8 chars of a helper's name changes its key and breaks
            // decoding of its fixed text.
            char[] keyChars = name instanceof String ? ((String) name).toCharArray() : (char[]) name;
            int[] key = new int[4];
            key[0] = keyChars[1] << 16 | keyChars[0];
            key[1] = keyChars[3] << 16 | keyChars[2];
            key[2] = keyChars[5] << 16 | keyChars[4];
            key[3] = keyChars[7] << 16 | keyChars[6];

            // A String argument is copied by toCharArray before decoding in place; a char[]
            // argument would itself be overwritten.
            char[] decoded = encoded instanceof String ? ((String) encoded).toCharArray() : (char[]) encoded;
            // The four states start at zero and are never reset, so each 8-char block's keystream
            // depends on every round run for earlier blocks.
            int state0 = 0, state1 = 0, state2 = 0, state3 = 0;
            int length = decoded.length;
            for (int i = 0; i < length; i++) {
                // At the start of every 8-char block, 48 rounds (0 through 47) stir the states,
                // adding key[round % 4] + round each time, so each key word is mixed in 12 times
                // per block.
                if (i % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        state1 += state0 + ((state0 << 6) ^ (state0 >> 8)) + (key[round % 4] + round);
                        state0 += state1 + ((state1 << 6) ^ (state1 >> 8)) + (key[round % 4] + round);
                        state3 += state2 + ((state2 << 6) ^ (state2 >> 8)) + (key[round % 4] + round);
                        state2 += state3 + ((state3 << 6) ^ (state3 >> 8)) + (key[round % 4] + round);
                    }
                }
                // Positions 0 and 4 of a block use the top half of state0, 1 and 5 the low 16 bits
                // of state1, 2 and 6 the top half of state2, 3 and 7 the low 16 bits of state3;
                // the char cast keeps only 16 bits of each XOR, and the default case is
                // unreachable because i is never negative.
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
            // Decoded layout: char 0 selects the lookup kind, char 1 holds the owner class name
            // length n, and that name occupies chars 2 through n+1.
            Class<?> owner = Class.forName(new String(decoded, 2, decoded[1]));
            MethodHandle found;
            // Char n+2 holds the method name length m, the name starts at n+3, and everything from
            // n+m+3 on is a method descriptor; for n=16 and m=5 the name covers chars 19 to 23 and
            // the descriptor starts at 24. A char 0 of 0xB8 selects findStatic and any other value
            // findVirtual.
            switch (decoded[0]) {
                case '\u00b8':
                    found = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(decoded, decoded[1] + 3, decoded[decoded[1] + 2]), MethodType.fromMethodDescriptorString(new String(decoded, decoded[1] + decoded[decoded[1] + 2] + 3, decoded.length - (decoded[1] + decoded[decoded[1] + 2] + 3)), ServiceControl.class.getClassLoader()));
                    break;
                default:
                    found = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(decoded, decoded[1] + 3, decoded[decoded[1] + 2]), MethodType.fromMethodDescriptorString(new String(decoded, decoded[1] + decoded[decoded[1] + 2] + 3, decoded.length - (decoded[1] + decoded[decoded[1] + 2] + 3)), ServiceControl.class.getClassLoader()));
                    break;
            }
            // asType adapts the found handle to the requested type, such as (Object)String, so the
            // caller's invokeExact with one Object argument matches the target exactly.
            handle = found.asType((MethodType) type);
        } catch (Exception e) {
            // Any failure in key building, parsing, class loading, lookup or adaptation becomes
            // this BootstrapMethodError, which Linkage.site rethrows unchanged because it is an
            // Error.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite's target cannot change, so the cached slot stays valid for the life
        // of the class.
        return new ConstantCallSite(handle);
    }

    private static String windowsPath(Object target) {
        // Slot 0 is filled on the first call with either the linked CallSite or the LinkageError;
        // a cached error is thrown again by get() on this and every later call, so linking is
        // never retried.
        if (ServiceControl.Linkage.cells.get(0x0) == null)
            try {
                // The name argument doubles as the decoding key, and stringType() must match both
                // the invokeExact signature below and the type check in Linkage.site.
                ServiceControl.Linkage.keep(0x0, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "windowsPath", ServiceControl.stringType(), "\u8e5b\u9b90\u8e87\u9bfd\u8e9b\u9bfd\u8ec3\u9bf5\ue7ab\u5dee\ue782\u5da9\ue7a8\u5da5\ue7cb\u5da7\ud554\u0d56\ud570\u0d40\ud542\u0d4d\ud55d\u0d57\u11e1\u7d82\u11c5\u7d86\u11e1\u7d8f\u11bd\u7dce\u2597\uf3c5\u25ba\uf3d9\u25ba\uf380\u25b7\uf3ce\uc961\u3cc7\uc920\u3cf3\uc97b\u3cd2\uc966\u3cce\u9c23\ub059"), null);
            } catch (LinkageError e) {
                ServiceControl.Linkage.keep(0x0, null, e);
            }
        try {
            // invokeExact needs the call's static type, Object in and String out, to equal the
            // target type exactly; changing the cast or the parameter type would throw
            // WrongMethodTypeException.
            return (String) ((CallSite) ServiceControl.Linkage.cells.get(0x0).get()).getTarget().invokeExact(target);
        } catch (Throwable thr) {
            // pass rethrows whatever the target threw, checked or not, without wrapping; the throw
            // keyword only tells the compiler the path ends here.
            throw ServiceControl.Linkage.pass(thr);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds a handle to Jj found by name and bootstrapType(); renaming Jj or changing
        // its four Object parameters caches a NoSuchMethodError here, which each helper then
        // caches in its own slot when its link attempt fails.
        if (ServiceControl.Linkage.cells.get(0x1) == null)
            try {
                ServiceControl.Linkage.keep(0x1, MethodHandles.lookup().findStatic(ServiceControl.class, "Jj", ServiceControl.bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                ServiceControl.Linkage.keep(0x1, null, ServiceControl.Linkage.failure(e));
            } catch (LinkageError e) {
                ServiceControl.Linkage.keep(0x1, null, e);
            }
        return (MethodHandle) ServiceControl.Linkage.cells.get(0x1).get();
    }

    private static MethodType bootstrapType() {
        // The four Object parameters match the order Linkage.site passes them: lookup, name, type
        // and encoded text.
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    private static MethodType stringType() {
        // Call type for the single-argument String helpers: one Object in, String out.
        return MethodType.methodType(String.class, Object.class);
    }

    private static String windowsPathArg(Object target) {
        // Only the first 8 name chars form the key, and this name shares them and the encoded text
        // with windowsPath, so both decode to the same reference while caching it in separate
        // slots 0 and 2.
        if (ServiceControl.Linkage.cells.get(0x2) == null)
            try {
                ServiceControl.Linkage.keep(0x2, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "windowsPathArg", ServiceControl.stringType(), "\u8e5b\u9b90\u8e87\u9bfd\u8e9b\u9bfd\u8ec3\u9bf5\ue7ab\u5dee\ue782\u5da9\ue7a8\u5da5\ue7cb\u5da7\ud554\u0d56\ud570\u0d40\ud542\u0d4d\ud55d\u0d57\u11e1\u7d82\u11c5\u7d86\u11e1\u7d8f\u11bd\u7dce\u2597\uf3c5\u25ba\uf3d9\u25ba\uf380\u25b7\uf3ce\uc961\u3cc7\uc920\u3cf3\uc97b\u3cd2\uc966\u3cce\u9c23\ub059"), null);
            } catch (LinkageError e) {
                ServiceControl.Linkage.keep(0x2, null, e);
            }
        try {
            return (String) ((CallSite) ServiceControl.Linkage.cells.get(0x2).get()).getTarget().invokeExact(target);
        } catch (Throwable thr) {
            throw ServiceControl.Linkage.pass(thr);
        }
    }

    /**
     * describeOs, describeOsService, describeOsBuild and describeOsClean share the key from their
     * common first 8 chars and identical encoded text, so one target is linked into slots 3, 8,
     * 0xa and 0xc.
     */
    private static String describeOs(Object target) {
        if (ServiceControl.Linkage.cells.get(0x3) == null)
            try {
                ServiceControl.Linkage.keep(0x3, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "describeOs", ServiceControl.stringType(), "\uaf8c\ucdb3\uaf50\ucdc5\uaf4c\ucdc5\uaf14\ucdc8\ud299\u0b1d\ud29f\u0b5d\ud2ab\u0b07\ud28a\u0b1a\ua488\udb9e\ua4a4\udb8c\ua48f\udb95\ua482\udb9c\u3abe\u7996\u3ab8\u79f1\u3a9f\u79ea\u3abe\u79f7\u6f60\u2cd2\u6f26\u2c9c\u6f42\u2cdf\u6f6f\u2cc3\u5041\u02a8\u504c\u02e6\u504e\u02e0\u500f\u02d4\u5b55\u1498\u5b48\u1484\u5b46\u14d1"), null);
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
        // Two-argument helper using stringBuilderType(); the appendOs variants likewise share key
        // and encoded text, filling slots 4, 9, 0xb and 0xd.
        if (ServiceControl.Linkage.cells.get(0x4) == null)
            try {
                ServiceControl.Linkage.keep(0x4, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "appendOs", ServiceControl.stringBuilderType(), "\u9a6b\u2d83\u9ab7\u2df5\u9aab\u2df5\u9af3\u2df8\u29f0\ua737\u29f6\ua777\u29c2\ua72d\u29e3\ua730\ub0a4\u5879\ub088\u586b\ub0a3\u5872\ub0ae\u587b\u50e1\ued65\u50f2\ued13\u50e3\ued06\u50fd\ued07\u6583\u4d26\u65c1\u4d0b\u65dd\u4d0b\u6584\u4d06\ua9eb\ue628\ua9ed\ue669\ua9d9\ue632\ua9f8\ue62f\u0e6a\ubbdd\u0e3f\ubb93\u0e48\ubbd0\u0e65\ubbcc\u61d0\u5ffd\u61dd\u5fb3\u61df\u5fb5\u619e\u5f81\u3c86\udfad\u3c9b\udfb1\u3c95\udf9d\u3c87\udfb6\u3739\u8976\u3730\u8960\u376e"), null);
            } catch (LinkageError e) {
                ServiceControl.Linkage.keep(0x4, null, e);
            }
        try {
            // The returned StringBuilder goes straight to a describe helper, whose String becomes
            // the IllegalStateException message.
            return (StringBuilder) ((CallSite) ServiceControl.Linkage.cells.get(0x4).get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thr) {
            throw ServiceControl.Linkage.pass(thr);
        }
    }

    private static MethodType stringBuilderType() {
        // Call type for the two-argument helpers: two Objects in, StringBuilder out.
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }

    private static String linuxPath(Object target) {
        // linuxPath and linuxPathArg share their first 8 chars and encoded text, so they resolve
        // one target into slots 5 and 6.
        if (ServiceControl.Linkage.cells.get(0x5) == null)
            try {
                ServiceControl.Linkage.keep(0x5, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "linuxPath", ServiceControl.stringType(), "\u8f6e\u8b94\u8fb2\u8bf9\u8fae\u8bf9\u8ff6\u8bf1\ufa3b\u7fd5\ufa12\u7f92\ufa38\u7f9e\ufa5b\u7f9c\uf627\u97ed\uf603\u97fb\uf631\u97f6\uf62e\u97ec\ua2cd\u56a3\ua2e9\u56a7\ua2cd\u56ae\ua291\u56ef\u2378\u1abb\u2355\u1aa7\u2355\u1afe\u2358\u1ab0\u021c\uc60d\u025d\uc639\u0206\uc618\u021b\uc604\ue93a\uc228"), null);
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
                ServiceControl.Linkage.keep(0x6, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "linuxPathArg", ServiceControl.stringType(), "\u8f6e\u8b94\u8fb2\u8bf9\u8fae\u8bf9\u8ff6\u8bf1\ufa3b\u7fd5\ufa12\u7f92\ufa38\u7f9e\ufa5b\u7f9c\uf627\u97ed\uf603\u97fb\uf631\u97f6\uf62e\u97ec\ua2cd\u56a3\ua2e9\u56a7\ua2cd\u56ae\ua291\u56ef\u2378\u1abb\u2355\u1aa7\u2355\u1afe\u2358\u1ab0\u021c\uc60d\u025d\uc639\u0206\uc618\u021b\uc604\ue93a\uc228"), null);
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
        // Slot 7 uses processType(); any exception the linked target throws, checked ones
        // included, reaches launchInstaller through pass, although that method declares none.
        if (ServiceControl.Linkage.cells.get(0x7) == null)
            try {
                ServiceControl.Linkage.keep(0x7, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "startProcess", ServiceControl.processType(), "\u0f0c\u7514\u0fd0\u756d\u0fcc\u756d\u0f94\u7560\ude26\u63da\ude20\u639a\ude17\u63c6\ude28\u63d7\u1a7e\ue396\u1a68\ue3a7\u1a6e\ue38c\u1a77\ue381\uc27f\u7381\uc21f\u7380\uc26e\u7392\uc268\u7387\u0abf\u7114\u0adb\u7157\u0af6\u714b\u0af6\u7112\u3e63\uf0ce\u3e61\uf0c8\u3e20\uf0ff\u3e7d\uf0c0\uf628\ucae9\uf638\ucaff\uf670"), null);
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
        // Call type for startProcess: one Object in, Process out.
        return MethodType.methodType(Process.class, Object.class);
    }

    private static String describeOsService(Object target) {
        // Used only by startService's unsupported-OS branch; its slot 8 is filled on first use
        // just like slot 3.
        if (ServiceControl.Linkage.cells.get(0x8) == null)
            try {
                ServiceControl.Linkage.keep(0x8, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "describeOsService", ServiceControl.stringType(), "\uaf8c\ucdb3\uaf50\ucdc5\uaf4c\ucdc5\uaf14\ucdc8\ud299\u0b1d\ud29f\u0b5d\ud2ab\u0b07\ud28a\u0b1a\ua488\udb9e\ua4a4\udb8c\ua48f\udb95\ua482\udb9c\u3abe\u7996\u3ab8\u79f1\u3a9f\u79ea\u3abe\u79f7\u6f60\u2cd2\u6f26\u2c9c\u6f42\u2cdf\u6f6f\u2cc3\u5041\u02a8\u504c\u02e6\u504e\u02e0\u500f\u02d4\u5b55\u1498\u5b48\u1484\u5b46\u14d1"), null);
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
        // Builds startService's unsupported-OS message text; slot 9, same target as slot 4.
        if (ServiceControl.Linkage.cells.get(0x9) == null)
            try {
                ServiceControl.Linkage.keep(0x9, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "appendOsService", ServiceControl.stringBuilderType(), "\u9a6b\u2d83\u9ab7\u2df5\u9aab\u2df5\u9af3\u2df8\u29f0\ua737\u29f6\ua777\u29c2\ua72d\u29e3\ua730\ub0a4\u5879\ub088\u586b\ub0a3\u5872\ub0ae\u587b\u50e1\ued65\u50f2\ued13\u50e3\ued06\u50fd\ued07\u6583\u4d26\u65c1\u4d0b\u65dd\u4d0b\u6584\u4d06\ua9eb\ue628\ua9ed\ue669\ua9d9\ue632\ua9f8\ue62f\u0e6a\ubbdd\u0e3f\ubb93\u0e48\ubbd0\u0e65\ubbcc\u61d0\u5ffd\u61dd\u5fb3\u61df\u5fb5\u619e\u5f81\u3c86\udfad\u3c9b\udfb1\u3c95\udf9d\u3c87\udfb6\u3739\u8976\u3730\u8960\u376e"), null);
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
        // Used only when installService runs on an unsupported OS; slot 0xa.
        if (ServiceControl.Linkage.cells.get(0xa) == null)
            try {
                ServiceControl.Linkage.keep(0xa, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "describeOsBuild", ServiceControl.stringType(), "\uaf8c\ucdb3\uaf50\ucdc5\uaf4c\ucdc5\uaf14\ucdc8\ud299\u0b1d\ud29f\u0b5d\ud2ab\u0b07\ud28a\u0b1a\ua488\udb9e\ua4a4\udb8c\ua48f\udb95\ua482\udb9c\u3abe\u7996\u3ab8\u79f1\u3a9f\u79ea\u3abe\u79f7\u6f60\u2cd2\u6f26\u2c9c\u6f42\u2cdf\u6f6f\u2cc3\u5041\u02a8\u504c\u02e6\u504e\u02e0\u500f\u02d4\u5b55\u1498\u5b48\u1484\u5b46\u14d1"), null);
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
        // Appends the OS name for installService's message; slot 0xb.
        if (ServiceControl.Linkage.cells.get(0xb) == null)
            try {
                ServiceControl.Linkage.keep(0xb, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "appendOsBuild", ServiceControl.stringBuilderType(), "\u9a6b\u2d83\u9ab7\u2df5\u9aab\u2df5\u9af3\u2df8\u29f0\ua737\u29f6\ua777\u29c2\ua72d\u29e3\ua730\ub0a4\u5879\ub088\u586b\ub0a3\u5872\ub0ae\u587b\u50e1\ued65\u50f2\ued13\u50e3\ued06\u50fd\ued07\u6583\u4d26\u65c1\u4d0b\u65dd\u4d0b\u6584\u4d06\ua9eb\ue628\ua9ed\ue669\ua9d9\ue632\ua9f8\ue62f\u0e6a\ubbdd\u0e3f\ubb93\u0e48\ubbd0\u0e65\ubbcc\u61d0\u5ffd\u61dd\u5fb3\u61df\u5fb5\u619e\u5f81\u3c86\udfad\u3c9b\udfb1\u3c95\udf9d\u3c87\udfb6\u3739\u8976\u3730\u8960\u376e"), null);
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
        // Used only by removeService's unsupported-OS branch; slot 0xc.
        if (ServiceControl.Linkage.cells.get(0xc) == null)
            try {
                ServiceControl.Linkage.keep(0xc, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "describeOsClean", ServiceControl.stringType(), "\uaf8c\ucdb3\uaf50\ucdc5\uaf4c\ucdc5\uaf14\ucdc8\ud299\u0b1d\ud29f\u0b5d\ud2ab\u0b07\ud28a\u0b1a\ua488\udb9e\ua4a4\udb8c\ua48f\udb95\ua482\udb9c\u3abe\u7996\u3ab8\u79f1\u3a9f\u79ea\u3abe\u79f7\u6f60\u2cd2\u6f26\u2c9c\u6f42\u2cdf\u6f6f\u2cc3\u5041\u02a8\u504c\u02e6\u504e\u02e0\u500f\u02d4\u5b55\u1498\u5b48\u1484\u5b46\u14d1"), null);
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
        // Appends the OS name for removeService's message; slot 0xd, the last of the fourteen.
        if (ServiceControl.Linkage.cells.get(0xd) == null)
            try {
                ServiceControl.Linkage.keep(0xd, ServiceControl.Linkage.site(ServiceControl.bootstrapHandle(), MethodHandles.lookup(), "appendOsClean", ServiceControl.stringBuilderType(), "\u9a6b\u2d83\u9ab7\u2df5\u9aab\u2df5\u9af3\u2df8\u29f0\ua737\u29f6\ua777\u29c2\ua72d\u29e3\ua730\ub0a4\u5879\ub088\u586b\ub0a3\u5872\ub0ae\u587b\u50e1\ued65\u50f2\ued13\u50e3\ued06\u50fd\ued07\u6583\u4d26\u65c1\u4d0b\u65dd\u4d0b\u6584\u4d06\ua9eb\ue628\ua9ed\ue669\ua9d9\ue632\ua9f8\ue62f\u0e6a\ubbdd\u0e3f\ubb93\u0e48\ubbd0\u0e65\ubbcc\u61d0\u5ffd\u61dd\u5fb3\u61df\u5fb5\u619e\u5f81\u3c86\udfad\u3c9b\udfb1\u3c95\udf9d\u3c87\udfb6\u3739\u8976\u3730\u8960\u376e"), null);
            } catch (LinkageError e) {
                ServiceControl.Linkage.keep(0xd, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) ServiceControl.Linkage.cells.get(0xd).get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thr) {
            throw ServiceControl.Linkage.pass(thr);
        }
    }

    /**
     * One immutable link outcome: every shown call to keep passes either a value with a null error
     * or a null value with an error.
     */
    private final static class Linkage {
        /**
         * Fourteen slots, one for each helper index 0x0 to 0xd; a slot stays null until keep
         * stores the first outcome, and compareAndSet keeps that first one when threads race.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Returns the slot's stored entry rather than the new one, so a thread that lost the race
         * uses the winner's value or error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            ServiceControl.Linkage.cells.compareAndSet(cell, null, new Linkage(value,
                    error));
            return ServiceControl.Linkage.cells.get(cell);
        }

        /**
         * A stored error is thrown again on every access, so a failed link makes its helper fail
         * the same way on every call.
         */
        Object get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type, encoded) and accepts only a CallSite whose
         * target type equals args[2]; Errors pass through unchanged, and any other throwable
         * becomes a BootstrapMethodError with it as cause.
         */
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
                // Requires a bootstrap with at least two parameters whose first is
                // MethodHandles.Lookup, then runs it and passes the result through an identity
                // handle for the class in args[2], whose invoke adapts the value to that type.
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
            // A LinkageError cause is returned as it is; otherwise IllegalAccessException maps to
            // IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException
            // to NoSuchFieldError, and any other type to IncompatibleClassChangeError, with the
            // original cause, or x itself when there is none, attached.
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
            // Erasure makes the cast to T unchecked, so a checked exception leaves without being
            // declared; the RuntimeException return type lets callers write throw pass(x) so the
            // compiler sees the path end.
            throw (T) x;
        }
    }

}
