/*
 * Installs an update entry: after a precondition check it calls the download stub, requires the
 * entry's File from t() to hold exactly one child, reads a version from a file inside that child,
 * stores it on the entry and hands the entry to the value from pendingUpdate. If a report
 * directory is given it builds a URL and fetches it, and if a temp directory is given it writes a
 * stringified form of the entry there. The static helpers below are lazy stubs: on first use each
 * asks the bootstrap method jY, through Linkage.bind, to turn a character string into an owner
 * class, method name and descriptor, and keeps the resulting call site. Each stub owns one slot of
 * Linkage.cells; the first stored result wins and a stored linkage error is rethrown on every
 * later call. Slot 1 holds the bootstrap handle, which every other slot needs before it can link.
 */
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

/**
 * The shown implementation of a returns true on success; every failure it handles leaves by
 * throwing.
 */
public class Installer implements es.zensavia.transport.updater.g {

    private static final Logger LOG = LoggerFactory.getLogger(Installer.class);

    /**
     * Runs the install in a fixed order: check, download, directory lookups, single-child check,
     * version, config hand-off, optional report fetch, optional temp file write.
     */
    @Override
    public final boolean a(final es.zensavia.transport.updater.a.a entry) {
        try {
            // A false result becomes an IOException, which the catch at the end wraps in i
            // together with this installer.
            if (!es.zensavia.transport.a.b.a().c()) {
                throw new IOException(a$j.A(""));
            }
            // The ResourceUpdater built from the entry is only passed to stubs, so what download
            // and the two directory lookups do depends on the methods their call sites resolve to.
            final ResourceUpdater state = new ResourceUpdater(entry);
            download(state);
            final File srcdir = entry.t();
            final File tempdir = getTempDir(state);
            final File reportdir = getReportDir(state);
            // The stub is typed to return Object; the cast to File[] is where a target with
            // another return type would fail.
            final File[] children = (File[]) listFiles(srcdir);
            // Zero or several children are both rejected; before throwing, the temp directory is
            // deleted so no partial state stays behind.
            if (children.length != 1) {
                LOG.debug(a$j.A(""), boxCount(children.length));
                LOG.debug(a$j.A(""), tempdir);
                FileUtils.deleteDirectory(tempdir);
                throw new es.zensavia.transport.updater.i(this, a$j.A(""));
            }
            // With exactly one child, children[0] is taken as the install directory for the
            // version lookup.
            final File install = children[0];
            // The file inside the install directory is read whole as UTF-8, and its text is passed
            // through readContent before use.
            final String version = readContent(FileUtils.readFileToString(new File(install, a$j.A("")), StandardCharsets.UTF_8));
            LOG.info(a$j.A(""), version);
            // h receives the version before the entry is passed to setConfig, so the entry already
            // holds it at the hand-off.
            entry.h(version);
            setConfig(pendingUpdate(), entry);
            // Only the nullness of reportdir is used here; the report is fetched but never written
            // into it.
            if (reportdir != null) {
                final String applicationName = entry.o();
                final String baseUrl = entry.z();
                final String minorVersion = entry.B();
                final String majorVersion = entry.A();
                // The URL is a fresh StringBuilder with baseUrl appended, then the path built by
                // util.e.a from the array in the order major, minor, application name, then
                // converted to a String.
                final String reportUrl = toUrlString(appendPath(appendBase(new StringBuilder(), baseUrl),
                        es.zensavia.transport.updater.util.e.a(a$j.A(""), new String[]{majorVersion, minorVersion, applicationName})));
                LOG.debug(a$j.A(""), reportUrl);
                // The fetch sits in its own try so that a bad URL or a network error is only
                // logged with the URL and the install still returns true.
                try {
                    // IOUtils.toString(URL, String) opens the URL and reads the whole response
                    // with the named charset; the body is only logged at debug level.
                    final String primaryReport = IOUtils.toString(new URL(reportUrl), a$j.A(""));
                    LOG.debug(primaryReport);
                } catch (final Exception ex) {
                    LOG.error(a$j.A(""), reportUrl, ex);
                }
            }
            // Skipped when tempdir is null; otherwise the result of stringify on entry.r() is
            // written as UTF-8 to a file inside it.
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
        // The loop runs its body once: attempted is set first, so a caught exception makes
        // continue end the loop and reach the BootstrapMethodError below.
        boolean attempted = false;
        while (!attempted) {
            MethodHandle target;
            try {
                attempted = true;
                int stateA = 0;
                int stateB = 0;
                int stateC = 0;
                int stateD = 0;
                // Four 32-bit key words come from the first eight chars of keyData, two per word
                // with the higher-indexed char in the top 16 bits; for chars 0x61 and 0x62 the
                // word is 0x00620061.
                final int[] key = new int[4];
                char[] keyChars;
                try {
                    // A String argument makes this cast throw ClassCastException and takes the
                    // toCharArray path; fewer than eight chars throws
                    // ArrayIndexOutOfBoundsException, which the outer catch turns into the final
                    // error.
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
                    // A char[] argument is decoded in place and so changed for the caller, while a
                    // String is first copied by toCharArray.
                    chars = (char[]) data;
                } catch (Exception ex) {
                    chars = ((String) data).toCharArray();
                }
                final int length = chars.length;
                // The data is decoded in blocks of eight chars; the four state words are never
                // reset, so each block XORs with new key stream.
                for (int index = 0; index < length; index++) {
                    if (index % 8 == 0) {
                        // Before each block, 48 mixing rounds update all four state words from
                        // each other and from key[round % 4] plus the round number, with int
                        // overflow wrapping.
                        for (int round = 0; round <= 47; round++) {
                            stateB += stateA + (stateA << 6 ^ stateA >> 8) + (key[round % 4] + round);
                            stateA += stateB + (stateB << 6 ^ stateB >> 8) + (key[round % 4] + round);
                            stateD += stateC + (stateC << 6 ^ stateC >> 8) + (key[round % 4] + round);
                            stateC += stateD + (stateD << 6 ^ stateD >> 8) + (key[round % 4] + round);
                        }
                    }
                    // Positions 0 and 4 use the high 16 bits of stateA, 1 and 5 the low 16 bits of
                    // stateB, 2 and 6 the high bits of stateC, 3 and 7 the low bits of stateD; the
                    // char cast drops the rest. index is never negative, so default is never
                    // reached.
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
                // Decoded layout: chars[0] is the call kind, chars[1] is the owner name length n
                // and the owner name fills chars 2 to n+1; forName uses the class loader of this
                // class.
                final Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
                // chars[n+2] holds the method name length m and the name starts at n+3; with n = 5
                // and m = 3 the name is chars 8 to 10.
                final String name = new String(chars, chars[1] + 3, chars[chars[1] + 2]);
                // The descriptor is everything after the name, from n+m+3 to the end; in the
                // example above it starts at index 11.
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
                    // Any kind other than 0xb8 resolves a virtual method, so its receiver becomes
                    // the first parameter of the handle.
                    default: {
                        resolved = ((MethodHandles.Lookup) lookup).findVirtual(owner, name,
                                MethodType.fromMethodDescriptorString(descriptor, Installer.class.getClassLoader()));
                        break;
                    }
                }
                // asType adapts the resolved handle to the requested type, such as casting Object
                // arguments to the declared parameter types, so invokeExact in the stubs matches.
                target = resolved.asType((MethodType) type);
            } catch (Exception ex) {
                continue;
            }
            return new ConstantCallSite(target);
        }
        throw new BootstrapMethodError();
    }

    /**
     * Slot 0 holds the call site for download; the argument is declared Object so invokeExact
     * matches the (Object)void type used to link it.
     */
    private static void download(final Object value) {
        // A non-null cell means linking was already tried, and its result, a call site or an
        // error, is reused without retrying.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.store(0, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "download", voidObjectType(), "\u436b\u6fac\u43b8\u6ff0\u43f3\u6ff9\u43b8\u6fed\u730b\u12a1\u730e\u12a9\u7319\u12ee\u730c\u12b2\ufc8f\ucebe\ufc9d\ucea0\ufc81\ucea2\ufc9a\ucefe\uca99\u6cb2\uca88\u6ca3\uca98\u6ca7\uca9e\u6cec\uc5ea\u439f\uc5db\u43d4\uc5fa\u43de\uc5fc\u43c3\ue1cc\u8052\ue1fa\u8047\ue1cb\u8056\ue1db\u8052\u5495\u8e03\u5492\u8e75\u5483\u8e64\u5493\u8e60\u938b\u36f3\u93f5"), null);
            } catch (LinkageError error) {
                // A LinkageError raised by bind, including a BootstrapMethodError, is stored so
                // every later call rethrows it through get.
                linked = Linkage.store(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            // rethrow throws the target's Throwable unchanged, including checked exceptions this
            // method does not declare.
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 1 caches the handle to jY that every other stub passes to bind; its type must equal
     * bootstrapType or findStatic fails.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.store(1, MethodHandles.lookup().findStatic(Installer.class, "jY", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // The reflective failure is turned into the matching LinkageError so it can be
                // cached and rethrown like the errors from bind.
                linked = Linkage.store(1, null, Linkage.toError(error));
            } catch (LinkageError error) {
                linked = Linkage.store(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The bootstrap type takes four Object parameters and returns Object, matching jY's signature
     * exactly.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Type for stubs that take one Object and return nothing; bind compares it with the type of
     * the linked target.
     */
    private static MethodType voidObjectType() {
        final Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 2; the target is called with one Object argument and its result is cast to File, which
     * may be null.
     */
    private static File getTempDir(final Object value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.store(2, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "getTempDir", fileObjectType(), "\u4d98\u47f8\u4d4b\u47a4\u4d00\u47ad\u4d4b\u47b9\u8d0f\u4337\u8d0a\u433f\u8d1d\u4378\u8d08\u4324\u75de\u9b65\u75cc\u9b7b\u75d0\u9b79\u75cb\u9b25\uceb0\uaa9f\ucea1\uaa8e\uceb1\uaa8a\uceb7\uaac1\u3d01\ud8c8\u3d30\ud883\u3d11\ud889\u3d17\ud894\u845b\u45a6\u846d\u45b3\u845c\u45a2\u844c\u45a6\u1de3\u7655\u1df6\u763a\u1de5\u760b\u1df4\u7632\u9045\u7ed7\u905c\u7ee1\u901d\u7eba\u9079\u7ef9\u9188\u7dff\u9188\u7da6\u9180\u7de6\u91c6\u7dcf\ucec5\u5fd1\ucec9\u5f86"), null);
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

    /**
     * Slot 3; same shape as getTempDir, reusing fileObjectType for the (Object)File check in bind.
     */
    private static File getReportDir(final Object value) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.store(3, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "getReportDir", fileObjectType(), "\u4a50\ud8d1\u4a83\ud88d\u4ac8\ud884\u4a83\ud890\u8cf3\u6608\u8cf6\u6600\u8ce1\u6647\u8cf4\u661b\u9eed\u9703\u9eff\u971d\u9ee3\u971f\u9ef8\u9743\u717b\u2acc\u716a\u2add\u717a\u2ad9\u717c\u2a92\u4722\ud61b\u4713\ud650\u4732\ud65a\u4734\ud647\ue022\u3b8d\ue014\u3b98\ue025\u3b89\ue035\u3b8d\ubb8e\ue927\ubb9b\ue94c\ubb88\ue96c\ubb84\ue940\u45ac\u20f0\u45b6\u20ea\u45b8\u20c0\u45b6\u20f6\ua55e\ue40a\ua53a\ue449\ua517\ue455\ua517\ue40c\u5395\u78b3\u53d3\u789a\u5395\u78b0\u5399\u78e7"), null);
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

    /**
     * Slot 4; typed to return Object, so the caller does the cast to File[].
     */
    private static Object listFiles(final Object value) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.store(4, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "listFiles", listFilesType(), "\u42ad\u0e44\u4271\u0e29\u426d\u0e29\u4235\u0e21\u6920\u5ce3\u6909\u5ca4\u6923\u5ca8\u6946\u5ca1\ub9f5\u598d\ub9e8\u59b8\ub9f5\u5992\ub9f9\u598d\ud76d\ub522\ud71e\ub547\ud72f\ub56a\ud733\ub56a\u209b\uea70\u20db\uea36\u20f2\uea70\u20d8\uea7c\ub7a2"), null);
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

    /**
     * Slot 5; the parameter is a primitive int, so the linked type is (int)Integer and the call
     * passes the count unboxed.
     */
    private static Integer boxCount(final int value) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.store(5, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "boxCount", boxCountType(), "\u041a\ub1bc\u04c8\ub1cc\u04d4\ub1cc\u048c\ub1c1\u122c\ue8a0\u122a\ue8e0\u1204\ue8a0\u1239\ue8ab\u4df5\u5145\u4de0\u5127\u4de4\u5141\u4dfe\u5155\u181f\ubf1b\u181c\ubf7c\u1833\ubf7d\u1836\ubf3e\u9971\u3a5e\u9971\u3a07\u997c\u3a49\u997e\u3a4f\u8369\u3ea7\u8328\u3e9a\u8323\u3e89\u8323\u3e9c\u9cf3"), null);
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

    /**
     * Slot 6; the call site is linked with the shared (Object)String type, also used by
     * toUrlString and stringify.
     */
    private static String readContent(final Object value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.store(6, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "readContent", stringObjectType(), "\uae10\udaa8\uaecc\udad9\uaed0\udad9\uae88\udad4\u9afb\udfea\u9afd\udfaa\u9ac9\udff0\u9ae8\udfed\ufea6\uef4f\ufecc\uef5c\ufeba\uef41\ufea5\uef00\u18f7\u5d4a\u18b4\u5d67\u18a8\u5d67\u18f1\u5d6a\u7987\ubbab\u7981\ubbea\u79b5\ubbb1\u7994\ubbac\ub7ff\ue76a\ub7aa"), null);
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

    /**
     * Slot 7; two Object arguments and no result, linked with voidObjectObjectType.
     */
    private static void setConfig(final Object first, final Object second) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.store(7, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "setConfig", voidObjectObjectType(), "\u2130\u47f1\u21e3\u47a3\u21a8\u47aa\u21e3\u47be\u8b92\u9d21\u8b97\u9d29\u8b80\u9d6e\u8b95\u9d32\uf5ea\u6ff1\uf5f8\u6fef\uf5e4\u6fed\uf5ff\u6fb1\u12c1\ud8d6\u12d0\ud8c7\u12c0\ud8c3\u12c6\ud888\u1892\uc749\u18c4\uc717\u1897\uc73e\u18ba\uc773\u73db\ud823\u73d2\ud869\u73c6\ud87f\u73c9\ud87a\u2fa5\u2ecf\u2fe3\u2eda\u2fbe\u2ecf\u2fa2\u2edd\ucfe4\ua1a6\ucfe6\ua1bd\ucfbb\ua1bc\ucfe4\ua1ad\u42e3\u5b17\u42e7\u5b11\u42ad\u5b02\u42ad\u5b02\u0497\u06df\u04fa"), null);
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

    /**
     * Slot 8; the only stub without arguments, so invokeExact is called with none and the result
     * is cast to d_2.
     */
    private static d_2 pendingUpdate() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.store(8, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "pendingUpdate", configType(), "\u7939\ubc9c\u79e4\ubcce\u79af\ubcc7\u79e4\ubcd3\u5b15\u4610\u5b10\u4618\u5b07\u465f\u5b12\u4603\uc5cc\u5399\uc5de\u5387\uc5c2\u5385\uc5d9\u53d9\ue126\uc4b3\ue137\uc4a2\ue127\uc4a6\ue121\uc4ed\u0182\u5975\u01d4\u592b\u0187\u5902\u01cf\u5966\ue8ad\ubfef\ue8e7\ubfe6\ue8ad\ubff2\ue8bb\ubffd\u0c0e\u424e\u0c19\u4208\u0c0c\u4255\u0c19\u4249\u94ec\u6a4b\u94f0\u6a49\u94eb\u6a14\u94ea\u6a4b\u5923\udc37\u5933\udc33\u5935\udc79\u5923\udc09\u2576\uc2b7"), null);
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

    /**
     * Slot 9; takes the StringBuilder built by the two append stubs and returns the String used as
     * the report URL.
     */
    private static String toUrlString(final Object value) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.store(9, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "toUrlString", stringObjectType(), "\u9374\u2d67\u93a8\u2d11\u93b4\u2d11\u93ec\u2d1c\u6c72\u5e91\u6c74\u5ed1\u6c40\u5e8b\u6c61\u5e96\u804c\u1412\u8060\u1400\u804b\u1419\u8046\u1410\ucc17\uad42\ucc11\uad25\ucc36\uad3e\ucc17\uad23\u1d3d\u930d\u1d7b\u9343\u1d1f\u9300\u1d32\u931c\u40a6\ucbab\u40ab\ucbe5\u40a9\ucbe3\u40e8\ucbd7\u6cd9\ub913\u6cc4\ub90f\u6cca\ub95a"), null);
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

    /**
     * Slot 10; returns a StringBuilder, so its result can be passed directly to toUrlString.
     */
    private static StringBuilder appendPath(final Object first, final Object second) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.store(10, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "appendPath", builderType(), "\uc63f\uece4\uc6e3\uec92\uc6ff\uec92\uc6a7\uec9f\udaf4\u3899\udaf2\u38d9\udac6\u3883\udae7\u389e\ud34f\uec0d\ud363\uec1f\ud348\uec06\ud345\uec0f\ue397\u0761\ue384\u0717\ue395\u0702\ue38b\u0703\u0b78\u3f08\u0b3a\u3f25\u0b26\u3f25\u0b7f\u3f28\u20ff\u3639\u20f9\u3678\u20cd\u3623\u20ec\u363e\ueb7a\u5167\ueb2f\u5129\ueb58\u516a\ueb75\u5176\u6c4a\u869d\u6c47\u86d3\u6c45\u86d5\u6c04\u86e1\u4a67\u3e01\u4a7a\u3e1d\u4a74\u3e31\u4a66\u3e1a\u29ac\u4de6\u29a5\u4df0\u29fb"), null);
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

    /**
     * Slot 11; shares builderType with appendPath, and its result is the first argument of
     * appendPath.
     */
    private static StringBuilder appendBase(final Object first, final Object second) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.store(11, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "appendBase", builderType(), "\u5536\u5982\u55ea\u59f4\u55f6\u59f4\u55ae\u59f9\u6960\u4e65\u6966\u4e25\u6952\u4e7f\u6973\u4e62\ue19b\u82f3\ue1b7\u82e1\ue19c\u82f8\ue191\u82f1\u3038\uc1fa\u302b\uc18c\u303a\uc199\u3024\uc198\uaf50\u11ed\uaf12\u11c0\uaf0e\u11c0\uaf57\u11cd\u8c44\u463c\u8c42\u467d\u8c76\u4626\u8c57\u463b\u6116\ueaf8\u6143\ueab6\u6134\ueaf5\u6119\ueae9\uaedc\u1724\uaed1\u176a\uaed3\u176c\uae92\u1758\u066f\uda28\u0672\uda34\u067c\uda18\u066e\uda33\uf56f\u206a\uf566\u207c\uf538"), null);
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

    /**
     * Slot 12, the last slot of the 13-cell array; its String result is what gets written to the
     * temp directory.
     */
    private static String stringify(final Object value) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.store(12, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "stringify", stringObjectType(), "\u91db\u0ec2\u9107\u0eaf\u911b\u0eaf\u9143\u0ea0\u10e8\u1ed5\u10a3\u1ef4\u10df\u1eed\u1085\u1ed5\u449e\u90bd\u4485\u909c\u4498\u9080\u4496\u90c6\ue172\ua701\ue131\ua72c\ue12d\ua72c\ue174\ua721\u0219\u4aff\u021f\u4abe\u022b\u4ae5\u020a\u4af8\uc55d\uc9bf\uc508"), null);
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
        /**
         * One cell per stub, indexed 0 to 12; an empty cell means not yet linked, and a filled
         * cell is never replaced.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Either the linked object (a CallSite, or the bootstrap MethodHandle in slot 1) or null
         * when error is set.
         */
        private final Object value;
        private final LinkageError error;

        private Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty cell, so when threads race each keeps its own result
         * only if it came first; the following get returns the winner for all of them.
         */
        static Linkage store(final int i, final Object value, final LinkageError error) {
            Linkage.cells.compareAndSet(i, null, new Linkage(value, error));
            return Linkage.cells.get(i);
        }

        /**
         * A stored error is thrown again on each call, so a failed link fails the same way every
         * time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * args[0] is the lookup and args[2] the expected MethodType; the bootstrap result must be
         * a CallSite whose target type equals it exactly.
         */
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

        /**
         * A LinkageError cause is returned as it is; otherwise the later instanceof checks
         * override the default, so NoSuchMethodException becomes NoSuchMethodError.
         */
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
            // The new error's cause is the reflective exception's own cause when it has one,
            // otherwise the exception itself.
            error.initCause((e.getCause() == null) ? e : e.getCause());
            return error;
        }

        /**
         * The unchecked cast to T is erased, so any Throwable, checked or not, is thrown as it is;
         * the RuntimeException return type lets callers write throw and end the block.
         */
        static <T extends Throwable> RuntimeException rethrow(final Throwable e) throws T {
            throw (T) e;
        }

        static {
            // Thirteen cells give one slot to each stub index from 0 to 12.
            cells = new AtomicReferenceArray<>(13);
        }
    }
}
