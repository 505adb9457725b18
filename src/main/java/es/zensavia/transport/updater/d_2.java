package es.zensavia.transport.updater;

import es.zensavia.transport.updater.a.a;
import es.zensavia.transport.updater.c.ScriptUpdater;
import es.zensavia.transport.updater.c.UpdateReporter;
import es.zensavia.transport.updater.c.ConfigUpdater;
import es.zensavia.transport.updater.c.CopyUpdateStep;
import es.zensavia.transport.updater.c.DatabaseUpdater;
import es.zensavia.transport.updater.c.p;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Actualizador de datos, clase principal.
 *
 */
public class d_2 {

    /** Logger. */
    private static final Logger LOG = LoggerFactory.getLogger(d_2.class);

    /** Control de concurrencia entre hilos. */
    private final java.util.concurrent.locks.ReentrantLock lock = createLock();

    /** Configuración. */
    private a config;

    /**
     * Establece la configuración.
     * @param pConfig configuración
     */
    public final void a(final a pConfig) {
        this.config = pConfig;
    }

    private d_2() {
    }

    /**
     * Devuelve una instancia.
     * @return instancia
     */
    public static d_2 a() {
        return createInstance();
    }

    /**
     * Método principal, punto de entrada, inicia la actualización de datos.
     */
    public final void b() {
        LOG.info(f$g.l(""));
        LOG.debug(f$g.l(""));
        if (!tryLock(lock)) {
            LOG.warn(f$g.l(""));
            return;
        }
        LOG.debug(f$g.l(""));
        try {
            if (config == null) {
                LOG.debug(f$g.l(""), config);
                throw new IllegalStateException(f$g.l(""));
            }
            List<g> allTasks = new ArrayList<>();
            allTasks.add(new p());
            allTasks.add(new CopyUpdateStep());
            allTasks.add(new DatabaseUpdater());
            allTasks.add(new ConfigUpdater());
            allTasks.add(new ScriptUpdater());
            allTasks.add(new UpdateReporter());
            for (g task : allTasks) {
                String taskName = taskName(task.getClass());
                LOG.info(f$g.l(""), taskName);
                boolean finish = task.a(config);
                LOG.info(f$g.l(""), taskName);
                if (!finish) {
                    LOG.info(f$g.l(""));
                    break;
                }
            }
            LOG.info(f$g.l(""));
        } catch (i e) {
            g taskFailed = failedTask(e);
            LOG.error(describe(appendTo(new StringBuilder(f$g.l("")), taskFailed)), e);
            if (config.w()) {
                runFallback();
            }
        } finally {
            unlock(lock);
            LOG.debug(f$g.l(""));
        }
    }

    /**
     * Método secundario, se ejecuta sólo si
     * la librería está configurada para ello y falla la actualización.
     */
    private void runFallback() {
        if (config == null) {
            LOG.debug(j$i.G(""), config);
            throw new IllegalStateException(j$i.G(""));
        }
        List<g> allTasks = listTasks(config);
        for (g task : allTasks) {
            String taskName = fallbackTaskName(task.getClass());
            LOG.info(j$i.G(""), taskName);
            boolean finish = task.a(config);
            LOG.info(j$i.G(""), taskName);
            if (!finish) {
                LOG.info(j$i.G(""));
                break;
            }
        }
        LOG.info(j$i.G(""));
    }

    /**
     * Indica si la clase ha sido configurada o no.
     * @return true si está configurada, false en caso contrario.
     */
    public final boolean c() {
        return config != null && config.t() != null;
    }

    d_2(byte b) {
        this();
    }

    /**
     * Método de arranque de los enlaces dinámicos: descifra la referencia
     * al método destino y la adapta al tipo pedido.
     */
    private static Object qi(Object lookup, Object key, Object type, Object data) {
        MethodHandle handle;
        try {
            char[] keyChars;
            try {
                keyChars = (char[]) key;
            } catch (ClassCastException e) {
                keyChars = ((String) key).toCharArray();
            }
            int[] seed = new int[4];
            seed[0] = keyChars[1] << 16 | keyChars[0];
            seed[1] = keyChars[3] << 16 | keyChars[2];
            seed[2] = keyChars[5] << 16 | keyChars[4];
            seed[3] = keyChars[7] << 16 | keyChars[6];
            char[] chars;
            try {
                chars = (char[]) data;
            } catch (ClassCastException e) {
                chars = ((String) data).toCharArray();
            }
            int s0 = 0;
            int s1 = 0;
            int s2 = 0;
            int s3 = 0;
            int length = chars.length;
            for (int n = 0; n < length; n++) {
                if (n % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        s1 += s0 + (s0 << 6 ^ s0 >> 8) + (seed[round % 4] + round);
                        s0 += s1 + (s1 << 6 ^ s1 >> 8) + (seed[round % 4] + round);
                        s3 += s2 + (s2 << 6 ^ s2 >> 8) + (seed[round % 4] + round);
                        s2 += s3 + (s3 << 6 ^ s3 >> 8) + (seed[round % 4] + round);
                    }
                }
                switch (n % 8) {
                    case 0:
                        chars[n] = (char) (s0 >> 16 ^ chars[n]);
                        break;
                    case 1:
                        chars[n] = (char) (s1 ^ chars[n]);
                        break;
                    case 2:
                        chars[n] = (char) (s2 >> 16 ^ chars[n]);
                        break;
                    case 3:
                        chars[n] = (char) (s3 ^ chars[n]);
                        break;
                    case 4:
                        chars[n] = (char) (s0 >> 16 ^ chars[n]);
                        break;
                    case 5:
                        chars[n] = (char) (s1 ^ chars[n]);
                        break;
                    case 6:
                        chars[n] = (char) (s2 >> 16 ^ chars[n]);
                        break;
                    case 7:
                        chars[n] = (char) (s3 ^ chars[n]);
                        break;
                    default:
                        break;
                }
            }
            // Formato: tipo de llamada, longitud y nombre de la clase,
            // longitud y nombre del método, descriptor del método.
            Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            MethodHandle found;
            switch (chars[0]) {
                case '\u00b8':
                    // invokestatic
                    found = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), d_2.class.getClassLoader()));
                    break;
                default:
                    found = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), d_2.class.getClassLoader()));
                    break;
            }
            handle = found.asType((MethodType) type);
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(handle);
    }

    /**
     * Crea el lock.
     * @return el lock
     */
    private static ReentrantLock createLock() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", lockType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (ReentrantLock) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Devuelve el método de arranque de los enlaces dinámicos.
     * @return el método de arranque
     */
    private static MethodHandle bootstrap() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(d_2.class, "", bootstrapType()), null);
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

    private static MethodType lockType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(ReentrantLock.class, parameters);
    }

    /**
     * Crea instancia.
     * @return instancia
     */
    private static d_2 createInstance() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", instanceType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (d_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType instanceType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(d_2.class, parameters);
    }

    /**
     * Intenta adquirir el lock.
     * @param l1 el lock a adquirir
     * @return true si se ha adquirido.
     */
    private static boolean tryLock(Object l1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", tryLockType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(l1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType tryLockType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Devuelve el nombre de la tarea dada.
     * @param c1 Clase
     * @return nombre
     */
    private static String taskName(Object c1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", toStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(c1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType toStringType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Devuelve la tarea que ha fallado
     * dada la excepción.
     * @param p1 Error en la ejecución.
     * @return La tarea.
     */
    private static g failedTask(Object p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", failedTaskType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (g) ((CallSite) linked.get()).getTarget().invokeExact(p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType failedTaskType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(g.class, parameters);
    }

    /**
     * Devuelve el texto del error.
     * @param p1 StringBuilder con la descripción
     * @return información sobre el error que ha sucedido.
     */
    private static String describe(Object p1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", toStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Añade el objeto dado al StringBuilder dado.
     * @param b1 StringBuilder
     * @param s1 objeto a añadir
     * @return objeto StringBuilder
     */
    private static StringBuilder appendTo(Object b1, Object s1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", appendType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(b1, s1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType appendType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Desbloquea el lock.
     * @param l1 el lock
     */
    private static void unlock(Object l1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", unlockType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(l1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType unlockType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Devuelve una lista configurada con las tareas disponibles para la actualizacion.
     * @param is
     *            configuración
     * @return list of tasks.
     */
    private static List listTasks(Object is) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", listType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(is);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType listType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Devuelve el nombre de la tarea dada, en la actualización secundaria.
     * @param c1 Clase
     * @return nombre
     */
    private static String fallbackTaskName(Object c1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "", toStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(c1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static final class Linkage {

        static final AtomicReferenceArray<Linkage> cells;

        final Object value;

        final LinkageError error;

        Linkage(final Object pvalue, final LinkageError perror) {
            value = pvalue;
            error = perror;
        }

        /**
         * Store or reuse an entry in the given slot.
         * If the error is null, the value was created.
         */
        static Linkage keep(int k, Object value, LinkageError error) {
            cells.compareAndSet(k, null, new Linkage(value, error));
            return cells.get(k);
        }

        /**
         * Returns the stored value or throws the stored error.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static {
            cells = new AtomicReferenceArray<Linkage>(11);
        }

        /**
         * Links a CallSite through the bootstrap method and checks its type.
         */
        static Object site(MethodHandle bsm, Object... args) {
            try {
                Object site = bsm.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Tries to link a constant value.
         */
        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Translate reflective exceptions to linkage errors.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError link = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                link = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                link = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                link = new NoSuchFieldError(cause.getMessage());
            }
            link.initCause(cause.getCause() == null ? cause : cause.getCause());
            return link;
        }

        /**
         * Cast a Throwable to any exception type.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }
}
