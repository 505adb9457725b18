package es.zensavia.transport.updater.c;

import es.zensavia.transport.updater.util.PartialDownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceUpdater {

    private static final Logger log = LoggerFactory.getLogger(ResourceUpdater.class);

    private es.zensavia.transport.updater.a.a config;
    private File tempDir;

    public final File getExistingDir() {
        return existingDir;
    }

    public final File getTempDir() {
        return tempDir;
    }

    private File existingDir;

    private static boolean localCopy = true;
    private int retryDelay = 10;

    private URL url;

    public ResourceUpdater(es.zensavia.transport.updater.a.a config) {
        this.config = config;
    }

    public final void update() {
        try {
            url = config.r();
            var baseDir = config.x();

            if(!baseDirExists(baseDir)) mkdirBase(baseDir);

            // Reuse a directory already updated from the same url, if any
            existingDir = findMatchingDir(baseDir);

            File mainFile;

            tempDir = null;

            if (existingDir != null) {
                tempDir = existingDir;
                mainFile = new File(existingDir, a$j.A(""));

                if (isStored(mainFile)) {
                    log.info(a$j.A(""), describe(mainFile));
                } else {
                    File src = new File(absolutePath(mainFile), a$j.A(""));
                    File dst = new File(parentPath(mainFile), a$j.A(""));

                    if (!hasContent(src))
                        FileUtils.cleanDirectory(existingDir);

                    download(dst);

                    if (config.m()) {
                        transform(dst, mainFile);
                    } else {
                        FileUtils.copyFile(dst, mainFile);
                    }
                }

                config.c(mainFile);

                var traceFile = new File(existingDir, a$j.A(""));
                config.d(traceFile);
            } else {
                int max = config.b();

                if (max > 0) {
                    // wait a random number of seconds before downloading
                    Random random = new Random();
                    int n = randomDelay(random, max);

                    log.debug(a$j.A(""), boxInt(n));
                    try {
                        sleep(n * 1000);
                    } catch (InterruptedException e) {
                        log.error(a$j.A(""), e);
                        interruptThread(currentThread());
                    }
                }

                String dirName = es.zensavia.transport.updater.util.e.a();
                tempDir = new File(baseDir, dirName);

                mkdirTemp(tempDir);
                log.info(a$j.A(""), describeTemp(tempDir));

                String otherName = a$j.A("");

                mainFile = new File(tempDir, otherName);

                if (config.m()) {
                    File srcFile = new File(tempDir, a$j.A(""));

                    if (localCopy)
                        download(srcFile);
                    else {
                        log.debug(a$j.A(""), url);
                        FileUtils.copyURLToFile(url, srcFile);

                        writeMarker(url, mainFile);
                    }

                    transform(srcFile, mainFile);
                } else {
                    FileUtils.copyURLToFile(url, mainFile);

                    writeMarker(url, mainFile);
                }

                config.c(mainFile);

                existingDir = tempDir;
            }

            var extractDir = new File(tempDir, a$j.A(""));

            if (!isTempReady(extractDir)) {
                mkdirsTemp(extractDir);
            }

            log.debug(a$j.A(""), extractDir);

            FileUtils.cleanDirectory(extractDir);

            var archive = config.s();

            log.debug(a$j.A(""), archive, extractDir);
            try {
                extractArchive(archive, extractDir);
                config.d(extractDir);
            } catch (IOException ex) {
                log.error(a$j.A(""), ex);

                log.debug(a$j.A(""), tempDir);
                FileUtils.deleteDirectory(tempDir);
                throw ex;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Writes the text of the update URL into a marker file.
     * @param url the update URL
     * @param file the file whose path locates the marker file
     */
    private static void writeMarker(URL url, File file) throws IOException {
        File fileBak = new File(toPath(file), a$j.A(""));
        FileUtils.writeStringToFile(fileBak, urlText(url), StandardCharsets.UTF_8);
    }

    private void download(File dstFile) throws IOException {
        log.debug(a$j.A(""), url);

        // partial download goes to a sibling file named after the destination plus a suffix
        File backFile = new File(parentFile(dstFile), builderString(appendSuffix(appendFileName(new StringBuilder(), fileName(dstFile)), a$j.A(""))));

        int max = config.a();
        for (int i = 0; i < max; i++) {
            try {
                PartialDownload download = new PartialDownload(url, backFile);

                writeMarker(url, dstFile);

                if (fileExists(backFile))
                    log.info(a$j.A(""), boxLong(fileLength(backFile)));
                download.download();
            } catch (IOException ex) {
                log.error(a$j.A(""), ex);
                log.info(a$j.A(""), boxRetries(retryDelay));
                try {
                    sleepRetry(retryDelay * 1000);
                    continue;
                } catch (InterruptedException e1) {
                    log.debug(a$j.A(""), e1);
                    interruptAgain(currentThreadAgain());
                }
            }
            break;
        }

        log.info(a$j.A(""), describePart(backFile));
        FileUtils.copyFile(backFile, dstFile);

        deleteFile(backFile);
    }

    /**
     * Converts <code>src</code> into <code>dst</code> in two steps, through an intermediate file
     * in the temporary directory.
     * @param src the file to read
     * @param dst the file to create
     */
    private void transform(File src, File dst) {
        try {
            log.info(c$l.H(""), src);

            es.zensavia.transport.updater.util.a converter = es.zensavia.transport.updater.util.a.a();
            File fileTar = new File(tempDir, c$l.H(""));

            log.info(c$l.H(""));

            FileInputStream in = new FileInputStream(src);
            Throwable inError = null;
            try {
                try {
                    FileOutputStream out = new FileOutputStream(fileTar);
                    Throwable outError = null;
                    try {
                        try {
                            es.zensavia.transport.updater.util.a.a(in, out);
                        } catch (Throwable t) {
                            outError = t;
                            throw t;
                        }
                    } catch (Throwable t) {
                        if (outError != null) {
                            try {
                                closeOnError(out);
                            } catch (Throwable suppressed) {
                                suppressA(outError, suppressed);
                            }
                        } else {
                            closeOut(out);
                        }
                        throw t;
                    }
                    closeOutOk(out);
                } catch (Throwable t) {
                    inError = t;
                    throw t;
                }
            } catch (Throwable t) {
                if (inError != null) {
                    try {
                        closeInOnError(in);
                    } catch (Throwable suppressed) {
                        suppressB(inError, suppressed);
                    }
                } else {
                    closeIn(in);
                }
                throw t;
            }
            closeInOk(in);

            log.info(c$l.H(""));

            FileInputStream in2 = new FileInputStream(fileTar);
            Throwable in2Error = null;
            try {
                try {
                    FileOutputStream out2 = new FileOutputStream(dst);
                    Throwable out2Error = null;
                    try {
                        try {
                            converter.b(in2, out2);
                        } catch (Throwable t) {
                            out2Error = t;
                            throw t;
                        }
                    } catch (Throwable t) {
                        if (out2Error != null) {
                            try {
                                closeOut2OnError(out2);
                            } catch (Throwable suppressed) {
                                suppressC(out2Error, suppressed);
                            }
                        } else {
                            closeOut2(out2);
                        }
                        throw t;
                    }
                    closeOut2Ok(out2);
                } catch (Throwable t) {
                    in2Error = t;
                    throw t;
                }
            } catch (Throwable t) {
                if (in2Error != null) {
                    try {
                        closeIn2OnError(in2);
                    } catch (Throwable suppressed) {
                        suppressD(in2Error, suppressed);
                    }
                } else {
                    closeIn2(in2);
                }
                throw t;
            }
            closeIn2Ok(in2);

            log.info(c$l.H(""));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Returns the first subdirectory whose marker file holds the current url, or null
    private File findMatchingDir(File baseDir) {
        String pathUrl = urlPath(url);
        File result = null;

        for (File dir : (File[]) listFilesRaw(baseDir) ) {
            if(isDirectory(dir)) {
                File resourceFile = new File(dir, c$l.H(""));
                if(markerExists(resourceFile)) {
                    try {
                        String urCurrText = FileUtils.readFileToString(resourceFile, StandardCharsets.UTF_8);
                        String urlCurrent = trimText(urCurrText);

                        if(sameText(pathUrl, urlCurrent)) {
                            result = dir;
                            break;
                        }
                    } catch (IOException e) {
                        log.error(c$l.H(""), e);
                    }
                }
            }
        }
        return result;
    }

    public final void refresh() throws IOException {
        url = config.i();
        var baseDir = config.x();

        if(!configDirExists(baseDir)) mkdirConfig(baseDir);

        String dirName = es.zensavia.transport.updater.util.e.a();
        tempDir = new File(baseDir, dirName);

        mkdirTempDir(tempDir);
        log.info(a$j.A(""), describeTempDir(tempDir));

        String otherName = a$j.A("");

        File mainFile = new File(tempDir, otherName);
        FileUtils.copyURLToFile(url, mainFile);

        config.b(mainFile);
    }

    // Bootstrap for the call sites below: decrypts the data with the key into owner class,
    // method name and descriptor, and binds the resolved method as a constant call site.
    private static Object bootstrap(Object lookup, Object key, Object type, Object data) {
        MethodHandle target;
        try {
            char[] keyChars = key instanceof char[] ? (char[]) key : ((String) key).toCharArray();
            int[] keyWords = new int[4];
            keyWords[0] = keyChars[1] << 16 | keyChars[0];
            keyWords[1] = keyChars[3] << 16 | keyChars[2];
            keyWords[2] = keyChars[5] << 16 | keyChars[4];
            keyWords[3] = keyChars[7] << 16 | keyChars[6];

            char[] chars = data instanceof char[] ? (char[]) data : ((String) data).toCharArray();
            int s0 = 0;
            int s1 = 0;
            int s2 = 0;
            int s3 = 0;
            for (int i = 0; i < chars.length; i++) {
                if (i % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        s1 += s0 + (s0 << 6 ^ s0 >> 8) + (keyWords[round % 4] + round);
                        s0 += s1 + (s1 << 6 ^ s1 >> 8) + (keyWords[round % 4] + round);
                        s3 += s2 + (s2 << 6 ^ s2 >> 8) + (keyWords[round % 4] + round);
                        s2 += s3 + (s3 << 6 ^ s3 >> 8) + (keyWords[round % 4] + round);
                    }
                }
                switch (i % 4) {
                    case 0:
                        chars[i] = (char) (s0 >> 16 ^ chars[i]);
                        break;
                    case 1:
                        chars[i] = (char) (s1 ^ chars[i]);
                        break;
                    case 2:
                        chars[i] = (char) (s2 >> 16 ^ chars[i]);
                        break;
                    default:
                        chars[i] = (char) (s3 ^ chars[i]);
                        break;
                }
            }

            // layout: opcode, owner length, owner, name length, name, descriptor
            int ownerLength = chars[1];
            Class<?> owner = Class.forName(new String(chars, 2, ownerLength));
            int nameLength = chars[ownerLength + 2];
            String name = new String(chars, ownerLength + 3, nameLength);
            int descriptorStart = ownerLength + nameLength + 3;
            MethodType methodType = MethodType.fromMethodDescriptorString(
                    new String(chars, descriptorStart, chars.length - descriptorStart), ResourceUpdater.class.getClassLoader());

            MethodHandles.Lookup caller = (MethodHandles.Lookup) lookup;
            MethodHandle handle;
            // 0xB8 is the invokestatic opcode; anything else is a virtual call
            if (chars[0] == '\u00b8') {
                handle = caller.findStatic(owner, name, methodType);
            } else {
                handle = caller.findVirtual(owner, name, methodType);
            }
            target = handle.asType((MethodType) type);
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(target);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private static boolean baseDirExists(Object receiver) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ResourceUpdater.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class,
                        Object.class,
                        Object.class,
                        Object.class,
                        Object.class
                    );
    }

    private static MethodType objectToBoolean() {
        return MethodType.methodType(boolean.class,
                Object.class
        );
    }

    private static boolean mkdirBase(Object receiver) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean isStored(Object receiver) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String describe(Object receiver) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType objectToString() {
        return MethodType.methodType(String.class,
                Object.class
        );
    }

    private static String absolutePath(Object receiver) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String parentPath(Object receiver) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean hasContent(Object receiver) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int randomDelay(Object receiver, int param_0) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectIntToInt(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, param_0);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType objectIntToInt() {
        return MethodType.methodType(int.class,
                Object.class,
                int.class
        );
    }

    private static Integer boxInt(int receiver) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToInteger(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType intToInteger() {
        return MethodType.methodType(Integer.class,
                int.class
        );
    }

    private static void sleep(long receiver) throws InterruptedException {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType longToVoid() {
        return MethodType.methodType(void.class,
                long.class
        );
    }

    private static void interruptThread(Object receiver) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType objectToVoid() {
        return MethodType.methodType(void.class,
                Object.class
        );
    }

    private static Thread currentThread() {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsToThread(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Thread) ((CallSite) linkage.get()).getTarget().invokeExact();
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType noArgsToThread() {
        return MethodType.methodType(Thread.class);
    }

    private static boolean mkdirTemp(Object receiver) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String describeTemp(Object receiver) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean isTempReady(Object receiver) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(15, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean mkdirsTemp(Object receiver) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(16, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void extractArchive(Object receiver, Object param_0) throws IOException {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, param_0);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType pairToVoid() {
        return MethodType.methodType(void.class,
                Object.class,
                Object.class
        );
    }

    private static String toPath(Object receiver) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String urlText(Object receiver) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static File parentFile(Object receiver) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToFile(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(20, null, error);
            }
        }
        try {
            return (File) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType objectToFile() {
        return MethodType.methodType(File.class,
                Object.class
        );
    }

    private static String builderString(Object receiver) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendSuffix(Object receiver, Object param_0) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(22, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, param_0);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType pairToBuilder() {
        return MethodType.methodType(StringBuilder.class,
                Object.class,
                Object.class
        );
    }

    private static StringBuilder appendFileName(Object receiver, Object param_0) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToBuilder(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(23, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, param_0);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String fileName(Object receiver) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean fileExists(Object receiver) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(25, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Long boxLong(long receiver) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longToLong(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(26, null, error);
            }
        }
        try {
            return (Long) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType longToLong() {
        return MethodType.methodType(Long.class,
                long.class
        );
    }

    private static long fileLength(Object receiver) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToLong(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(27, null, error);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType objectToLong() {
        return MethodType.methodType(long.class,
                Object.class
        );
    }

    private static Integer boxRetries(int receiver) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToInteger(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(28, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void sleepRetry(long receiver) throws InterruptedException {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(29, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void interruptAgain(Object receiver) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(30, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Thread currentThreadAgain() {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsToThread(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(31, null, error);
            }
        }
        try {
            return (Thread) ((CallSite) linkage.get()).getTarget().invokeExact();
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String describePart(Object receiver) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean deleteFile(Object receiver) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(33, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void closeOnError(Object receiver) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(34, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void suppressA(Object receiver, Object param_0) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(35, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, param_0);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void closeOut(Object receiver) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(36, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void closeOutOk(Object receiver) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(37, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void closeInOnError(Object receiver) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(38, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void suppressB(Object receiver, Object param_0) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(39, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, param_0);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void closeIn(Object receiver) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(40, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void closeInOk(Object receiver) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(41, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void closeOut2OnError(Object receiver) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(42, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void suppressC(Object receiver, Object param_0) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(43, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, param_0);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void closeOut2(Object receiver) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(44, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void closeOut2Ok(Object receiver) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(45, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void closeIn2OnError(Object receiver) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(46, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void suppressD(Object receiver, Object param_0) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(47, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, param_0);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void closeIn2(Object receiver) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(48, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void closeIn2Ok(Object receiver) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(49, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String urlPath(Object receiver) {
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Object listFilesRaw(Object receiver) {
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToObject(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(51, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType objectToObject() {
        return MethodType.methodType(Object.class,
                Object.class
        );
    }

    private static boolean isDirectory(Object receiver) {
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(52, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean markerExists(Object receiver) {
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(53, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean sameText(Object receiver, Object param_0) {
        Linkage linkage = Linkage.cells.get(54);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(54, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, param_0);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType pairToBoolean() {
        return MethodType.methodType(boolean.class,
                Object.class,
                Object.class
        );
    }

    private static String trimText(Object receiver) {
        Linkage linkage = Linkage.cells.get(55);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(55, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean configDirExists(Object receiver) {
        Linkage linkage = Linkage.cells.get(56);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(56, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean mkdirConfig(Object receiver) {
        Linkage linkage = Linkage.cells.get(57);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(57, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean mkdirTempDir(Object receiver) {
        Linkage linkage = Linkage.cells.get(58);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBoolean(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(58, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String describeTempDir(Object receiver) {
        Linkage linkage = Linkage.cells.get(59);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(59, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Lazily linked call sites and handles, one cell each; a failed link is remembered and rethrown
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(60);
        private final Object value;
        private final LinkageError error;

        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        static Object site(MethodHandle handle, Object... args) {
            try {
                Object result = handle.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
