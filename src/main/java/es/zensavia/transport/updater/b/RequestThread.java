/*
 * Serves one client connection per thread. run reads a single command line of at most 8192 UTF-8
 * characters, picks one of three answers by the int that hashOf gives for the cleaned line,
 * confirms it with a match call, and then closes the socket and both streams. Every stream,
 * reader, builder, string and socket operation in run goes through a small static helper that owns
 * one slot of Linkage.CACHE. On its first call a helper asks ry, through the handle cached in slot
 * 1, to decipher a descriptor using the helper's name string as key and to resolve the target
 * method. The resulting call site, or the link error, is cached, so later calls only invoke the
 * stored target, and threads that race to link the same slot all keep the first link stored.
 */
package es.zensavia.transport.updater.b;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clase encargada de atender las peticiones de los clientes.
 *
 */
public class RequestThread extends Thread {

    /**
     * Logger de la clase.
     */
    private final static Logger log = LoggerFactory.getLogger(RequestThread.class);

    /**
     * Socket del cliente.
     */
    private final Socket socket;

    /**
     * Referencia a la actualización.
     */
    private final c handler;

    /**
     * Método constructor.
     *
     * @param socket Socket del cliente.
     * @param handler Referencia a la actualización.
     */
    public RequestThread(final Socket socket, final c handler) {
        this.socket = socket;
        this.handler = handler;

        // Daemon status must be set before start, and setting it in the constructor guarantees
        // that order; a daemon thread does not keep the JVM running, so a connection still being
        // served does not block shutdown.
        this.setDaemon(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("checkstyle:MagicNumber")
    public void run() {
        // The nested blocks act like try-with-resources over in and out. On failure each stream is
        // closed, any error from that close is attached as suppressed to the original error, and
        // the original is rethrown. On success out is closed first and then in.
        try {
            // Both streams are taken from the socket before anything is read; if getOutput fails,
            // only in has to be closed on the way out.
            InputStream in = getInput(socket);
            Throwable inFailure = null;
            try {
                try {
                    OutputStream out = getOutput(socket);
                    Throwable outFailure = null;
                    try {
                        try {
                            // Bytes are decoded as UTF-8, so the 8192 limit below counts chars,
                            // not bytes; with a Charset argument, malformed input becomes
                            // replacement characters instead of an exception.
                            InputStreamReader isr = new InputStreamReader(in, StandardCharsets.UTF_8);
                            BufferedReader reader = new BufferedReader(isr, 8192);

                            int c;
                            StringBuilder s = new StringBuilder();
                            /*
                             * Leemos de forma segura
                             */
                            for (int i = 0; i < 8192 && (c = readChar(reader)) != -1 && c != '\r' && c != '\n'; i++) {
                                // The loop ends at end of stream (-1), at the first CR or LF, or
                                // after 8192 characters, whichever comes first. For input
                                // "abc\r\n" it appends 'a', 'b' and 'c', stops at '\r' and leaves
                                // '\n' unread; a longer line keeps only its first 8192 characters.
                                // The cast to char is sound because -1 has already ended the loop.
                                append(s, (char) c);
                            }

                            // The builder's text passes through toText and then normalize, and
                            // only the String that results is tested by the switch and the match
                            // calls; an empty line still reaches the switch.
                            String cmdLine = normalize(toText(s));
                            log.debug(d$c.Y(""), cmdLine);

                            // ps wraps out with autoflush off and is never closed itself; the
                            // answer helpers write through it, and out is closed after the switch.
                            PrintStream ps = new PrintStream(out, false, d$c.Y(""));
                            // Each case pairs an int from hashOf with a match call that must also
                            // succeed, so a line that only shares a hash does not trigger an
                            // answer. A line with no matching case, or with a failing match, gets
                            // nothing written and goes straight on to closeSocket.
                            switch (hashOf(cmdLine)) {
                                case -2078018607:
                                    if (matchesIsDownloaded(cmdLine, d$c.Y(""))) {
                                        answerIsDownloaded(ps);
                                    }
                                    break;
                                case -838846263:
                                    if (matchesUpdate(cmdLine, d$c.Y(""))) {
                                        // answerUpdate is the only answer that also receives the
                                        // socket; its call type, voidPairType(), has two
                                        // parameters.
                                        answerUpdate(ps, socket);
                                    }
                                    break;
                                case 351608024:
                                    if (matchesVersion(cmdLine, d$c.Y(""))) {
                                        answerVersion(ps);
                                    }
                                    break;
                            }
                            // Reached only when nothing above threw; on any earlier exception this
                            // call is skipped and only the stream handlers below run.
                            closeSocket(socket);
                        } catch (Throwable t) {
                            // Recording the throwable tells the handler below to close out while
                            // keeping this error as the primary one.
                            outFailure = t;
                            throw t;
                        }
                    } catch (Throwable t) {
                        /* Cierre del stream de salida conservando el error original */
                        if (out != null) {
                            // With outFailure set, an error thrown by the close does not replace
                            // the original: it is added as suppressed, and the original is
                            // rethrown at the end of this block.
                            if (outFailure != null) {
                                try {
                                    closeOutputAfterError(out);
                                } catch (Throwable closeFailure) {
                                    addSuppressedOutput(outFailure, closeFailure);
                                }
                            } else {
                                closeOutputAfterThrow(out);
                            }
                        }
                        throw t;
                    }
                    // Reached only if the block above completed without throwing, so out is closed
                    // here before in is closed further down.
                    if (out != null) {
                        closeOutput(out);
                    }
                } catch (Throwable t) {
                    // Any failure in the output part, including one from getOutput itself, lands
                    // here and is recorded so that in can be closed with it kept as primary.
                    inFailure = t;
                    throw t;
                }
            } catch (Throwable t) {
                /* Cierre del stream de entrada conservando el error original */
                if (in != null) {
                    // Same handling as for out: a failure while closing in becomes suppressed on
                    // inFailure instead of replacing it.
                    if (inFailure != null) {
                        try {
                            closeInputAfterError(in);
                        } catch (Throwable closeFailure) {
                            addSuppressedInput(inFailure, closeFailure);
                        }
                    } else {
                        closeInputAfterThrow(in);
                    }
                }
                throw t;
            }
            // On the path with no error, in is closed last, after out.
            if (in != null) {
                closeInput(in);
            }
        } catch (Exception ex) {
            // Checked exceptions from the linked targets arrive undeclared through Linkage.pass,
            // and this catch still receives them at run time. They and runtime exceptions are only
            // logged at debug level, so the client sees just the end of its connection; Errors,
            // cached LinkageErrors among them, are not caught and end the thread.
            log.debug(d$c.Y(""), ex);
        }
    }

    /**
     * Cada llamada se enlaza en su primera ejecución mediante {@link #ry} y el
     * enlace queda guardado en la caché de {@link Linkage}.
     *
     * @param socket Socket del cliente.
     * @return Stream de entrada.
     */
    private static InputStream getInput(final Object socket) {
        // Slot 0 belongs to this helper alone; null means no link has been stored yet, either
        // because none was tried or because another thread's attempt has not finished.
        Linkage linked = Linkage.CACHE.get(0);
        if (linked == null) {
            try {
                // site passes the lookup, the name string as ry's key, the expected type and the
                // ciphered descriptor to ry. bootstrapHandle() is evaluated inside this try, so a
                // failure cached in slot 1 is caught below and stored in slot 0 as well.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getInput", inputType(), "\ue93a\u0b8b\ue9e6\u0be5\ue9fa\u0be5\ue9a2\u0bea\u0abe\ud542\u0af5\ud565\u0ab4\ud555\u0ab0\ud553\u82a0\u62f1\u82b3\u629a\u82a0\u62b6\u82ba\u628f\ua23f\ud193\ua219\ud193\ua238\ud182\ua22b\ud18a\u57a6\u0dd7\u57c2\u0d94\u57ef\u0d88\u57ef\u0dd1\u6a65\uab8e\u6a23\uaba8\u6a62\uab91\u6a79\uab95\u76cf\u2f58\u76ee\u2f49\u76fd\u2f41\u76a7"), null);
            } catch (LinkageError error) {
                // Once the error is stored, every later call rethrows the same LinkageError from
                // get() instead of trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call's static type to equal the target's type exactly. The
            // Object argument and the InputStream cast make it (Object)InputStream, the type
            // inputType() gives, so changing either one throws WrongMethodTypeException.
            return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(socket);
        } catch (Throwable thrown) {
            // pass rethrows the target's throwable unchanged, checked or not; the throw keyword
            // only satisfies the compiler, since pass never returns normally.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param socket Socket del cliente.
     * @return Stream de salida.
     */
    private static OutputStream getOutput(final Object socket) {
        Linkage linked = Linkage.CACHE.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getOutput", outputType(), "\u42f6\u6c12\u422a\u6c7c\u4236\u6c7c\u426e\u6c73\u4af4\u1556\u4abf\u1571\u4afe\u1541\u4afa\u1547\udec0\u14b6\uded3\u14dc\udec0\u14f6\udec1\u14cd\u3c42\u7c60\u3c46\u7c46\u3c46\u7c67\u3c57\u7c74\uc456\u4837\uc412\u4853\uc451\u487e\uc44d\u487e\uf87c\u3ac7\uf83c\u3a81\uf81c\u3adb\uf827\u3ade\u7e5c\u181f\u7e7a\u181f\u7e5b\u180e\u7e48\u1806\uca0d"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The OutputStream cast with one Object argument yields the call type
            // (Object)OutputStream, matching outputType() as checked in site.
            return (OutputStream) ((CallSite) linked.get()).getTarget().invokeExact(socket);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param input Lector de entrada.
     * @return Caracter leido del buffer.
     */
    private static int readChar(final Object input) {
        Linkage linked = Linkage.CACHE.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "readChar", intType(), "\u105c\uc63c\u1080\uc64b\u109c\uc64b\u10c4\uc643\u6434\u8785\u6419\u87de\u643d\u87cd\u643e\u87d9\u9610\u9da3\u9627\u9da2\u9614\u9da3\u9610\u9db5\uda5b\u69a8\uda3a\u69bb\uda3b\u69f2\uda76\u6993"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The (int) cast gives the call type (Object)int. readChar and hashOf both link with
            // intType() but keep separate slots, 3 and 7, because each resolves its own
            // descriptor.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(input);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param s Builder.
     * @param c Char.
     * @return StringBuilder.
     */
    private static StringBuilder append(final Object s, final char c) {
        Linkage linked = Linkage.CACHE.get(4);
        if (linked == null) {
            try {
                // This is the only helper with a primitive parameter; appendType() declares it as
                // char, so the char argument passed to invokeExact must stay a char and not be
                // widened.
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "append__", appendType(), "\ua969\u90b1\ua9b5\u90c7\ua9a9\u90c7\ua9f1\u90ca\ua6e7\uf0ae\ua6e1\uf0ee\ua6d5\uf0b4\ua6f4\uf0a9\u6b47\u87c9\u6b6b\u87db\u6b40\u87c2\u6b4d\u87cb\u9754\u2638\u9747\u264e\u9756\u265b\u9748\u265a\u527e\uc7ee\u527f\uc7e1\u523c\uc7cc\u5220\uc7cc\udc9b\u3c1e\udcd5\u3c1c\udcd3\u3c5d\udce7\u3c06\uc4e1\u7d6c\uc4fd\u7d62\uc4d1\u7d70\uc4fa\u7d69\ua24c\ufa37\ua25a\ufa69"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            // The StringBuilder returned keeps the call type equal to appendType(); run ignores it
            // and keeps using s.
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(s, c);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param s Texto.
     * @return Comando.
     */
    private static String normalize(final Object s) {
        Linkage linked = Linkage.CACHE.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "normalize", stringType(), "\ua7c9\u12d7\ua715\u12a6\ua709\u12a6\ua751\u12ab\u4ecd\u4c41\u4ecb\u4c01\u4eff\u4c5b\u4ede\u4c46\u8d70\ub4a0\u8d1a\ub4b3\u8d6c\ub4ae\u8d73\ub4ef\u442d\u5233\u446e\u521e\u4472\u521e\u442b\u5213\u477c\u8b23\u477a\u8b62\u474e\u8b39\u476f\u8b24\u18f2\uf5e0\u18a7"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            // normalize and toText both link with stringType(), (Object)String, in slots 5 and 6.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(s);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param s Builder.
     * @return Texto.
     */
    private static String toText(final Object s) {
        Linkage linked = Linkage.CACHE.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "toText__", stringType(), "\uf91b\ua075\uf9c7\ua003\uf9db\ua003\uf983\ua00e\uba6f\u0148\uba69\u0108\uba5d\u0152\uba7c\u014f\ud833\u05d2\ud81f\u05c0\ud834\u05d9\ud839\u05d0\uc5c6\u7983\uc5c0\u79e4\uc5e7\u79ff\uc5c6\u79e2\u2fbf\uc5fb\u2ff9\uc5b5\u2f9d\uc5f6\u2fb0\uc5ea\u8664\u811b\u8669\u8155\u866b\u8153\u862a\u8167\u527b\u3289\u5266\u3295\u5268\u32c0"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(s);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param cmdLine Comando.
     * @return Hash.
     */
    private static int hashOf(final Object cmdLine) {
        Linkage linked = Linkage.CACHE.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "hashOf__", intType(), "\uc78d\uab8c\uc751\uabfd\uc74d\uabfd\uc715\uabf0\ua7ab\u9d2e\ua7ad\u9d6e\ua799\u9d34\ua7b8\u9d29\u3014\u67b8\u3072\u67b7\u301b\u67ac\u3012\u679c\u1359\u9251\u1353\u921d\u131f\u927c"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            // The int returned here is the only switch key in run.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(cmdLine);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param cmdLine Comando.
     * @param token Token.
     * @return Resultado.
     */
    private static boolean matchesIsDownloaded(final Object cmdLine, final Object token) {
        Linkage linked = Linkage.CACHE.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "matchesIsDownloaded", booleanType(), "\u06c7\ubb69\u061b\ubb18\u0607\ubb18\u065f\ubb15\ud4b3\uf6f6\ud4b5\uf6b6\ud481\uf6ec\ud4a0\uf6f1\uc6a7\uc486\uc6cf\uc484\uc6b8\uc494\uc6a8\uc48d\u9a60\u33a8\u9a5f\u33ea\u9a72\u33f6\u9a72\u33af\u262b\u7427\u2629\u7421\u2668\u7409\u2625\u742c\ucd17\u7566\ucd06\u753e\ucd5b\u755f"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            // token is declared Object so that the call type is (Object, Object)boolean, the type
            // booleanType() gives; matchesUpdate and matchesVersion use the same shape.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(cmdLine, token);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param cmdLine Comando.
     * @param token Token.
     * @return Resultado.
     */
    private static boolean matchesUpdate(final Object cmdLine, final Object token) {
        Linkage linked = Linkage.CACHE.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "matchesUpdate", booleanType(), "\u0bc9\u26cc\u0b15\u26bd\u0b09\u26bd\u0b51\u26b0\u5b87\u271a\u5b81\u275a\u5bb5\u2700\u5b94\u271d\u8306\u0df5\u836e\u0df7\u8319\u0de7\u8309\u0dfe\u5caf\u1a37\u5c90\u1a75\u5cbd\u1a69\u5cbd\u1a30\ua3fa\u27c0\ua3f8\u27c6\ua3b9\u27ee\ua3f4\u27cb\uf380\u8fe6\uf391\u8fbe\uf3cc\u8fdf"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(cmdLine, token);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param cmdLine Comando.
     * @param token Token.
     * @return Resultado.
     */
    private static boolean matchesVersion(final Object cmdLine, final Object token) {
        Linkage linked = Linkage.CACHE.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "matchesVersion", booleanType(), "\uec05\u0402\uecd9\u0473\uecc5\u0473\uec9d\u047e\u46ed\ub0e6\u46eb\ub0a6\u46df\ub0fc\u46fe\ub0e1\u3da3\u368d\u3dcb\u368f\u3dbc\u369f\u3dac\u3686\u8f30\u7442\u8f0f\u7400\u8f22\u741c\u8f22\u7445\u4ed1\ua04b\u4ed3\ua04d\u4e92\ua065\u4edf\ua040\ue4d7\u5878\ue4c6\u5820\ue49b\u5841"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(cmdLine, token);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param ps Print stream.
     */
    private static void answerVersion(final Object ps) {
        Linkage linked = Linkage.CACHE.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "answerVersion", voidType(), "\u5c16\u3c9a\u5ccb\u3cc8\u5c80\u3cc1\u5ccb\u3cd5\u702c\u85e6\u7029\u85ee\u703e\u85a9\u702b\u85f5\u060e\u4563\u061c\u457d\u0600\u457f\u061b\u4523\u6ff2\u83f6\u6fe3\u83e7\u6ff3\u83e3\u6ff5\u83a8\u35a9\u9f95\u35a8\u9fba\u35aa\u9f93\u3587\u9fd1\u0869\ua467\u0869\ua43e\u0861\ua47e\u0827\ua441\uaef4\ufe1b\uaee8\ufe06\uaed5\ufe06\uaef4\ufe17\u5c86\u193a\u5cdc\u197e\u5cb1"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        // With no cast and no assignment the call's return type is void, which together with the
        // Object argument matches voidType().
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(ps);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param ps Print stream.
     */
    private static void answerIsDownloaded(final Object ps) {
        Linkage linked = Linkage.CACHE.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "answerIsDownloaded", voidType(), "\u9530\u6c42\u95ed\u6c10\u95a6\u6c19\u95ed\u6c0d\ueccb\u9c85\uecce\u9c8d\uecd9\u9cca\ueccc\u9c96\u5c28\ua51f\u5c3a\ua501\u5c26\ua503\u5c3d\ua55f\u0cea\u4945\u0cfb\u4954\u0ceb\u4950\u0ced\u491b\uace0\u8b8e\uace1\u8ba1\uace0\u8b88\uacce\u8bca\u84ed\uf486\u84ed\uf4df\u84e5\uf49f\u84a3\uf4a0\ua96b\u3701\ua977\u371c\ua94a\u371c\ua96b\u370d\u58df\uce93\u5885\uced7\u58e8"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(ps);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param ps Print stream.
     * @param socket Socket del cliente.
     */
    private static void answerUpdate(final Object ps, final Object socket) {
        Linkage linked = Linkage.CACHE.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "answerUpdate", voidPairType(), "\u5cd2\u58e1\u5c0f\u58b3\u5c44\u58ba\u5c0f\u58ae\udb1a\u3eb2\udb1f\u3eba\udb08\u3efd\udb1d\u3ea1\u24e6\uc2b5\u24f4\uc2ab\u24e8\uc2a9\u24f3\uc2f5\u4849\u968b\u4858\u969a\u4848\u969e\u484e\u96d5\ua10e\u1b8e\ua10f\u1ba1\ua10d\u1b88\ua120\u1bca\u797e\u910a\u797e\u9153\u7976\u9113\u7930\u912c\u4c36\u9820\u4c2a\u983d\u4c17\u983d\u4c36\u982c\ub338\u250d\ub362\u252c\ub333\u2501\ub32f\u2501\u56ef\u931f\u56a5\u9305\u56ef\u9322\u56af\u9312\u5ee2\u79d0\u5efd\u798e\u5ea0\u79e3"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        // Two Object arguments and no result match voidPairType(), the shape shared by
        // answerUpdate and both addSuppressed helpers.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(ps, socket);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param socket Socket del cliente.
     */
    private static void closeSocket(final Object socket) {
        Linkage linked = Linkage.CACHE.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeSocket", voidType(), "\ua804\ucc2d\ua8d8\ucc43\ua8c4\ucc43\ua89c\ucc4c\u50f6\u43f5\u50bd\u43d2\u50fc\u43e2\u50f8\u43e4\u5971\u0d26\u5966\u0d4f\u596a\u0d50\u5960\u0d0b\uc086\uf3e7"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        // closeSocket links in slot 14 with voidType() like the stream close helpers.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(socket);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param out Stream de salida.
     */
    private static void closeOutputAfterError(final Object out) {
        Linkage linked = Linkage.CACHE.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeOutputAfterError", voidType(), "\ud21b\uad0b\ud2c7\uad7e\ud2db\uad7e\ud283\uad76\ua77f\u5041\ua75f\u501a\ua764\u501f\ua765\u501b\u8fad\u0bed\u8f8c\u0bfc\u8f9f\u0bf4\u8ffb\u0bfa\u690a\uf45d\u6915\uf457\u694e\uf41b\u6930"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(out);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param failure Error original.
     * @param suppressed Error del cierre.
     */
    private static void addSuppressedOutput(final Object failure, final Object suppressed) {
        Linkage linked = Linkage.CACHE.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "addSuppressedOutput", voidPairType(), "\uc529\uced6\uc5f5\ucea4\uc5e9\ucea4\uc5b1\ucea9\u7d8c\u4af7\u7d8a\u4ab7\u7db9\u4af1\u7d9f\u4af6\u9736\u948b\u9723\u9486\u9724\u94e7\u9720\u948e\u529c\ud438\u528d\ud41b\u5288\ud419\u529d\ud418\u3183\uf3d8\u3194\uf395\u31bc\uf3d7\u3191\uf3cb\u22ca\u2501\u22c7\u254f\u22c5\u2549\u2284\u257a\u29c7\uf579\u29c0\uf57c\u29ce\uf569\u29c3\uf56e\uacfa\u7447\uac97"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        // failure and suppressed are passed as Object; the resolved target is adapted by asType in
        // ry, so an argument of the wrong class would fail only at this call.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(failure, suppressed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param out Stream de salida.
     */
    private static void closeOutputAfterThrow(final Object out) {
        Linkage linked = Linkage.CACHE.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeOutputAfterThrow", voidType(), "\ud21b\uad0b\ud2c7\uad7e\ud2db\uad7e\ud283\uad76\ua77f\u5041\ua75f\u501a\ua764\u501f\ua765\u501b\u8fad\u0bed\u8f8c\u0bfc\u8f9f\u0bf4\u8ffb\u0bfa\u690a\uf45d\u6915\uf457\u694e\uf41b\u6930"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(out);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param out Stream de salida.
     */
    private static void closeOutput(final Object out) {
        Linkage linked = Linkage.CACHE.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeOutput", voidType(), "\ud21b\uad0b\ud2c7\uad7e\ud2db\uad7e\ud283\uad76\ua77f\u5041\ua75f\u501a\ua764\u501f\ua765\u501b\u8fad\u0bed\u8f8c\u0bfc\u8f9f\u0bf4\u8ffb\u0bfa\u690a\uf45d\u6915\uf457\u694e\uf41b\u6930"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(out);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param in Stream de entrada.
     */
    private static void closeInputAfterError(final Object in) {
        Linkage linked = Linkage.CACHE.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeInputAfterError", voidType(), "\u5092\u88bc\u504e\u88ce\u5052\u88ce\u500a\u88c6\u63f3\u7e81\u63d5\u7ec1\u63ec\u7eda\u63e8\u7efc\ub99c\u9f9c\ub98d\u9f8f\ub985\u9feb\ub98b\u9f82\ud612\ub418\ud618\ub443\ud654\ub43d"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(in);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param failure Error original.
     * @param suppressed Error del cierre.
     */
    private static void addSuppressedInput(final Object failure, final Object suppressed) {
        Linkage linked = Linkage.CACHE.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "addSuppressedInput", voidPairType(), "\uc529\uced6\uc5f5\ucea4\uc5e9\ucea4\uc5b1\ucea9\u7d8c\u4af7\u7d8a\u4ab7\u7db9\u4af1\u7d9f\u4af6\u9736\u948b\u9723\u9486\u9724\u94e7\u9720\u948e\u529c\ud438\u528d\ud41b\u5288\ud419\u529d\ud418\u3183\uf3d8\u3194\uf395\u31bc\uf3d7\u3191\uf3cb\u22ca\u2501\u22c7\u254f\u22c5\u2549\u2284\u257a\u29c7\uf579\u29c0\uf57c\u29ce\uf569\u29c3\uf56e\uacfa\u7447\uac97"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(failure, suppressed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param in Stream de entrada.
     */
    private static void closeInputAfterThrow(final Object in) {
        Linkage linked = Linkage.CACHE.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeInputAfterThrow", voidType(), "\u5092\u88bc\u504e\u88ce\u5052\u88ce\u500a\u88c6\u63f3\u7e81\u63d5\u7ec1\u63ec\u7eda\u63e8\u7efc\ub99c\u9f9c\ub98d\u9f8f\ub985\u9feb\ub98b\u9f82\ud612\ub418\ud618\ub443\ud654\ub43d"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(in);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param in Stream de entrada.
     */
    private static void closeInput(final Object in) {
        Linkage linked = Linkage.CACHE.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeInput", voidType(), "\u5092\u88bc\u504e\u88ce\u5052\u88ce\u500a\u88c6\u63f3\u7e81\u63d5\u7ec1\u63ec\u7eda\u63e8\u7efc\ub99c\u9f9c\ub98d\u9f8f\ub985\u9feb\ub98b\u9f82\ud612\ub418\ud618\ub443\ud654\ub43d"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(in);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @return Manejador del método de arranque {@link #ry}.
     */
    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the handle of ry itself, shared by all helpers; unlike the other slots it
        // stores a MethodHandle rather than a CallSite.
        Linkage linked = Linkage.CACHE.get(1);
        if (linked == null) {
            try {
                // This class's own lookup can see the private ry; bootstrapType() must match ry's
                // four Object parameters and Object return exactly, or findStatic throws
                // NoSuchMethodException.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(RequestThread.class, "ry", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure turns the reflective exception into the matching LinkageError so that
                // the slot can hold it.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get() rethrows a cached failure here, so every helper that needs the handle sees that
        // same LinkageError.
        return (MethodHandle) linked.get();
    }

    /**
     * ry's own signature: site hands it the lookup, name string, MethodType and data, each passed
     * as Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The call type of getInput; site checks that the returned call site's target has exactly this
     * type.
     */
    private static MethodType inputType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(InputStream.class, parameters);
    }

    private static MethodType outputType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(OutputStream.class, parameters);
    }

    private static MethodType intType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Only this type has a primitive parameter; the others take Object for every argument.
     */
    private static MethodType appendType() {
        Class<?>[] parameters = {Object.class, char.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static MethodType stringType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType booleanType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodType voidType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType voidPairType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Caché de los enlaces de las llamadas dinámicas; guarda el resultado o el
     * error de cada enlace.
     */
    private static final class Linkage {
        /**
         * 23 slots numbered 0 to 22: slot 1 for the bootstrap handle and one for each of the 22
         * helpers, none of them shared. A new helper needs a new slot and a larger array.
         */
        private static final AtomicReferenceArray<Linkage> CACHE = new AtomicReferenceArray<>(23);
        private final Object value;
        private final LinkageError failure;

        /**
         * Every keep call in this class passes either a value or a failure, never both, and get()
         * relies on that.
         */
        private Linkage(final Object value, final LinkageError failure) {
            this.value = value;
            this.failure = failure;
        }

        /**
         * compareAndSet stores next only into an empty slot, and the slot is then read back, so
         * when two threads link the same slot at once both continue with whichever Linkage was
         * stored first.
         */
        private static Linkage keep(final int slot, final Object value, final LinkageError failure) {
            Linkage next = new Linkage(value, failure);
            CACHE.compareAndSet(slot, null, next);
            return CACHE.get(slot);
        }

        /**
         * A failed link is rethrown as the same error object on every call.
         */
        private Object get() {
            if (failure != null) {
                throw failure;
            }
            return value;
        }

        /**
         * args hold the lookup, name string, expected MethodType and ciphered data, in that order,
         * which is why args[2] is the type compared below.
         */
        private static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                // A result that is not a CallSite raises ClassCastException, which the catch below
                // wraps in BootstrapMethodError.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Checking against the requested type here means the helper's invokeExact cannot
                // fail on a type mismatch later.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                // Errors, including LinkageErrors from ry, pass through unwrapped so the helpers
                // can cache them; any other throwable becomes a BootstrapMethodError, itself a
                // LinkageError.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        private static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object value = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>) args[2]).invoke(value);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to the linkage error of the same kind: IllegalAccessException
         * to IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException
         * to NoSuchFieldError, and any other to IncompatibleClassChangeError.
         */
        private static LinkageError failure(final ReflectiveOperationException cause) {
            LinkageError error;
            // When the exception already wraps a LinkageError, that error is returned unchanged.
            if (cause.getCause() instanceof LinkageError) {
                error = (LinkageError) cause.getCause();
            } else {
                error = new IncompatibleClassChangeError(cause.getMessage());
                if (cause instanceof IllegalAccessException) error = new IllegalAccessError(cause.getMessage());
                if (cause instanceof NoSuchMethodException) error = new NoSuchMethodError(cause.getMessage());
                if (cause instanceof NoSuchFieldException) error = new NoSuchFieldError(cause.getMessage());
                // The cause is the wrapped cause if there is one, otherwise the exception itself,
                // so the trace of the reflective failure is kept.
                error.initCause(cause.getCause() == null ? cause : cause.getCause());
            }
            return error;
        }

        /**
         * The cast to T is unchecked and erased, so t is thrown with its own class even when it is
         * a checked exception; at call sites T is inferred as RuntimeException, so callers need no
         * throws clause.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Método de arranque de las llamadas dinámicas: descifra con la clave el
     * descriptor del método destino y lo resuelve con el lookup recibido.
     *
     * @param lookup Lookup de la clase que llama.
     * @param key Clave de descifrado.
     * @param type Tipo esperado de la llamada.
     * @param data Descriptor cifrado del método destino.
     * @return CallSite constante con el método destino.
     */
    @SuppressWarnings({"checkstyle:HideUtilityClassConstructor","checkstyle:InnerAssignment","checkstyle:MagicNumber"})
    private static Object ry(final Object lookup, final Object key, final Object type, final Object data) {
        MethodHandle handle;
        try {
            // The four state words start at zero on each call and are not reset between blocks, so
            // each block's keystream depends on all earlier rounds, and the same key and data
            // always give the same text.
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            final int[] keyWords = new int[4];
            // Only characters 0 to 7 of the key are read; a shorter key throws
            // ArrayIndexOutOfBoundsException, which the catch turns into BootstrapMethodError.
            // Every name string the helpers pass has at least eight characters.
            final char[] keyChars = key instanceof char[] ? (char[]) key : ((String) key).toCharArray();
            // Two chars form one int, with the higher-index char in the top 16 bits: for the key
            // "getInput", keyWords[0] = 'e' << 16 | 'g' = 0x00650067 and keyWords[1] = 't' << 16 |
            // 'I' = 0x00740049.
            keyWords[0] = keyChars[1] << 16 | keyChars[0];
            keyWords[1] = keyChars[3] << 16 | keyChars[2];
            keyWords[2] = keyChars[5] << 16 | keyChars[4];
            keyWords[3] = keyChars[7] << 16 | keyChars[6];

            // A char[] passed as data would be deciphered in place; the helpers pass Strings, and
            // toCharArray returns a fresh array on each call.
            final char[] chars = data instanceof char[] ? (char[]) data : ((String) data).toCharArray();
            final int length = chars.length;
            for (int index = 0; index < length; index++) {
                /* Se regenera el flujo de clave cada ocho caracteres */
                if (index % 8 == 0) {
                    // Before characters 0, 8, 16 and so on, 48 rounds (0 to 47) mix the four
                    // words; each round adds keyWords[round % 4] + round, so each key word enters
                    // 12 times per block, and int overflow simply wraps.
                    for (int round = 0; round <= 47; round++) {
                        // >> is an arithmetic shift, so a negative word shifts in ones from the
                        // left before the XOR with the << 6 term.
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keyWords[round % 4] + round);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keyWords[round % 4] + round);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keyWords[round % 4] + round);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keyWords[round % 4] + round);
                    }
                }
                // Within each block of eight, positions 0 and 4 take the top 16 bits of state0, 1
                // and 5 the low 16 bits of state1, 2 and 6 the top of state2, and 3 and 7 the low
                // of state3; the (char) cast keeps only the low 16 bits of each XOR. The default
                // branch is never reached because index is non-negative.
                switch (index % 8) {
                    case 0:
                        chars[index] = (char) (state0 >> 16 ^ chars[index]);
                        break;
                    case 1:
                        chars[index] = (char) (state1 ^ chars[index]);
                        break;
                    case 2:
                        chars[index] = (char) (state2 >> 16 ^ chars[index]);
                        break;
                    case 3:
                        chars[index] = (char) (state3 ^ chars[index]);
                        break;
                    case 4:
                        chars[index] = (char) (state0 >> 16 ^ chars[index]);
                        break;
                    case 5:
                        chars[index] = (char) (state1 ^ chars[index]);
                        break;
                    case 6:
                        chars[index] = (char) (state2 >> 16 ^ chars[index]);
                        break;
                    case 7:
                        chars[index] = (char) (state3 ^ chars[index]);
                        break;
                    default:
                        break;
                }
            }

            /*
             * Formato: [tipo de llamada][longitud de la clase][clase]
             * [longitud del nombre][nombre][descriptor]
             */
            final Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            // With class name length L = chars[1] and name length N = chars[L + 2], take L = 5 and
            // N = 3: the class name fills chars 2 to 6, N sits at index 7, the name fills chars 8
            // to 10 and the descriptor starts at 11, which is what L + N + 3 gives. Each length is
            // a raw char value.
            final String name = new String(chars, chars[1] + 3, chars[chars[1] + 2]);
            final int descriptorStart = chars[1] + chars[chars[1] + 2] + 3;
            // The descriptor is resolved with this class's loader, the same loader Class.forName
            // uses for the owner above, so both resolve types alike.
            final MethodType methodType = MethodType.fromMethodDescriptorString(
                    new String(chars, descriptorStart, chars.length - descriptorStart), RequestThread.class.getClassLoader());
            final MethodHandle target;
            // Only the code 184 selects a static lookup; every other value of chars[0] leads to
            // findVirtual, where the receiver becomes the target's first parameter.
            switch (chars[0]) {
                /* 184: invokestatic */
                case '\u00b8':
                    // Both lookups use the Lookup that site received from the helpers, each
                    // created by MethodHandles.lookup() in this class, so access is checked as for
                    // RequestThread.
                    target = ((MethodHandles.Lookup) lookup).findStatic(owner, name, methodType);
                    break;
                default:
                    target = ((MethodHandles.Lookup) lookup).findVirtual(owner, name, methodType);
                    break;
            }
            // asType adds casts from the helper's Object parameters to the target's real types, so
            // a wrong argument class fails with ClassCastException at invocation and not here; a
            // type that cannot be adapted throws WrongMethodTypeException, which the catch below
            // handles.
            handle = target.asType((MethodType) type);
        } catch (Exception e) {
            // The original exception is dropped, so the error carries no cause and no message.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite never changes its target, so caching it once in Linkage is enough for
        // every later call.
        return new ConstantCallSite(handle);
    }
}
