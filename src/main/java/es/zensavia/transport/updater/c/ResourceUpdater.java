/*
 * Fetches a resource from a URL taken from the configuration into a working directory under a base
 * directory, reusing a subdirectory whose marker file already holds the same URL, then extracts an
 * archive into a cleaned subfolder of that directory. update() drives the flow: findMatchingDir
 * picks a directory, download() fetches into a part file with retries while writeMarker records
 * the URL, transform() optionally converts the file in two stream passes, and the configuration is
 * handed the resulting files. refresh() is a shorter path that copies another URL into a new
 * directory. The fields url, tempDir and existingDir are state that each public call overwrites
 * and that download, transform and findMatchingDir read, so those must run after the fields are
 * set. Many file, string and thread operations go through private static wrappers that link a call
 * site on first use through bootstrap() and keep it in the Linkage cells.
 */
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

/**
 * Instances are stateful: update() and refresh() both assign url and tempDir, and update() also
 * assigns existingDir. The getters report whatever the latest call left behind.
 */
public class ResourceUpdater {

    private static final Logger log = LoggerFactory.getLogger(ResourceUpdater.class);

    /**
     * Source of every setting and callback used here. update() reads r(), x(), m(), b(), a() and
     * s() and passes files to c() and d(). refresh() reads i() and x() and passes its file to
     * b(File).
     */
    private es.zensavia.transport.updater.a.a config;
    /**
     * Directory filled by the current call. transform() writes its intermediate file here, so it
     * must be set before transform() runs. In the reuse branch of update() it is the same object
     * as existingDir.
     */
    private File tempDir;

    /**
     * Returns the directory chosen or created by the last update(), or null before update() has
     * assigned it.
     */
    public final File getExistingDir() {
        return existingDir;
    }

    /**
     * Returns the working directory of the last update() or refresh(). The value is null before
     * either runs, and also while update() is between resetting it and choosing a directory.
     */
    public final File getTempDir() {
        return tempDir;
    }

    /**
     * After update() completes its download phase, this points at the directory in use. That is
     * either the matched directory or, in the new-directory branch, the one just created.
     */
    private File existingDir;

    /**
     * Selects, in the new-directory branch of update(), between download() with retries and a part
     * file, and a direct FileUtils.copyURLToFile followed by writeMarker.
     */
    private static boolean localCopy = true;
    /**
     * Seconds to wait between failed download attempts. download() multiplies it by 1000 for the
     * sleep, so the default 10 gives 10000 ms.
     */
    private int retryDelay = 10;

    /**
     * URL of the current call. update() sets it from config.r() and refresh() from config.i().
     * download(), writeMarker callers and findMatchingDir read it, so update() must assign it
     * before calling them.
     */
    private URL url;

    /**
     * Only stores the configuration. No file or network work happens until update() or refresh()
     * is called.
     */
    public ResourceUpdater(es.zensavia.transport.updater.a.a config) {
        this.config = config;
    }

    /**
     * Chooses or creates the working directory, makes sure its main file is present and handed to
     * the configuration, then extracts the configured archive into a cleaned subfolder. Checked
     * exceptions escape unwrapped through sneakyThrow even though no throws clause is declared.
     */
    public final void update() {
        try {
            // The URL must be in place before findMatchingDir, which compares directory markers
            // against it.
            url = config.r();
            var baseDir = config.x();

            // Creates the base directory on first use so that listing its subdirectories in
            // findMatchingDir has something to list.
            if(!baseDirExists(baseDir)) mkdirBase(baseDir);

            // Reuse a directory already updated from the same url, if any
            existingDir = findMatchingDir(baseDir);

            File mainFile;

            // Cleared so a directory from an earlier call cannot leak into this one before a
            // branch assigns it.
            tempDir = null;

            // Reuse branch: the work happens inside the matched directory, and no new directory or
            // random start delay is used.
            if (existingDir != null) {
                tempDir = existingDir;
                mainFile = new File(existingDir, a$j.A(""));

                // When isStored reports the main file as present, nothing is downloaded and only a
                // log line is written.
                if (isStored(mainFile)) {
                    log.info(a$j.A(""), describe(mainFile));
                } else {
                    // The source and destination are both derived from mainFile through the
                    // absolutePath and parentPath wrappers, each combined with a fixed child name.
                    File src = new File(absolutePath(mainFile), a$j.A(""));
                    File dst = new File(parentPath(mainFile), a$j.A(""));

                    // If src has no content, the whole matched directory is emptied before
                    // downloading. The marker is not lost for good, because download() rewrites it
                    // on every attempt.
                    if (!hasContent(src))
                        FileUtils.cleanDirectory(existingDir);

                    // Fetches into dst through the retrying part-file download. An IOException
                    // here leaves the directory in whatever state the attempts reached.
                    download(dst);

                    // The same flag decides conversion in both branches: with m() set, the
                    // downloaded file is transformed into mainFile; without it, it is copied there
                    // byte for byte.
                    if (config.m()) {
                        transform(dst, mainFile);
                    } else {
                        FileUtils.copyFile(dst, mainFile);
                    }
                }

                // The main file is handed to the configuration before extraction, so c() sees it
                // even if extraction later fails.
                config.c(mainFile);

                var traceFile = new File(existingDir, a$j.A(""));
                // Only this branch passes an extra file from the existing directory to d(). Both
                // branches later pass the extract directory to d() as well.
                config.d(traceFile);
            } else {
                // Upper bound for a random start delay in seconds. A value of zero or below skips
                // the wait entirely.
                int max = config.b();

                if (max > 0) {
                    // wait a random number of seconds before downloading
                    Random random = new Random();
                    // The delay in seconds comes from the randomDelay wrapper applied to a new
                    // Random and max. For example, n = 7 gives a sleep of 7 * 1000 = 7000 ms.
                    int n = randomDelay(random, max);

                    log.debug(a$j.A(""), boxInt(n));
                    // If the wait is interrupted, the error is logged and the result of
                    // currentThread() is passed to interruptThread(). The method then carries on
                    // with the download rather than stopping.
                    try {
                        sleep(n * 1000);
                    } catch (InterruptedException e) {
                        log.error(a$j.A(""), e);
                        interruptThread(currentThread());
                    }
                }

                // Each call in this branch makes a new directory under the base directory, named
                // by util.e.a().
                String dirName = es.zensavia.transport.updater.util.e.a();
                tempDir = new File(baseDir, dirName);

                // The boolean result of mkdirTemp is not checked. A failure shows up later, when
                // files are written into the directory.
                mkdirTemp(tempDir);
                log.info(a$j.A(""), describeTemp(tempDir));

                String otherName = a$j.A("");

                // Target of the download or conversion and the file later passed to config.c().
                mainFile = new File(tempDir, otherName);

                // With conversion on, the raw download goes to srcFile inside the new directory
                // and the converted result to mainFile.
                if (config.m()) {
                    File srcFile = new File(tempDir, a$j.A(""));

                    // With localCopy set, download() itself writes the marker beside srcFile. The
                    // other path copies the URL directly and writes the marker explicitly.
                    if (localCopy)
                        download(srcFile);
                    else {
                        log.debug(a$j.A(""), url);
                        FileUtils.copyURLToFile(url, srcFile);

                        // The marker is written next to mainFile, in the new directory. That is
                        // what lets a later findMatchingDir reuse the directory for the same URL.
                        writeMarker(url, mainFile);
                    }

                    // tempDir was assigned above, so the intermediate file created by transform()
                    // lands in the new directory.
                    transform(srcFile, mainFile);
                } else {
                    // Without conversion, the URL is copied straight to mainFile with no retries,
                    // and the marker is written afterwards.
                    FileUtils.copyURLToFile(url, mainFile);

                    writeMarker(url, mainFile);
                }

                config.c(mainFile);

                // Makes getExistingDir() report the newly created directory, matching what the
                // reuse branch reports.
                existingDir = tempDir;
            }

            // The extract folder is a fixed child of tempDir and is shared by both branches.
            var extractDir = new File(tempDir, a$j.A(""));

            // Created only when isTempReady reports it missing, so repeated updates into the same
            // directory keep the folder itself.
            if (!isTempReady(extractDir)) {
                mkdirsTemp(extractDir);
            }

            log.debug(a$j.A(""), extractDir);

            // Emptied before every extraction so that entries left by an earlier extraction cannot
            // mix with the new ones.
            FileUtils.cleanDirectory(extractDir);

            // The archive to unpack comes from config.s() and is independent of the file
            // downloaded above.
            var archive = config.s();

            log.debug(a$j.A(""), archive, extractDir);
            try {
                extractArchive(archive, extractDir);
                // d() is called only after extractArchive returns normally.
                config.d(extractDir);
            } catch (IOException ex) {
                log.error(a$j.A(""), ex);

                log.debug(a$j.A(""), tempDir);
                // On an extraction IOException the whole working directory is deleted, including a
                // reused existingDir. The marker goes with it, so the next update() finds no match
                // and downloads afresh.
                FileUtils.deleteDirectory(tempDir);
                throw ex;
            }
        } catch (Throwable t) {
            // Rethrows any Throwable as it is, without wrapping, so callers can receive checked
            // IOExceptions and InterruptedExceptions.
            throw sneakyThrow(t);
        }
    }

    /**
     * Writes the text of the update URL into a marker file.
     * @param url the update URL
     * @param file the file whose path locates the marker file
     */
    private static void writeMarker(URL url, File file) throws IOException {
        // The marker lives in the directory returned by parentDir(file), under a fixed name, so it
        // sits beside the file rather than being named after it.
        File marker = new File(parentDir(file), a$j.A(""));
        // Overwrites any previous marker with the text from urlText(url) in UTF-8.
        FileUtils.writeStringToFile(marker, urlText(url), StandardCharsets.UTF_8);
    }

    /**
     * Fetches url into dstFile through a part file, trying up to config.a() times with retryDelay
     * seconds between failures. The part file is copied to dstFile and then removed only once an
     * attempt succeeds.
     */
    private void download(File dstFile) throws IOException {
        log.debug(a$j.A(""), url);

        // partial download goes to a sibling file named after the destination plus a suffix
        File partFile = new File(parentFile(dstFile), builderString(appendSuffix(appendFileName(new StringBuilder(), fileName(dstFile)), a$j.A(""))));

        // Maximum number of attempts. With a value of zero or below the loop never runs and
        // failure stays null, so the copy below needs an existing part file to succeed.
        int max = config.a();
        // Holds the most recent failure. It is reset to null when an attempt succeeds, so only a
        // final unsuccessful outcome is thrown.
        IOException failure = null;
        for (int i = 0; i < max; i++) {
            try {
                // A new PartialDownload is built on every attempt, but always on the same part
                // file. The file is not deleted between attempts.
                PartialDownload download = new PartialDownload(url, partFile);

                // The marker is written before each attempt, so the directory is tagged with the
                // URL even if the download then fails.
                writeMarker(url, dstFile);

                // The size of a part file left by an earlier attempt or run is logged before the
                // download continues.
                if (fileExists(partFile))
                    log.info(a$j.A(""), boxLong(fileLength(partFile)));
                download.download();
                // Success ends the loop through the break below, with no sleep.
                failure = null;
            } catch (IOException ex) {
                // After a failure the thread sleeps retryDelay seconds and continues. If every
                // attempt fails, the last error is thrown after a final sleep; for example, with
                // a() = 3, three attempts mean up to 30 s of waiting.
                failure = ex;
                log.error(a$j.A(""), ex);
                log.info(a$j.A(""), boxRetries(retryDelay));
                try {
                    sleepRetry(retryDelay * 1000);
                    continue;
                } catch (InterruptedException e1) {
                    log.debug(a$j.A(""), e1);
                    // An interrupt during the retry sleep re-flags the thread through
                    // interruptAgain and falls through to break. Because failure is still set, the
                    // method then throws it.
                    interruptAgain(currentThreadAgain());
                }
            }
            // Reached after a successful attempt or an interrupted retry sleep, and ends the loop
            // either way.
            break;
        }
        if (failure != null)
            throw failure;

        log.info(a$j.A(""), describePart(partFile));
        // Only a completed part file reaches dstFile. A failed run leaves dstFile as it was and
        // keeps the part file for the next attempt.
        FileUtils.copyFile(partFile, dstFile);

        // The result of deleteFile is ignored. A leftover part file would be picked up by the next
        // download into the same destination.
        deleteFile(partFile);
    }

    /**
     * Converts <code>src</code> into <code>dst</code> in two steps, through an intermediate file
     * in the temporary directory.
     * @param src the file to read
     * @param dst the file to create
     */
    private void transform(File src, File dst) {
        // Any failure in either pass escapes unwrapped through sneakyThrow at the end.
        try {
            log.info(c$l.H(""), src);

            // The converter instance is used only for the second pass. The first pass calls a
            // static method on the same class.
            es.zensavia.transport.updater.util.a converter = es.zensavia.transport.updater.util.a.a();
            // The intermediate file goes in tempDir under a fixed name, so tempDir must be set
            // before this call. This method never removes it.
            File fileTar = new File(tempDir, c$l.H(""));

            log.info(c$l.H(""));

            // First pass, src to the intermediate file. The output stream is always closed before
            // the input stream.
            FileInputStream in = new FileInputStream(src);
            Throwable inError = null;
            try {
                try {
                    FileOutputStream out = new FileOutputStream(fileTar);
                    Throwable outError = null;
                    try {
                        try {
                            // Any Throwable from the first-pass copy is recorded in outError
                            // before it is rethrown, so the handler below knows to close out while
                            // keeping the original error.
                            es.zensavia.transport.updater.util.a.a(in, out);
                        } catch (Throwable t) {
                            outError = t;
                            throw t;
                        }
                    } catch (Throwable t) {
                        if (outError != null) {
                            try {
                                // If closing the output after a failed copy throws too, that
                                // second error is attached to the original through suppressA and
                                // the original is what propagates.
                                closeOnError(out);
                            } catch (Throwable suppressed) {
                                suppressA(outError, suppressed);
                            }
                        } else {
                            closeOut(out);
                        }
                        throw t;
                    }
                    // Normal path: the output is closed through closeOutOk once the copy has
                    // returned.
                    closeOutOk(out);
                } catch (Throwable t) {
                    // Anything thrown by the output block, including from closing it, is recorded
                    // so that the input is closed with suppression in the handler below.
                    inError = t;
                    throw t;
                }
            } catch (Throwable t) {
                if (inError != null) {
                    try {
                        // Closing the input after a failure. A close error is attached to the
                        // first error by suppressB rather than replacing it.
                        closeInOnError(in);
                    } catch (Throwable suppressed) {
                        suppressB(inError, suppressed);
                    }
                } else {
                    closeIn(in);
                }
                throw t;
            }
            // The input stream is closed only after the output has been closed successfully.
            closeInOk(in);

            log.info(c$l.H(""));

            // Second pass, from the intermediate file into dst, through converter.b. Its close and
            // suppression steps mirror the first pass and use separate wrappers.
            FileInputStream in2 = new FileInputStream(fileTar);
            Throwable in2Error = null;
            try {
                try {
                    FileOutputStream out2 = new FileOutputStream(dst);
                    Throwable out2Error = null;
                    try {
                        try {
                            // Errors are recorded in out2Error before being rethrown, for the same
                            // purpose as outError in the first pass.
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
            // Both passes are complete once this close returns, and dst holds the converted
            // output.
            closeIn2Ok(in2);

            log.info(c$l.H(""));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Returns the first subdirectory whose marker file holds the current url, or null
    private File findMatchingDir(File baseDir) {
        // The text compared against each directory comes from urlPath(url), so url must be
        // assigned before this is called.
        String pathUrl = urlPath(url);
        File result = null;

        // The array from listFilesRaw is walked in the order it is returned, and the first match
        // wins.
        for (File dir : (File[]) listFilesRaw(baseDir) ) {
            if(isDirectory(dir)) {
                File resourceFile = new File(dir, c$l.H(""));
                // Directories without the marker file are skipped without being read.
                if(markerExists(resourceFile)) {
                    try {
                        String urlCurrentText = FileUtils.readFileToString(resourceFile, StandardCharsets.UTF_8);
                        // Surrounding whitespace in the stored text is removed by trimText before
                        // comparison, so a trailing newline in the file does not prevent a match.
                        String urlCurrent = trimText(urlCurrentText);

                        if(sameText(pathUrl, urlCurrent)) {
                            result = dir;
                            break;
                        }
                    } catch (IOException e) {
                        // A marker that cannot be read is logged and skipped. The scan goes on
                        // with the remaining directories instead of failing update().
                        log.error(c$l.H(""), e);
                    }
                }
            }
        }
        // Stays null when no directory matches, which sends update() down its new-directory
        // branch.
        return result;
    }

    /**
     * Copies the URL from config.i() into a new directory under the base directory and passes the
     * file to config.b(File). It writes no marker, so findMatchingDir never selects this
     * directory, and existingDir is left unchanged.
     */
    public final void refresh() throws IOException {
        url = config.i();
        var baseDir = config.x();

        // Creates the base directory if configDirExists reports it missing, as update() does.
        if(!configDirExists(baseDir)) mkdirConfig(baseDir);

        // A new directory name for every call. Nothing here removes older ones.
        String dirName = es.zensavia.transport.updater.util.e.a();
        tempDir = new File(baseDir, dirName);

        mkdirTempDir(tempDir);
        log.info(a$j.A(""), describeTempDir(tempDir));

        String otherName = a$j.A("");

        File mainFile = new File(tempDir, otherName);
        // A single copy attempt with no retries or part file. Any IOException propagates to the
        // caller through the declared throws clause.
        FileUtils.copyURLToFile(url, mainFile);

        // Hands the file to the configuration only after the copy has fully finished.
        config.b(mainFile);
    }

    // Bootstrap for the call sites below: decrypts the data with the key into owner class,
    // method name and descriptor, and binds the resolved method as a constant call site.
    private static Object bootstrap(Object lookup, Object key, Object type, Object data) {
        MethodHandle target;
        try {
            // The key is the name string that each wrapper passes to Linkage.site. Its first eight
            // chars are read, so a shorter name raises an exception, which is caught below and
            // turned into BootstrapMethodError.
            char[] keyChars = key instanceof char[] ? (char[]) key : ((String) key).toCharArray();
            // Pairs of key chars are packed into four 32-bit words, the higher-indexed char in the
            // upper half. For example, keyWords[0] = keyChars[1] << 16 | keyChars[0].
            int[] keyWords = new int[4];
            // Only the first eight chars matter, so wrappers whose names share those chars and
            // carry the same data string resolve to the same target. Examples are describe,
            // describeTemp, describePart and describeTempDir, which all start with "describe".
            keyWords[0] = keyChars[1] << 16 | keyChars[0];
            keyWords[1] = keyChars[3] << 16 | keyChars[2];
            keyWords[2] = keyChars[5] << 16 | keyChars[4];
            keyWords[3] = keyChars[7] << 16 | keyChars[6];

            // Decrypted in place. A String is converted to a fresh char array, while a char[]
            // argument would itself be overwritten.
            char[] chars = data instanceof char[] ? (char[]) data : ((String) data).toCharArray();
            // The four state words start at zero for every call and are not reset between blocks,
            // so each block's keystream depends on all the blocks before it.
            int s0 = 0;
            int s1 = 0;
            int s2 = 0;
            int s3 = 0;
            for (int i = 0; i < chars.length; i++) {
                // The state is re-mixed before chars 0, 8, 16 and so on. Each block of eight chars
                // is decrypted with the same state, taken two words at a time.
                if (i % 8 == 0) {
                    // Forty-eight rounds, rounds 0 to 47. Each round adds into each state word its
                    // partner's value shifted and XORed, plus key word round % 4 plus the round
                    // number, with int overflow wrapping.
                    for (int round = 0; round <= 47; round++) {
                        s1 += s0 + (s0 << 6 ^ s0 >> 8) + (keyWords[round % 4] + round);
                        s0 += s1 + (s1 << 6 ^ s1 >> 8) + (keyWords[round % 4] + round);
                        s3 += s2 + (s2 << 6 ^ s2 >> 8) + (keyWords[round % 4] + round);
                        s2 += s3 + (s3 << 6 ^ s3 >> 8) + (keyWords[round % 4] + round);
                    }
                }
                // The position mod 4 picks the keystream half: index 0 uses the top 16 bits of s0,
                // 1 the low 16 of s1, 2 the top 16 of s2, 3 the low 16 of s3. For example, index 9
                // gives 9 % 4 = 1, so the low half of s1.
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
            // The owner class name starts at index 2 and runs for chars[1] chars. It is loaded
            // with Class.forName, which initializes the class.
            Class<?> owner = Class.forName(new String(chars, 2, ownerLength));
            // The name length follows the owner. For example, ownerLength 16 puts the name length
            // at index 18 and the name from index 19, and with nameLength 5 the descriptor starts
            // at 16 + 5 + 3 = 24.
            int nameLength = chars[ownerLength + 2];
            String name = new String(chars, ownerLength + 3, nameLength);
            int descriptorStart = ownerLength + nameLength + 3;
            // Everything after the name is the method descriptor, resolved with this class's
            // loader.
            MethodType methodType = MethodType.fromMethodDescriptorString(
                    new String(chars, descriptorStart, chars.length - descriptorStart), ResourceUpdater.class.getClassLoader());

            // The lookup is the one each wrapper created with MethodHandles.lookup() in this
            // class, so private members of this class can be found with it too.
            MethodHandles.Lookup caller = (MethodHandles.Lookup) lookup;
            MethodHandle handle;
            // 0xB8 is the invokestatic opcode; anything else is a virtual call
            if (chars[0] == '\u00b8') {
                handle = caller.findStatic(owner, name, methodType);
            } else {
                // For a virtual handle the receiver becomes the first parameter, which is why the
                // wrappers pass the receiver as their first argument.
                handle = caller.findVirtual(owner, name, methodType);
            }
            // Adapts the resolved handle to the erased type the wrapper asked for, such as
            // (Object)boolean. Linkage.site then checks the call site's type against that same
            // type.
            target = handle.asType((MethodType) type);
        } catch (Exception e) {
            // Any failure, whether decryption indexes, class loading, lookup or type adaptation,
            // becomes a BootstrapMethodError with no cause attached.
            throw new BootstrapMethodError();
        }
        // A constant call site is never retargeted, so the cached cell stays valid for the life of
        // the class.
        return new ConstantCallSite(target);
    }

    /**
     * The unchecked generic cast lets a checked Throwable be thrown from a method that declares
     * only T. The RuntimeException return type lets callers write "throw sneakyThrow(t)" so the
     * compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Invokes the target linked in cell 0 with receiver and returns its boolean. Linking happens
     * on the first call only, using the name "baseDirExists" as key and the data string with the
     * method's type.
     */
    private static boolean baseDirExists(Object receiver) {
        // A null cell means not linked yet. Two threads may both link, but keep() stores only the
        // first result and both then use it.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Linkage.site runs bootstrap() and checks that the target type equals
                // objectToBoolean(). Both bootstrap failures and type mismatches surface here as
                // LinkageError.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "baseDirExists", objectToBoolean(), "\uc9a3\u05fd\uc97f\u0590\uc963\u0590\uc93b\u0598\u2b50\u6ac4\u2b79\u6a83\u2b53\u6a8f\u2b39\u6a8f\ucd1b\u91d1\ucd10\u91cc\ucd10\u9190\ucd4a\u91e2"), null);
            } catch (LinkageError error) {
                // The error is remembered in the cell, so every later call rethrows the same error
                // from get() without trying to link again.
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types at this call to match the target type exactly: an
            // Object argument and a boolean result.
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        }
        catch(Throwable t) {
            // Rethrows whatever the target threw, unchecked and unwrapped.
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves bootstrap() as a static handle once and caches it in cell 1, shared by every
     * wrapper's linking step.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ResourceUpdater.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError by
                // Linkage.failure before being cached.
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Type of bootstrap(): four Object parameters, (lookup, key, type, data), and an Object
     * result. It has to match the declaration for findStatic to succeed.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class,
                        Object.class,
                        Object.class,
                        Object.class,
                        Object.class
                    );
    }

    /**
     * Erased type shared by the boolean wrappers that take one object. It is both passed to
     * bootstrap() as the requested type and checked by Linkage.site.
     */
    private static MethodType objectToBoolean() {
        return MethodType.methodType(boolean.class,
                Object.class
        );
    }

    /**
     * Links and caches cell 2 under the key "mkdirBase". update() ignores its boolean result.
     */
    private static boolean mkdirBase(Object receiver) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "mkdirBase", objectToBoolean(), "\u1b9c\ubc8b\u1b40\ubce6\u1b5c\ubce6\u1b04\ubcee\u3de7\u8273\u3dce\u8234\u3de4\u8238\u3d8d\u8230\u9112\uca23\u9110\uca35\u9151\uca6e\u9123"), null);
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

    /**
     * Cell 3. The boolean it returns decides whether update() downloads into a reused directory.
     */
    private static boolean isStored(Object receiver) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "isStored", objectToBoolean(), "\u762b\u67b6\u76f7\u67db\u76eb\u67db\u76b3\u67d3\u6aae\u34e2\u6a87\u34a5\u6aad\u34a9\u6ac7\u34a9\u672a\u4379\u6721\u4364\u6721\u4338\u677b\u434a"), null);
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

    /**
     * Cell 4. Returns a String that update() only logs.
     */
    private static String describe(Object receiver) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "describe", objectToString(), "\uaf8c\ucda8\uaf50\ucdc5\uaf4c\ucdc5\uaf14\ucdcd\ud297\u0b5d\ud2be\u0b1a\ud294\u0b16\ud2f7\u0b14\ua483\udb8d\ua4a7\udb9b\ua495\udb96\ua48a\udb8c\u3ab8\u79fb\u3a9c\u79ff\u3ab8\u79f6\u3ae4\u79b7\u6f42\u2cdf\u6f6f\u2cc3\u6f6f\u2c9a\u6f62\u2cd4\u504e\u02e0\u500f\u02d4\u5054\u02f5\u5049\u02e9\u5b46\u14d1"), null);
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

    /**
     * Erased type for the String-returning wrappers that take one object.
     */
    private static MethodType objectToString() {
        return MethodType.methodType(String.class,
                Object.class
        );
    }

    /**
     * Cell 5. Its String result is used as the parent path of the src file in update().
     */
    private static String absolutePath(Object receiver) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "absolutePath", objectToString(), "\u350c\u4885\u35d0\u48e8\u35cc\u48e8\u3594\u48e0\u2e5a\uee51\u2e73\uee16\u2e59\uee1a\u2e3a\uee18\u55a7\ubd69\u5583\ubd7f\u55b1\ubd72\u55ae\ubd68\u8426\uecb8\u8402\uecbc\u8426\uecb5\u847a\uecf4\u48b4\u9792\u4899\u978e\u4899\u97d7\u4894\u9799\u5aef\u0bdf\u5aae\u0beb\u5af5\u0bca\u5ae8\u0bd6\udc19\u1e0b"), null);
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

    /**
     * Cell 6. Its String result is used as the parent path of the dst file in update().
     */
    private static String parentPath(Object receiver) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "parentPath", objectToString(), "\ud015\ud533\ud0c9\ud55e\ud0d5\ud55e\ud08d\ud556\u0e04\u36af\u0e2d\u36e8\u0e07\u36e4\u0e62\u36e6\ubf16\u0bd4\ubf23\u0bc1\ubf01\u0bc5\ubf1d\u0bd4\ucc9f\u0c11\uccfb\u0c52\uccd6\u0c4e\uccd6\u0c17\u1717\u9302\u1715\u9304\u1754\u9330\u170f\u9311\u5cf1\ua86f\u5cff\ua83a"), null);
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

    /**
     * Cell 7. A false result makes update() empty the reused directory before downloading.
     */
    private static boolean hasContent(Object receiver) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "hasContent", objectToBoolean(), "\u67ac\uf504\u6770\uf569\u676c\uf569\u6734\uf561\u6e39\u28cc\u6e10\u288b\u6e3a\u2887\u6e50\u2887\u9d3d\u1571\u9d36\u156c\u9d36\u1530\u9d6c\u1542"), null);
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

    /**
     * Cell 8. Takes the Random as receiver and max as an int argument; update() treats the int it
     * returns as a number of seconds.
     */
    private static int randomDelay(Object receiver, int param_0) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "randomDelay", objectIntToInt(), "\u0bf4\u42b2\u0b28\u42c3\u0b34\u42c3\u0b6c\u42d7\u2371\ud00d\u2369\ud04a\u2357\ud005\u236b\ud000\ud18f\u3247\ud1e7\u3244\ud185\u3252\ud194\u3263\ub0fe\u71e5\ub0b8\u71d8\ub0b9\u71d8"), null);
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

    /**
     * Type (Object, int)int, matching the call in randomDelay, which passes the receiver and the
     * int unchanged.
     */
    private static MethodType objectIntToInt() {
        return MethodType.methodType(int.class,
                Object.class,
                int.class
        );
    }

    /**
     * Cell 9. Its Integer result is only used as a log argument. The key string is exactly eight
     * chars, the minimum bootstrap() reads.
     */
    private static Integer boxInt(int receiver) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "boxInt__", intToInteger(), "\u06f5\u884b\u0627\u883b\u063b\u883b\u0663\u8836\u47d4\u7f28\u47d2\u7f68\u47fc\u7f28\u47c1\u7f23\u7fb5\u80a3\u7fa0\u80c1\u7fa4\u80a7\u7fbe\u80b3\u9dc7\u1d02\u9dc4\u1d65\u9deb\u1d64\u9dee\u1d27\ubeb4\u1fa4\ubeb4\u1ffd\ubeb9\u1fb3\ubebb\u1fb5\u5121\u291e\u5160\u2923\u516b\u2930\u516b\u2925\u78b1"), null);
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

    /**
     * Type (int)Integer for the two boxing wrappers.
     */
    private static MethodType intToInteger() {
        return MethodType.methodType(Integer.class,
                int.class
        );
    }

    /**
     * Cell 10. Takes milliseconds from update(). InterruptedException from the target passes
     * through Linkage.pass unwrapped to the declared throws clause.
     */
    private static void sleep(long receiver) throws InterruptedException {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "sleep___", longToVoid(), "\u84ca\u7f16\u8418\u7f67\u8404\u7f67\u845c\u7f6a\ud7a9\ua882\ud7af\ua8c2\ud79c\ua884\ud7ba\ua889\ufa7b\ud5cb\ufa1f\ud5dc\ufa76\ud5ca\ufa7f\ud5df\u510f\u111e\u510e\u1102"), null);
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

    /**
     * Type (long)void, shared by the two sleep wrappers.
     */
    private static MethodType longToVoid() {
        return MethodType.methodType(void.class,
                long.class
        );
    }

    /**
     * Cell 11. Called with the result of currentThread() after an interrupted start delay.
     */
    private static void interruptThread(Object receiver) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "interruptThread", objectToVoid(), "\uce65\u09fe\uceb9\u098f\ucea5\u098f\ucefd\u0982\u2c74\uecc9\u2c72\uec89\u2c41\ueccf\u2c67\uecc2\u00c9\u5d8f\u00a1\u5d82\u00c6\u5d9f\u00cd\u5d99\uec6a\u1b0a\uec68\u1b0b\uec30\u1b56\uec4e"), null);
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

    /**
     * Erased type for the void wrappers that take one object: the interrupt and close helpers.
     */
    private static MethodType objectToVoid() {
        return MethodType.methodType(void.class,
                Object.class
        );
    }

    /**
     * Cell 12. Takes no arguments, so invokeExact is called with none.
     */
    private static Thread currentThread() {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "currentThread", noArgsToThread(), "\ub637\u10b4\ub6e5\u10c5\ub6f9\u10c5\ub6a1\u10c8\ub406\u6f8d\ub400\u6fcd\ub433\u6f8b\ub415\u6f86\u734e\ufeb5\u7322\ufeb2\u735a\ufea3\u735d\ufeb4\u7459\u07c1\u7463\u07dd\u7445\u07d0\u7456\u07d1\u2fc8\u906b\u2fac\u9028\u2f81\u9034\u2f81\u906d\ub791\ud9ac\ub793\ud9aa\ub7d2\ud999\ub795\ud9bf\ua6c9\u63c3\ua6c8\u6399"), null);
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

    /**
     * Type ()Thread for the two no-argument wrappers.
     */
    private static MethodType noArgsToThread() {
        return MethodType.methodType(Thread.class);
    }

    /**
     * Cell 13. It is called on the new directory in update(); mkdirTempDir uses the same key
     * prefix and data and so resolves the same target in its own cell.
     */
    private static boolean mkdirTemp(Object receiver) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "mkdirTemp", objectToBoolean(), "\u47b3\u73c8\u476f\u73a5\u4773\u73a5\u472b\u73ad\u59f2\uafc7\u59db\uaf80\u59f1\uaf8c\u5998\uaf84\u0314\udaa6\u0316\udab0\u0357\udaeb\u0325"), null);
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

    /**
     * Cell 14. Same key prefix and data as describe, linked separately.
     */
    private static String describeTemp(Object receiver) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "describeTemp", objectToString(), "\uaf8c\ucda8\uaf50\ucdc5\uaf4c\ucdc5\uaf14\ucdcd\ud297\u0b5d\ud2be\u0b1a\ud294\u0b16\ud2f7\u0b14\ua483\udb8d\ua4a7\udb9b\ua495\udb96\ua48a\udb8c\u3ab8\u79fb\u3a9c\u79ff\u3ab8\u79f6\u3ae4\u79b7\u6f42\u2cdf\u6f6f\u2cc3\u6f6f\u2c9a\u6f62\u2cd4\u504e\u02e0\u500f\u02d4\u5054\u02f5\u5049\u02e9\u5b46\u14d1"), null);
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

    /**
     * Cell 15. A false result makes update() create the extract folder.
     */
    private static boolean isTempReady(Object receiver) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "isTempReady", objectToBoolean(), "\ucd5f\ude84\ucd83\udee9\ucd9f\udee9\ucdc7\udee1\ua5d9\u3479\ua5f0\u343e\ua5da\u3432\ua5b0\u3432\u397c\u1889\u3977\u1894\u3977\u18c8\u392d\u18ba"), null);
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

    /**
     * Cell 16. Creates the extract folder; update() ignores its boolean.
     */
    private static boolean mkdirsTemp(Object receiver) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "mkdirsTemp", objectToBoolean(), "\u1d01\u5223\u1ddd\u524e\u1dc1\u524e\u1d99\u5246\ued91\u60cb\uedb8\u608c\ued92\u6080\uedf8\u6088\u9faf\ub18e\u9fad\ub198\u9fb7\ub1c2\u9fed\ub1b0"), null);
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

    /**
     * Cell 17. Receives the archive and the extract folder. An IOException from the target passes
     * through unwrapped to update()'s handler, which deletes the working directory.
     */
    private static void extractArchive(Object receiver, Object param_0) throws IOException {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "extractArchive", pairToVoid(), "\u1a6e\uac4f\u1ab3\uac16\u1af8\uac1f\u1ab3\uac0b\u2f5a\u7364\u2f5f\u736c\u2f48\u732b\u2f5d\u7377\u82f5\ua521\u82e7\ua53f\u82fb\ua53d\u82e0\ua561\u11ae\u1411\u11bf\u1400\u11af\u1404\u11a9\u144f\u31d4\u8d7f\u31f6\u8d65\u31fc\u8d7b\u31f0\u8d58\uf079\u55cb\uf061\u55d1\uf008\u55d7\uf063\u55d8\ufbfc\ufc49\ufbbd\ufc75\ufbff\ufc58\ufbe3\ufc58\u02f2\uf948\u02b2\uf90e\u029b\uf948\u02b1\uf944\ubbb7\u1a93\ubbe6\u1abe\ubbfa\u1abe\ubba3\u1ab6\u6380\ud9dc\u63a9\ud99a\u6383\ud996\u63d4\ud9da\ua2ae"), null);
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

    /**
     * Type (Object, Object)void for the archive and suppression wrappers.
     */
    private static MethodType pairToVoid() {
        return MethodType.methodType(void.class,
                Object.class,
                Object.class
        );
    }

    /**
     * Cell 18. Its String result is the parent path under which writeMarker places the marker.
     */
    private static String parentDir(Object receiver) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "parentDir", objectToString(), "\ub1a3\u65b4\ub17f\u65d9\ub163\u65d9\ub13b\u65d1\u62ee\u9a42\u62c7\u9a05\u62ed\u9a09\u6288\u9a0b\uf114\uc588\uf121\uc59d\uf103\uc599\uf11f\uc588\ufe33\u2760\ufe57\u2723\ufe7a\u273f\ufe7a\u2766\u1ee8\ua1bb\u1eea\ua1bd\u1eab\ua189\u1ef0\ua1a8\u081e\ub419\u0810\ub44c"), null);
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

    /**
     * Cell 19. Produces the text that writeMarker stores for the URL.
     */
    private static String urlText(Object receiver) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "urlText_", objectToString(), "\ua61b\ueff0\ua6c7\uef9d\ua6db\uef9d\ua683\uef92\ua34f\u271d\ua304\u273c\ua378\u2725\ua322\u271d\u6061\u0151\u607a\u0170\u6067\u016c\u6069\u012a\u71bc\u11a1\u71ff\u118c\u71e3\u118c\u71ba\u1181\ue44c\u576f\ue44a\u572e\ue47e\u5775\ue45f\u5768\u1a6d\u08e8\u1a38"), null);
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

    /**
     * Cell 20. Its File result is the directory in which download() places the part file.
     */
    private static File parentFile(Object receiver) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "parentFile", objectToFile(), "\u7b12\u2c23\u7bce\u2c4e\u7bd2\u2c4e\u7b8a\u2c46\uc710\uc75f\uc739\uc718\uc713\uc714\uc772\uc716\ua333\u7388\ua306\u739d\ua324\u7399\ua338\u7388\u3961\u78f2\u394b\u78fe\u390f\u78b2\u396b\u78f1\uc905\ua4f2\uc905\ua4ab\uc90d\ua4eb\uc94b\ua4c2\u602c\u6ac4\u6020\u6a93"), null);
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

    /**
     * Type (Object)File, used only by parentFile.
     */
    private static MethodType objectToFile() {
        return MethodType.methodType(File.class,
                Object.class
        );
    }

    /**
     * Cell 21. Turns the builder holding the part file name into a String.
     */
    private static String builderString(Object receiver) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "builderString", objectToString(), "\uf18b\uaa5e\uf157\uaa28\uf14b\uaa28\uf113\uaa25\u1eb8\uf47a\u1ebe\uf43a\u1e8a\uf460\u1eab\uf47d\ubf41\u9305\ubf6d\u9317\ubf46\u930e\ubf4b\u9307\u6208\u0edf\u620e\u0eb8\u6229\u0ea3\u6208\u0ebe\uc5a5\ufe0f\uc5e3\ufe41\uc587\ufe02\uc5aa\ufe1e\u073e\ufe73\u0733\ufe3d\u0731\ufe3b\u0770\ufe0f\u594a\u0d45\u5957\u0d59\u5959\u0d0c"), null);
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

    /**
     * Cell 22. Appends the fixed suffix to the builder and returns a StringBuilder, allowing the
     * calls in download() to be chained.
     */
    private static StringBuilder appendSuffix(Object receiver, Object param_0) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "appendSuffix", pairToBuilder(), "\u8245\ua183\u8299\ua1f5\u8285\ua1f5\u82dd\ua1f8\u18eb\u7d3a\u18ed\u7d7a\u18d9\u7d20\u18f8\u7d3d\ued7f\uf2f2\ued53\uf2e0\ued78\uf2f9\ued75\uf2f0\uaa9e\u5503\uaa8d\u5575\uaa9c\u5560\uaa82\u5561\uae57\u497c\uae15\u4951\uae09\u4951\uae50\u495c\uc9de\u108c\uc9d8\u10cd\uc9ec\u1096\uc9cd\u108b\uc378\u2346\uc32d\u2308\uc35a\u234b\uc377\u2357\ue64f\u2918\ue642\u2956\ue640\u2950\ue601\u2964\u16d7\u9658\u16ca\u9644\u16c4\u9668\u16d6\u9643\u0032\ua214\u003b\ua202\u0065"), null);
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

    /**
     * Type (Object, Object)StringBuilder for the two append wrappers.
     */
    private static MethodType pairToBuilder() {
        return MethodType.methodType(StringBuilder.class,
                Object.class,
                Object.class
        );
    }

    /**
     * Cell 23. Receives the new builder and the destination file's name, and its result is passed
     * on to appendSuffix.
     */
    private static StringBuilder appendFileName(Object receiver, Object param_0) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "appendFileName", pairToBuilder(), "\uc167\u81d5\uc1bb\u81a3\uc1a7\u81a3\uc1ff\u81ae\u175a\u9ff0\u175c\u9fb0\u1768\u9fea\u1749\u9ff7\u78cc\uf9bf\u78e0\uf9ad\u78cb\uf9b4\u78c6\uf9bd\uee42\u6035\uee51\u6043\uee40\u6056\uee5e\u6057\u13ac\uabc3\u13ee\uabee\u13f2\uabee\u13ab\uabe3\u3b9f\ued0a\u3b99\ued4b\u3bad\ued10\u3b8c\ued0d\uacae\ue0ff\uacfb\ue0b1\uac8c\ue0f2\uaca1\ue0ee\ub85e\ub6bc\ub853\ub6f2\ub851\ub6f4\ub810\ub6c0\u94a2\uffb0\u94bf\uffac\u94b1\uff80\u94a3\uffab\u554c\u53b9\u5545\u53af\u551b"), null);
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

    /**
     * Cell 24. The String it returns is the base of the part file name.
     */
    private static String fileName(Object receiver) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "fileName", objectToString(), "\uc21f\uddde\uc2c3\uddb3\uc2df\uddb3\uc287\uddbb\u9f2b\u08da\u9f02\u089d\u9f28\u0891\u9f43\u0893\u9980\u0b76\u99ab\u0b63\u9988\u0b67\u99cd\u0b2b\u9e24\u837f\u9e09\u8363\u9e09\u833a\u9e04\u8374\u8cf0\ud119\u8cb1\ud12d\u8cea\ud10c\u8cf7\ud110\u2a8d\u7daf"), null);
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

    /**
     * Cell 25. Its result decides whether download() logs the part file length before an attempt.
     */
    private static boolean fileExists(Object receiver) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "fileExists", objectToBoolean(), "\u793a\ue50c\u79e6\ue561\u79fa\ue561\u79a2\ue569\u8211\u5f0e\u8238\u5f49\u8212\u5f45\u8278\u5f45\udc23\u0f94\udc28\u0f89\udc28\u0fd5\udc72\u0fa7"), null);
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

    /**
     * Cell 26. Boxes the part file length for the log call.
     */
    private static Long boxLong(long receiver) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "boxLong_", longToLong(), "\ubcc4\u88ff\ubc16\u8890\ubc0a\u8890\ubc52\u889d\u6ab6\ubd7a\u6ab0\ubd3a\u6a9b\ubd7b\u6ab9\ubd73\uf0c9\u5480\uf0af\u549a\uf0bb\u5493\uf081\u5490\u1070\ud74b\u1071\ud74d\u1032\ud760\u102e\ud760\u921d\uc972\u9253\uc970\u9255\uc931\u927e\uc971\u883d\u2736\u8868"), null);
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

    /**
     * Type (long)Long, used only by boxLong.
     */
    private static MethodType longToLong() {
        return MethodType.methodType(Long.class,
                long.class
        );
    }

    /**
     * Cell 27. The long it returns is only logged.
     */
    private static long fileLength(Object receiver) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "fileLength", objectToLong(), "\ud08d\ud026\ud051\ud04b\ud04d\ud04b\ud015\ud043\ua970\u3d26\ua959\u3d61\ua973\u3d6d\ua919\u3d64\u482d\u4b0e\u482f\u4b14\u4820\u4b48\u4861\u4b2a"), null);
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

    /**
     * Type (Object)long, used only by fileLength.
     */
    private static MethodType objectToLong() {
        return MethodType.methodType(long.class,
                Object.class
        );
    }

    /**
     * Cell 28. Shares the key prefix and data string with boxInt and so resolves the same target,
     * in a separate cell.
     */
    private static Integer boxRetries(int receiver) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "boxRetries", intToInteger(), "\u516f\u8951\u51bd\u8921\u51a1\u8921\u51f9\u892c\u39f5\u876e\u39f3\u872e\u39dd\u876e\u39e0\u8765\uf601\u8b76\uf614\u8b14\uf610\u8b72\uf60a\u8b66\u8366\u2342\u8365\u2325\u834a\u2324\u834f\u2367\u23ea\uaf22\u23ea\uaf7b\u23e7\uaf35\u23e5\uaf33\u625d\u2311\u621c\u232c\u6217\u233f\u6217\u232a\uc428"), null);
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

    /**
     * Cell 29. Same key prefix and data as sleep. InterruptedException is passed through to
     * download(), which ends the retry loop when it arrives.
     */
    private static void sleepRetry(long receiver) throws InterruptedException {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "sleepRetry", longToVoid(), "\u463d\uba52\u46ef\uba23\u46f3\uba23\u46ab\uba2e\ub15f\uef6d\ub159\uef2d\ub16a\uef6b\ub14c\uef66\u4755\u8214\u4731\u8203\u4758\u8215\u4751\u8200\ubbf3\uffce\ubbf2\uffd2"), null);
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

    /**
     * Cell 30. Same key prefix and data as interruptThread, used after an interrupted retry sleep.
     */
    private static void interruptAgain(Object receiver) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "interruptAgain", objectToVoid(), "\uce65\u09fe\uceb9\u098f\ucea5\u098f\ucefd\u0982\u2c74\uecc9\u2c72\uec89\u2c41\ueccf\u2c67\uecc2\u00c9\u5d8f\u00a1\u5d82\u00c6\u5d9f\u00cd\u5d99\uec6a\u1b0a\uec68\u1b0b\uec30\u1b56\uec4e"), null);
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

    /**
     * Cell 31. Same key prefix and data as currentThread.
     */
    private static Thread currentThreadAgain() {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "currentThreadAgain", noArgsToThread(), "\ub637\u10b4\ub6e5\u10c5\ub6f9\u10c5\ub6a1\u10c8\ub406\u6f8d\ub400\u6fcd\ub433\u6f8b\ub415\u6f86\u734e\ufeb5\u7322\ufeb2\u735a\ufea3\u735d\ufeb4\u7459\u07c1\u7463\u07dd\u7445\u07d0\u7456\u07d1\u2fc8\u906b\u2fac\u9028\u2f81\u9034\u2f81\u906d\ub791\ud9ac\ub793\ud9aa\ub7d2\ud999\ub795\ud9bf\ua6c9\u63c3\ua6c8\u6399"), null);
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

    /**
     * Cell 32. Same key prefix and data as describe; its result is only logged before the part
     * file is copied.
     */
    private static String describePart(Object receiver) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "describePart", objectToString(), "\uaf8c\ucda8\uaf50\ucdc5\uaf4c\ucdc5\uaf14\ucdcd\ud297\u0b5d\ud2be\u0b1a\ud294\u0b16\ud2f7\u0b14\ua483\udb8d\ua4a7\udb9b\ua495\udb96\ua48a\udb8c\u3ab8\u79fb\u3a9c\u79ff\u3ab8\u79f6\u3ae4\u79b7\u6f42\u2cdf\u6f6f\u2cc3\u6f6f\u2c9a\u6f62\u2cd4\u504e\u02e0\u500f\u02d4\u5054\u02f5\u5049\u02e9\u5b46\u14d1"), null);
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

    /**
     * Cell 33. The boolean result is ignored by download().
     */
    private static boolean deleteFile(Object receiver) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "deleteFile", objectToBoolean(), "\ue348\ub786\ue394\ub7eb\ue388\ub7eb\ue3d0\ub7e3\u289d\u8d88\u28b4\u8dcf\u289e\u8dc3\u28f4\u8dc2\u1f05\u4227\u1f05\u423f\u1f05\u4263\u1f49\u4211"), null);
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

    /**
     * Cell 34. Closes the first-pass output after the copy has thrown.
     */
    private static void closeOnError(Object receiver) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeOnError", objectToVoid(), "\u0dfc\u9d73\u0d20\u9d0a\u0d3c\u9d0a\u0d64\u9d02\u5fe0\u9709\u5fc9\u974e\u5fe3\u9742\u5fc0\u9752\u6575\u8b2f\u6574\u8b2b\u6552\u8b2b\u6573\u8b3a\u4ac1\u5d14\u4aa5\u5d1a\u4acc\u5d16\u4ad3\u5d1c\u1fa9\u6e39\u1fd7"), null);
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

    /**
     * Cell 35. Receives the original error and the close error, in that order. The suppressB,
     * suppressC and suppressD wrappers share its key prefix and data.
     */
    private static void suppressA(Object receiver, Object param_0) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "suppressA", pairToVoid(), "\u8abe\u9458\u8a62\u942a\u8a7e\u942a\u8a26\u9427\u5490\u950c\u5496\u954c\u54a5\u950a\u5483\u950d\u421f\ua7b0\u420a\ua7bd\u420d\ua7dc\u4209\ua7b5\u64e5\uf02e\u64f4\uf00d\u64f1\uf00f\u64e4\uf00e\ube79\uce75\ube6e\uce38\ube46\uce7a\ube6b\uce66\ua387\ubd21\ua38a\ubd6f\ua388\ubd69\ua3c9\ubd5a\u2045\uccdc\u2042\uccd9\u204c\ucccc\u2041\ucccb\u2744\ud8d7\u2729"), null);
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

    /**
     * Cell 36. Same key prefix and data as closeOutOk, closeOut2, closeOut2Ok and
     * closeOut2OnError. Each is linked in its own cell.
     */
    private static void closeOut(Object receiver) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeOut", objectToVoid(), "\ud21b\uad07\ud2c7\uad7e\ud2db\uad7e\ud283\uad76\ua77f\u5041\ua756\u5006\ua77c\u500a\ua75f\u501a\u8f8a\u0be9\u8f8b\u0bed\u8fad\u0bed\u8f8c\u0bfc\u6907\uf45f\u6963\uf451\u690a\uf45d\u6915\uf457\uf592\u142d\uf5ec"), null);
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

    /**
     * Cell 37. The normal close of the first-pass output.
     */
    private static void closeOutOk(Object receiver) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeOutOk", objectToVoid(), "\ud21b\uad07\ud2c7\uad7e\ud2db\uad7e\ud283\uad76\ua77f\u5041\ua756\u5006\ua77c\u500a\ua75f\u501a\u8f8a\u0be9\u8f8b\u0bed\u8fad\u0bed\u8f8c\u0bfc\u6907\uf45f\u6963\uf451\u690a\uf45d\u6915\uf457\uf592\u142d\uf5ec"), null);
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

    /**
     * Cell 38. Shares its key prefix and data with closeInOk.
     */
    private static void closeInOnError(Object receiver) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeInOnError", objectToVoid(), "\ub342\ubabf\ub39e\ubac9\ub382\ubac9\ub3da\ubac1\u8125\ucd6f\u810c\ucd28\u8126\ucd24\u8103\ucd2f\u6a9c\u0609\u6a98\u062f\u6a98\u060e\u6a89\u061d\u202e\u0888\u2020\u08e1\u202c\u08fe\u2026\u08a5\u5878\ud277"), null);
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

    /**
     * Cell 39. Attaches a first-pass input close error to the original error.
     */
    private static void suppressB(Object receiver, Object param_0) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "suppressB", pairToVoid(), "\u8abe\u9458\u8a62\u942a\u8a7e\u942a\u8a26\u9427\u5490\u950c\u5496\u954c\u54a5\u950a\u5483\u950d\u421f\ua7b0\u420a\ua7bd\u420d\ua7dc\u4209\ua7b5\u64e5\uf02e\u64f4\uf00d\u64f1\uf00f\u64e4\uf00e\ube79\uce75\ube6e\uce38\ube46\uce7a\ube6b\uce66\ua387\ubd21\ua38a\ubd6f\ua388\ubd69\ua3c9\ubd5a\u2045\uccdc\u2042\uccd9\u204c\ucccc\u2041\ucccb\u2744\ud8d7\u2729"), null);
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

    /**
     * Cell 40. Its data string differs from the other input close wrappers.
     */
    private static void closeIn(Object receiver) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeIn_", objectToVoid(), "\u9e88\ue8f8\u9e54\ue88e\u9e48\ue88e\u9e10\ue886\uee0d\u8bc0\uee24\u8b87\uee0e\u8b8b\uee2b\u8b80\u2ec2\ua13a\u2ec6\ua11c\u2ec6\ua13d\u2ed7\ua12e\u7ba8\uf9e2\u7ba6\uf98b\u7baa\uf994\u7ba0\uf9cf\u507a\uee90"), null);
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

    /**
     * Cell 41. The normal close of the first-pass input, reached only after the output has closed.
     */
    private static void closeInOk(Object receiver) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeInOk", objectToVoid(), "\ub342\ubabf\ub39e\ubac9\ub382\ubac9\ub3da\ubac1\u8125\ucd6f\u810c\ucd28\u8126\ucd24\u8103\ucd2f\u6a9c\u0609\u6a98\u062f\u6a98\u060e\u6a89\u061d\u202e\u0888\u2020\u08e1\u202c\u08fe\u2026\u08a5\u5878\ud277"), null);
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

    /**
     * Cell 42. Closes the second-pass output after converter.b has thrown.
     */
    private static void closeOut2OnError(Object receiver) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeOut2OnError", objectToVoid(), "\ud21b\uad07\ud2c7\uad7e\ud2db\uad7e\ud283\uad76\ua77f\u5041\ua756\u5006\ua77c\u500a\ua75f\u501a\u8f8a\u0be9\u8f8b\u0bed\u8fad\u0bed\u8f8c\u0bfc\u6907\uf45f\u6963\uf451\u690a\uf45d\u6915\uf457\uf592\u142d\uf5ec"), null);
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

    /**
     * Cell 43. Attaches a second-pass output close error to the original error.
     */
    private static void suppressC(Object receiver, Object param_0) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "suppressC", pairToVoid(), "\u8abe\u9458\u8a62\u942a\u8a7e\u942a\u8a26\u9427\u5490\u950c\u5496\u954c\u54a5\u950a\u5483\u950d\u421f\ua7b0\u420a\ua7bd\u420d\ua7dc\u4209\ua7b5\u64e5\uf02e\u64f4\uf00d\u64f1\uf00f\u64e4\uf00e\ube79\uce75\ube6e\uce38\ube46\uce7a\ube6b\uce66\ua387\ubd21\ua38a\ubd6f\ua388\ubd69\ua3c9\ubd5a\u2045\uccdc\u2042\uccd9\u204c\ucccc\u2041\ucccb\u2744\ud8d7\u2729"), null);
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

    /**
     * Cell 44. Used in the branch of the second-pass handler where out2Error is null.
     */
    private static void closeOut2(Object receiver) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeOut2", objectToVoid(), "\ud21b\uad07\ud2c7\uad7e\ud2db\uad7e\ud283\uad76\ua77f\u5041\ua756\u5006\ua77c\u500a\ua75f\u501a\u8f8a\u0be9\u8f8b\u0bed\u8fad\u0bed\u8f8c\u0bfc\u6907\uf45f\u6963\uf451\u690a\uf45d\u6915\uf457\uf592\u142d\uf5ec"), null);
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

    /**
     * Cell 45. The normal close of the second-pass output.
     */
    private static void closeOut2Ok(Object receiver) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeOut2Ok", objectToVoid(), "\ud21b\uad07\ud2c7\uad7e\ud2db\uad7e\ud283\uad76\ua77f\u5041\ua756\u5006\ua77c\u500a\ua75f\u501a\u8f8a\u0be9\u8f8b\u0bed\u8fad\u0bed\u8f8c\u0bfc\u6907\uf45f\u6963\uf451\u690a\uf45d\u6915\uf457\uf592\u142d\uf5ec"), null);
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

    /**
     * Cell 46. Shares its key prefix and data with closeIn2 and closeIn2Ok.
     */
    private static void closeIn2OnError(Object receiver) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeIn2OnError", objectToVoid(), "\u3494\u995e\u3448\u9928\u3454\u9928\u340c\u9920\ub141\ufa69\ub168\ufa2e\ub142\ufa22\ub167\ufa29\u2e8e\u8417\u2e8a\u8431\u2e8a\u8410\u2e9b\u8403\uc7d5\u5c18\uc7db\u5c71\uc7d7\u5c6e\uc7dd\u5c35\u911b\u154c"), null);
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

    /**
     * Cell 47. Attaches a second-pass input close error to the original error.
     */
    private static void suppressD(Object receiver, Object param_0) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "suppressD", pairToVoid(), "\u8abe\u9458\u8a62\u942a\u8a7e\u942a\u8a26\u9427\u5490\u950c\u5496\u954c\u54a5\u950a\u5483\u950d\u421f\ua7b0\u420a\ua7bd\u420d\ua7dc\u4209\ua7b5\u64e5\uf02e\u64f4\uf00d\u64f1\uf00f\u64e4\uf00e\ube79\uce75\ube6e\uce38\ube46\uce7a\ube6b\uce66\ua387\ubd21\ua38a\ubd6f\ua388\ubd69\ua3c9\ubd5a\u2045\uccdc\u2042\uccd9\u204c\ucccc\u2041\ucccb\u2744\ud8d7\u2729"), null);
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

    /**
     * Cell 48. Used in the branch of the second-pass input handler where in2Error is null.
     */
    private static void closeIn2(Object receiver) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeIn2", objectToVoid(), "\u3494\u995e\u3448\u9928\u3454\u9928\u340c\u9920\ub141\ufa69\ub168\ufa2e\ub142\ufa22\ub167\ufa29\u2e8e\u8417\u2e8a\u8431\u2e8a\u8410\u2e9b\u8403\uc7d5\u5c18\uc7db\u5c71\uc7d7\u5c6e\uc7dd\u5c35\u911b\u154c"), null);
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

    /**
     * Cell 49. The normal close of the second-pass input, the last step of transform().
     */
    private static void closeIn2Ok(Object receiver) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeIn2Ok", objectToVoid(), "\u3494\u995e\u3448\u9928\u3454\u9928\u340c\u9920\ub141\ufa69\ub168\ufa2e\ub142\ufa22\ub167\ufa29\u2e8e\u8417\u2e8a\u8431\u2e8a\u8410\u2e9b\u8403\uc7d5\u5c18\uc7db\u5c71\uc7d7\u5c6e\uc7dd\u5c35\u911b\u154c"), null);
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

    /**
     * Cell 50. Produces the text that findMatchingDir compares with each marker.
     */
    private static String urlPath(Object receiver) {
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "urlPath_", objectToString(), "\ud545\udca0\ud599\udccd\ud585\udccd\ud5dd\udcc2\u77c8\u438d\u7783\u43ac\u77ff\u43b5\u77a5\u438d\u5c0d\u3c33\u5c16\u3c12\u5c0b\u3c0e\u5c05\u3c48\u6f3a\uadc5\u6f79\uade8\u6f65\uade8\u6f3c\uade5\ua132\u1677\ua134\u1636\ua100\u166d\ua121\u1670\uf179\ua1b9\uf12c"), null);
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

    /**
     * Cell 51. Returns Object, and findMatchingDir casts the result to File[] before iterating.
     */
    private static Object listFilesRaw(Object receiver) {
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "listFilesRaw", objectToObject(), "\u42ad\u0e44\u4271\u0e29\u426d\u0e29\u4235\u0e21\u6920\u5ce3\u6909\u5ca4\u6923\u5ca8\u6946\u5ca1\ub9f5\u598d\ub9e8\u59b8\ub9f5\u5992\ub9f9\u598d\ud76d\ub522\ud71e\ub547\ud72f\ub56a\ud733\ub56a\u209b\uea70\u20db\uea36\u20f2\uea70\u20d8\uea7c\ub7a2"), null);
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

    /**
     * Type (Object)Object, used only by listFilesRaw.
     */
    private static MethodType objectToObject() {
        return MethodType.methodType(Object.class,
                Object.class
        );
    }

    /**
     * Cell 52. Filters findMatchingDir's candidates before their marker is checked.
     */
    private static boolean isDirectory(Object receiver) {
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "isDirectory", objectToBoolean(), "\u0c6c\u4ad1\u0cb0\u4abc\u0cac\u4abc\u0cf4\u4ab4\u7a66\ucc31\u7a4f\ucc76\u7a65\ucc7a\u7a02\ucc76\ue25a\uee23\ue240\uee15\ue24c\uee04\ue25d\uee08\u87c9\uc89f\u8793\uc8cf\u87e1"), null);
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

    /**
     * Cell 53. Decides whether a candidate's marker is read at all.
     */
    private static boolean markerExists(Object receiver) {
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "markerExists", objectToBoolean(), "\u0e45\uab24\u0e99\uab49\u0e85\uab49\u0edd\uab41\uc443\u246b\uc46a\u242c\uc440\u2420\uc42a\u2420\u8d1d\ud1e6\u8d16\ud1fb\u8d16\ud1a7\u8d4c\ud1d5"), null);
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

    /**
     * Cell 54. Compares the URL text with a marker's trimmed content; a true result ends the scan.
     */
    private static boolean sameText(Object receiver, Object param_0) {
        Linkage linkage = Linkage.cells.get(54);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "sameText", pairToBoolean(), "\u77d0\ua8e2\u770c\ua893\u7710\ua893\u7748\ua89e\u1b38\ufe18\u1b3e\ufe58\u1b0a\ufe02\u1b2b\ufe1f\ue954\u7eb2\ue93c\u7eb0\ue94b\u7ea0\ue95b\u7eb9\u49a6\u7d88\u4999\u7dca\u49b4\u7dd6\u49b4\u7d8f\uf492\u7aeb\uf490\u7aed\uf4d1\u7ac5\uf49c\u7ae0\u6c5f\u3ee9\u6c4e\u3eb1\u6c13\u3ed0"), null);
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

    /**
     * Type (Object, Object)boolean, used only by sameText.
     */
    private static MethodType pairToBoolean() {
        return MethodType.methodType(boolean.class,
                Object.class,
                Object.class
        );
    }

    /**
     * Cell 55. Applied to the raw marker text before comparison.
     */
    private static String trimText(Object receiver) {
        Linkage linkage = Linkage.cells.get(55);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "trimText", objectToString(), "\u1599\uc229\u1545\uc258\u1559\uc258\u1501\uc255\ub54e\uaaae\ub548\uaaee\ub57c\uaab4\ub55d\uaaa9\ua8f8\u325f\ua892\u324c\ua8e4\u3251\ua8fb\u3210\u670d\ua74f\u674e\ua762\u6752\ua762\u670b\ua76f\u414f\u43c5\u4149\u4384\u417d\u43df\u415c\u43c2\u4f0e\uf86a\u4f5b"), null);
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

    /**
     * Cell 56. The check refresh() makes before creating the base directory.
     */
    private static boolean configDirExists(Object receiver) {
        Linkage linkage = Linkage.cells.get(56);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "configDirExists", objectToBoolean(), "\ua5d7\uec7f\ua50b\uec12\ua517\uec12\ua54f\uec1a\u9b9d\u620e\u9bb4\u6249\u9b9e\u6245\u9bf4\u6245\ub4fc\u14dc\ub4f7\u14c1\ub4f7\u149d\ub4ad\u14ef"), null);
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

    /**
     * Cell 57. Creates the base directory in refresh(); its result is ignored.
     */
    private static boolean mkdirConfig(Object receiver) {
        Linkage linkage = Linkage.cells.get(57);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "mkdirConfig", objectToBoolean(), "\u663b\ucb3b\u66e7\ucb56\u66fb\ucb56\u66a3\ucb5e\uf264\u9738\uf24d\u977f\uf267\u9773\uf20e\u977b\u8702\u5f2c\u8700\u5f3a\u8741\u5f61\u8733"), null);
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

    /**
     * Cell 58. Same key prefix and data as mkdirTemp; it is called on refresh()'s new directory.
     */
    private static boolean mkdirTempDir(Object receiver) {
        Linkage linkage = Linkage.cells.get(58);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "mkdirTempDir", objectToBoolean(), "\u47b3\u73c8\u476f\u73a5\u4773\u73a5\u472b\u73ad\u59f2\uafc7\u59db\uaf80\u59f1\uaf8c\u5998\uaf84\u0314\udaa6\u0316\udab0\u0357\udaeb\u0325"), null);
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

    /**
     * Cell 59, the last one. Same key prefix and data as describe, and only logged.
     */
    private static String describeTempDir(Object receiver) {
        Linkage linkage = Linkage.cells.get(59);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "describeTempDir", objectToString(), "\uaf8c\ucda8\uaf50\ucdc5\uaf4c\ucdc5\uaf14\ucdcd\ud297\u0b5d\ud2be\u0b1a\ud294\u0b16\ud2f7\u0b14\ua483\udb8d\ua4a7\udb9b\ua495\udb96\ua48a\udb8c\u3ab8\u79fb\u3a9c\u79ff\u3ab8\u79f6\u3ae4\u79b7\u6f42\u2cdf\u6f6f\u2cc3\u6f6f\u2c9a\u6f62\u2cd4\u504e\u02e0\u500f\u02d4\u5054\u02f5\u5049\u02e9\u5b46\u14d1"), null);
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
        /**
         * Sixty slots, one per wrapper or handle method in this class, at indices 0 to 59. Each
         * slot is written at most once, through compareAndSet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(60);
        /**
         * The linked result: a CallSite for the wrappers or a MethodHandle for bootstrapHandle. It
         * is null when linking failed.
         */
        private final Object value;
        /**
         * The error from a failed link, or null on success. Only one of value and error is
         * meaningful.
         */
        private final LinkageError error;

        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes the entry only if the slot is still empty and then returns whatever the slot
         * holds, so racing threads all end up with the first stored outcome.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows a remembered link failure every time it is called. Otherwise returns the cached
         * value.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Runs the bootstrap handle with the lookup, key, requested type and data, then makes sure
         * it produced a CallSite whose target type equals the requested type, args[2].
         */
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

        /**
         * Converts a reflective lookup failure into a LinkageError. A LinkageError cause is
         * returned as it is; otherwise the error class matches the exception kind, with
         * IncompatibleClassChangeError as the default.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            // The cause is the original exception's cause when it has one, and otherwise the
            // exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Throws t unchecked and unwrapped, so a checked exception from a target reaches the
         * wrapper's caller as it is. The return type exists only so callers can write "throw
         * pass(t)".
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
