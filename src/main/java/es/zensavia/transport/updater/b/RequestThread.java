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

        this.setDaemon(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("checkstyle:MagicNumber")
    public void run() {
        try {
            InputStream in = getInput(socket);
            Throwable inFailure = null;
            try {
                try {
                    OutputStream out = getOutput(socket);
                    Throwable outFailure = null;
                    try {
                        try {
                            InputStreamReader isr = new InputStreamReader(in, StandardCharsets.UTF_8);
                            BufferedReader reader = new BufferedReader(isr, 8192);

                            int c;
                            StringBuilder s = new StringBuilder();
                            /*
                             * Leemos de forma segura
                             */
                            for (int i = 0; i < 8192 && (c = readChar(reader)) != -1 && c != '\r' && c != '\n'; i++) {
                                append(s, (char) c);
                            }

                            String cmdLine = normalize(toText(s));
                            log.debug(d$c.Y(""), cmdLine);

                            PrintStream ps = new PrintStream(out, false, d$c.Y(""));
                            final String token = cmdLine;
                            switch (hashOf(token)) {
                                case -2078018607:
                                    if (matchesFirst(token, d$c.Y(""))) {
                                        handleOne(ps);
                                    }
                                    break;
                                case -838846263:
                                    if (matchesSecond(token, d$c.Y(""))) {
                                        handleTwo(ps, socket);
                                    }
                                    break;
                                case 351608024:
                                    if (matchesThird(token, d$c.Y(""))) {
                                        handleZero(ps);
                                    }
                                    break;
                            }
                            afterCommand(socket);
                        } catch (Throwable t) {
                            outFailure = t;
                            throw t;
                        }
                    } catch (Throwable t) {
                        /* Cierre del stream de salida conservando el error original */
                        if (out != null) {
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
                    if (out != null) {
                        closeOutput(out);
                    }
                } catch (Throwable t) {
                    inFailure = t;
                    throw t;
                }
            } catch (Throwable t) {
                /* Cierre del stream de entrada conservando el error original */
                if (in != null) {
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
            if (in != null) {
                closeInput(in);
            }
        } catch (Exception ex) {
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
        Linkage linked = Linkage.CACHE.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inputType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(socket);
        } catch (Throwable thrown) {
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
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", outputType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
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
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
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
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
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
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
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
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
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
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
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
    private static boolean matchesFirst(final Object cmdLine, final Object token) {
        Linkage linked = Linkage.CACHE.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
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
    private static boolean matchesSecond(final Object cmdLine, final Object token) {
        Linkage linked = Linkage.CACHE.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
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
    private static boolean matchesThird(final Object cmdLine, final Object token) {
        Linkage linked = Linkage.CACHE.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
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
    private static void handleZero(final Object ps) {
        Linkage linked = Linkage.CACHE.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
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
     */
    private static void handleOne(final Object ps) {
        Linkage linked = Linkage.CACHE.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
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
    private static void handleTwo(final Object ps, final Object socket) {
        Linkage linked = Linkage.CACHE.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(ps, socket);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * @param socket Socket del cliente.
     */
    private static void afterCommand(final Object socket) {
        Linkage linked = Linkage.CACHE.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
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
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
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
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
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
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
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
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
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
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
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
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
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
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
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
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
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
        Linkage linked = Linkage.CACHE.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(RequestThread.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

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
        private static final AtomicReferenceArray<Linkage> CACHE = new AtomicReferenceArray<>(23);
        private final Object value;
        private final LinkageError failure;

        private Linkage(final Object value, final LinkageError failure) {
            this.value = value;
            this.failure = failure;
        }

        private static Linkage keep(final int slot, final Object value, final LinkageError failure) {
            Linkage next = new Linkage(value, failure);
            CACHE.compareAndSet(slot, null, next);
            return CACHE.get(slot);
        }

        private Object get() {
            if (failure != null) {
                throw failure;
            }
            return value;
        }

        private static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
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

        private static LinkageError failure(final ReflectiveOperationException cause) {
            LinkageError error;
            if (cause.getCause() instanceof LinkageError) {
                error = (LinkageError) cause.getCause();
            } else {
                error = new IncompatibleClassChangeError(cause.getMessage());
                if (cause instanceof IllegalAccessException) error = new IllegalAccessError(cause.getMessage());
                if (cause instanceof NoSuchMethodException) error = new NoSuchMethodError(cause.getMessage());
                if (cause instanceof NoSuchFieldException) error = new NoSuchFieldError(cause.getMessage());
                error.initCause(cause.getCause() == null ? cause : cause.getCause());
            }
            return error;
        }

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
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            final int[] keyWords = new int[4];
            final char[] keyChars = key instanceof char[] ? (char[]) key : ((String) key).toCharArray();
            keyWords[0] = keyChars[1] << 16 | keyChars[0];
            keyWords[1] = keyChars[3] << 16 | keyChars[2];
            keyWords[2] = keyChars[5] << 16 | keyChars[4];
            keyWords[3] = keyChars[7] << 16 | keyChars[6];

            final char[] chars = data instanceof char[] ? (char[]) data : ((String) data).toCharArray();
            final int length = chars.length;
            for (int index = 0; index < length; index++) {
                /* Se regenera el flujo de clave cada ocho caracteres */
                if (index % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keyWords[round % 4] + round);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keyWords[round % 4] + round);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keyWords[round % 4] + round);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keyWords[round % 4] + round);
                    }
                }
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
            final String name = new String(chars, chars[1] + 3, chars[chars[1] + 2]);
            final int descriptorStart = chars[1] + chars[chars[1] + 2] + 3;
            final MethodType methodType = MethodType.fromMethodDescriptorString(
                    new String(chars, descriptorStart, chars.length - descriptorStart), RequestThread.class.getClassLoader());
            final MethodHandle target;
            switch (chars[0]) {
                /* 184: invokestatic */
                case '\u00b8':
                    target = ((MethodHandles.Lookup) lookup).findStatic(owner, name, methodType);
                    break;
                default:
                    target = ((MethodHandles.Lookup) lookup).findVirtual(owner, name, methodType);
                    break;
            }
            handle = target.asType((MethodType) type);
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(handle);
    }
}
