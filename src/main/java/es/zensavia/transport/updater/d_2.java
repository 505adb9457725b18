/*
 * Runs six update tasks in a fixed order against a configuration while holding a lock. If a task
 * fails and the configuration allows it, it runs a second list of tasks that listTasks builds.
 * Several helper calls are not made directly: instance creation, taking and releasing the lock,
 * task names, error text and the second list. Each goes through a call site linked at first use by
 * the bootstrap method qi, which decodes packed text into a class, a method name and a descriptor,
 * looks that method up and adapts it to the requested type. Each linked site, or the error from
 * linking it, is cached in a slot of Linkage.cells, so each slot links at most once. A
 * configuration must be set with a(...) before b(), which otherwise throws.
 */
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
    private final ReentrantLock lock = createLock();

    /** Configuración. */
    private a config;

    /**
     * Establece la configuración.
     * @param pConfig configuración
     */
    public final void a(final a pConfig) {
        // Stores the reference as given. Passing null clears the configuration, so c() then
        // reports false and b() throws.
        this.config = pConfig;
    }

    /**
     * Private so outside code cannot create instances. d_2(byte) delegates here, and Holder uses
     * it to build INSTANCE.
     */
    private d_2() {
    }

    /**
     * Devuelve una instancia.
     * @return instancia
     */
    public static d_2 a() {
        // The instance comes from the call site linked in slot 2, not from a direct constructor
        // call. The first call may decode and resolve the target, and a linking failure is
        // rethrown on this call and every later one.
        return createInstance();
    }

    /**
     * Método principal, punto de entrada, inicia la actualización de datos.
     */
    public final void b() {
        LOG.info(f$g.l(""));
        LOG.debug(f$g.l(""));
        // tryLock is linked through slot 3 and receives the per-instance lock. When it reports
        // false, the run stops with a warning before the try, so the finally block never calls
        // unlock for a lock that was not taken.
        if (!tryLock(lock)) {
            LOG.warn(f$g.l(""));
            return;
        }
        LOG.debug(f$g.l(""));
        try {
            // This check sits inside the try, so the finally block still releases the lock when
            // the IllegalStateException is thrown.
            if (config == null) {
                LOG.debug(f$g.l(""), config);
                throw new IllegalStateException(f$g.l(""));
            }
            // A new list of six tasks is built on every run, always in this order, and each task
            // receives the same config object.
            List<g> allTasks = new ArrayList<>();
            allTasks.add(new p());
            allTasks.add(new CopyUpdateStep());
            allTasks.add(new DatabaseUpdater());
            allTasks.add(new ConfigUpdater());
            allTasks.add(new ScriptUpdater());
            allTasks.add(new UpdateReporter());
            // The tasks run one at a time in list order, and task.a returns whether the sequence
            // should go on. If the third task returns false, the fourth to sixth are skipped and
            // the run still ends normally with the closing log.
            for (g task : allTasks) {
                // taskName is linked through slot 4 and receives the task's class object.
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
            // Only exceptions of type i reach this handler. failedTask (slot 5) maps the exception
            // to a task, appendTo (slot 7) adds that task to a new StringBuilder holding the
            // prefix text, and describe (slot 6) turns the builder into the logged message.
            g taskFailed = failedTask(e);
            LOG.error(describe(appendTo(new StringBuilder(f$g.l("")), taskFailed)), e);
            // The second run happens only when config.w() is true, and it runs before the finally
            // block releases the lock.
            if (config.w()) {
                runFallback();
            }
        } finally {
            // unlock is linked through slot 8. It is reached only after tryLock succeeded, because
            // the failed-lock path returns before the try.
            unlock(lock);
            LOG.debug(f$g.l(""));
        }
    }

    /**
     * Método secundario, se ejecuta sólo si
     * la librería está configurada para ello y falla la actualización.
     */
    private void runFallback() {
        // Same guard as in b(), since this method reads config again. Its log and error texts come
        // from j$i.G instead of f$g.l.
        if (config == null) {
            LOG.debug(j$i.G(""), config);
            throw new IllegalStateException(j$i.G(""));
        }
        // The task list is not fixed here. listTasks (slot 9) builds it from the configuration,
        // and its raw List is iterated as tasks of type g.
        List<g> allTasks = listTasks(config);
        for (g task : allTasks) {
            String taskName = fallbackTaskName(task.getClass());
            LOG.info(j$i.G(""), taskName);
            boolean finish = task.a(config);
            LOG.info(j$i.G(""), taskName);
            // Same stop rule as in b(): the first task that returns false ends the loop.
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
        // Configured means a config object exists and its t() is non-null. A config whose t() is
        // null counts as not configured, although b() checks only config itself.
        return config != null && config.t() != null;
    }

    /**
     * The byte argument is ignored. Holder calls this with 0 to reach the private no-argument
     * constructor.
     */
    d_2(byte b) {
        this();
    }

    /**
     * Guarda la única instancia de la clase.
     */
    private static final class Holder {

        /** La instancia. */
        static final d_2 INSTANCE = new d_2((byte) 0);

        /**
         * Devuelve la instancia.
         * @return instancia
         */
        static d_2 a() {
            // INSTANCE is built when Holder is first initialised, which the JVM does lazily and
            // once, so this method always returns the same object.
            return INSTANCE;
        }
    }

    /**
     * Método de arranque de los enlaces dinámicos: descifra la referencia
     * al método destino y la adapta al tipo pedido.
     */
    private static Object qi(Object lookup, Object key, Object type, Object data) {
        // Linkage.site passes the arguments as Object, in the order lookup, name, requested type
        // and packed data. The name serves as the decoding key.
        MethodHandle handle;
        try {
            char[] keyChars;
            try {
                // The key may be a char[] or a String. Anything else fails the second cast, and
                // the outer catch turns that into a BootstrapMethodError.
                keyChars = (char[]) key;
            } catch (ClassCastException e) {
                keyChars = ((String) key).toCharArray();
            }
            // Only the first eight key chars are used, packed in pairs with the odd-index char in
            // the high 16 bits. For example, chars 'a','b' give seed[0] = 0x62 << 16 | 0x61 =
            // 0x00620061. A key shorter than eight chars throws, which is why the callers' names,
            // such as tryLock_ and unlock__, are at least eight chars long.
            int[] seed = new int[4];
            seed[0] = keyChars[1] << 16 | keyChars[0];
            seed[1] = keyChars[3] << 16 | keyChars[2];
            seed[2] = keyChars[5] << 16 | keyChars[4];
            seed[3] = keyChars[7] << 16 | keyChars[6];
            char[] chars;
            // A char[] is decoded in place, while a String is first copied by toCharArray.
            try {
                chars = (char[]) data;
            } catch (ClassCastException e) {
                chars = ((String) data).toCharArray();
            }
            // The four state words start at zero on every call and are never reset between blocks,
            // so each block of eight chars depends on all earlier blocks.
            int s0 = 0;
            int s1 = 0;
            int s2 = 0;
            int s3 = 0;
            int length = chars.length;
            for (int n = 0; n < length; n++) {
                // At the start of each block of eight chars (n = 0, 8, 16, ...), the state is
                // stirred by 48 rounds, each adding seed word round % 4 plus the round number. Int
                // addition wraps on overflow.
                if (n % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        s1 += s0 + (s0 << 6 ^ s0 >> 8) + (seed[round % 4] + round);
                        s0 += s1 + (s1 << 6 ^ s1 >> 8) + (seed[round % 4] + round);
                        s3 += s2 + (s2 << 6 ^ s2 >> 8) + (seed[round % 4] + round);
                        s2 += s3 + (s3 << 6 ^ s3 >> 8) + (seed[round % 4] + round);
                    }
                }
                // Each char is XORed with 16 bits of one state word. Positions 0 and 4 use the
                // high half of s0, 1 and 5 the low half of s1, 2 and 6 the high half of s2, and 3
                // and 7 the low half of s3. The char cast keeps only the low 16 bits.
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
                    // Here the descriptor is parsed with d_2's class loader, as in the static
                    // branch.
                    found = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                            chars.length - (chars[1] + chars[chars[1] + 2] + 3)), d_2.class.getClassLoader()));
                    break;
            }
            // asType adapts the found handle to the type the caller requested, such as
            // (Object)boolean for tryLock. A conversion that is not possible throws, and the catch
            // below replaces that with a BootstrapMethodError.
            handle = found.asType((MethodType) type);
        } catch (Exception e) {
            // Any Exception from decoding, lookup or adaptation becomes a BootstrapMethodError
            // with no message or cause.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite keeps this target for good. Because the site is cached in its slot,
        // the decoding runs once per slot.
        return new ConstantCallSite(handle);
    }

    /**
     * Crea el lock.
     * @return el lock
     */
    private static ReentrantLock createLock() {
        return new ReentrantLock();
    }

    /**
     * Devuelve el método de arranque de los enlaces dinámicos.
     * @return el método de arranque
     */
    private static MethodHandle bootstrap() {
        // Slot 1 caches the handle to qi itself, and every wrapper below fetches it before linking
        // its own slot.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The lookup type is four Object parameters returning Object, which matches qi's
                // declared signature.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(d_2.class, "qi", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure converts a reflective failure into a matching LinkageError and stores
                // it, so later calls to get() rethrow that error instead of retrying.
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
        // The same pattern appears in every wrapper: read the slot, link on a miss, store the
        // result with keep, then call the site's target with invokeExact.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                // site hands qi the lookup, a name used as the decoding key, the expected type and
                // the packed data. The trailing null is keep's error argument.
                linked = Linkage.keep(2,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "createInstance", instanceType(),
                        "\ue5df\u1085\ue502\u10de\ue549\u10d7\ue502\u10c3\u8c9c\u09b9\u8c99\u09b1\u8c8e\u09f6\u8c9b\u09aa\uc8fc\u9bca\uc8ee\u9bd4\uc8f2\u9bd6\uc8e9\u9b8a\u4caa\uc3ae\u4cbb\uc3bf\u4cab\uc3bb\u4cad\uc3f0\uf0f3\u13cf\uf0a5\u13b4\uf0df\u13ff\uf0fb\u13f4\ue5da\u33ed\ue5be\u33fe\ue597\u33b6\ue5f3\u33fa\u44ba\u0504\u44b3\u054e\u44a7\u0558\u44a8\u055d\uabe3\uefbe\uaba5\uefab\uabf8\uefbe\uabe4\uefac\u686c\ue610\u686e\ue60b\u6833\ue60a\u686c\ue61b\uf3d3\ueeed\uf3d7\ueeeb\uf39d\ueefd\uf3ed\ueeab\uf128"),
                        null);
            } catch (LinkageError error) {
                // Linking errors are cached as well, so a slot that failed to link fails the same
                // way on every call.
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to equal the target type exactly, here
            // ()d_2. site has already checked that the target type equals instanceType().
            return (d_2) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the throwable without wrapping it. The throw keyword only satisfies
            // the compiler.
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
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "tryLock_", tryLockType(),
                        "\u2434\u7475\u24e8\u743c\u24f4\u743c\u24ac\u7428\ubc9c\uc7ea\ubc84\uc7ad\ubc8b\uc7ec\ubc86\uc7e0\u29fa\u2df9\u29fd\u2dee\u29e1\u2dff\u29a1\u2de7\u8706\u70ba\u8702\u70aa\u8747\u708b\u870c\u70bc\u600d\u132c\u6011\u1339\u600d\u132c\u602f\u1337\u5cf8\u8c91\u5c9c\u8c8e\u5ce9\u8c83\u5cd7\u8c95\u8ecc\u0eac\u8e87\u0eee\u8ef5"),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The argument is typed Object and the result is cast to boolean, so the call type is
            // (Object)boolean, the same as tryLockType. Any other static type would make
            // invokeExact throw WrongMethodTypeException.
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
        // Uses toStringType, like describe and fallbackTaskName, so all three targets must have
        // type (Object)String.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "taskName", toStringType(),
                        "\ubfe0\u1035\ubf3c\u105b\ubf20\u105b\ubf78\u1056\u0f77\u1b0d\u0f71\u1b4d\u0f55\u1b0f\u0f77\u1b10\udc4a\u8bbd\udc5e\u8bd5\udc4d\u8be3\udc50\u8bdd\u9d43\ubfdf\u9d56\ubffd\u9d52\ubfde\u9d56\ubf9b\u6341\uad36\u6302\uad1b\u631e\uad1b\u6347\uad16\ue02d\uaa2e\ue02b\uaa6f\ue01f\uaa34\ue03e\uaa29\ufdb6\uff26\ufde3"),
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
        // Slot 5. The cast to g makes the call type (Object)g, matching failedTaskType.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "failedTask", failedTaskType(),
                        "\u9462\uecea\u94b1\uec86\u94fa\uec8f\u94b1\uec9b\u465b\u1c53\u465e\u1c5b\u4649\u1c1c\u465c\u1c40\uee0a\u2eb7\uee18\u2ea9\uee04\u2eab\uee1f\u2ef7\ub703\udd30\ub712\udd21\ub702\udd25\ub704\udd6e\ue9e5\uea86\ue9ed\ueaaf\ue9a5\ueacb\ue9e9\ueaf4\u0a27\udc1b\u0a6d\udc0f\u0a7b\udc00\u0a7e\udc08\u40e6\u2780\u40f3\u27dd\u40e6\u27c1\u40f4\u27df\u5793\u220c\u5788\u2251\u5789\u220e\u5798\u221f\ub635\u91d6\ub633\u919c\ub626\u9188"),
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
        // Slot 6. In b() it receives the StringBuilder that appendTo returns.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "describe", toStringType(),
                        "\uaf8c\ucdb3\uaf50\ucdc5\uaf4c\ucdc5\uaf14\ucdc8\ud299\u0b1d\ud29f\u0b5d\ud2ab\u0b07\ud28a\u0b1a\ua488\udb9e\ua4a4\udb8c\ua48f\udb95\ua482\udb9c\u3abe\u7996\u3ab8\u79f1\u3a9f\u79ea\u3abe\u79f7\u6f60\u2cd2\u6f26\u2c9c\u6f42\u2cdf\u6f6f\u2cc3\u5041\u02a8\u504c\u02e6\u504e\u02e0\u500f\u02d4\u5b55\u1498\u5b48\u1484\u5b46\u14d1"),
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
        // Slot 7. With two Object arguments and the StringBuilder cast, the call type is
        // (Object,Object)StringBuilder, as in appendType.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "appendTo", appendType(),
                        "\u2320\ude3a\u23fc\ude4c\u23e0\ude4c\u23b8\ude41\u8e72\u39e3\u8e74\u39a3\u8e40\u39f9\u8e61\u39e4\u1a18\u588d\u1a34\u589f\u1a1f\u5886\u1a12\u588f\u8d15\ub2d9\u8d06\ub2af\u8d17\ub2ba\u8d09\ub2bb\u02b9\u477a\u02fb\u4757\u02e7\u4757\u02be\u475a\u4284\u8a94\u4282\u8ad5\u42aa\u8a98\u428f\u8a9f\u5f10\u4d4c\u5f48\u4d11\u5f3f\u4d52\u5f12\u4d4e\u8228\u4e3f\u8225\u4e71\u8227\u4e77\u8266\u4e43\u3ee0\ue616\u3efd\ue60a\u3ef3\ue626\u3ee1\ue60d\u228e\u95e8\u2287\u95fe\u22d9"),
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
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "unlock__", unlockType(),
                        "\u2cc7\uef5d\u2c1b\uef14\u2c07\uef14\u2c5f\uef00\u3b74\u66c0\u3b6c\u6687\u3b63\u66c6\u3b6e\u66ca\ub610\uad77\ub617\uad60\ub60b\uad71\ub64b\uad69\u475f\ubc49\u475b\ubc59\u471e\ubc78\u4755\ubc4f\u9d2c\u2bdc\u9d30\u2bc9\u9d2c\u2bdc\u9d0e\u2bc7\ue11a\u389b\ue17f\u3885\ue117\u389c\ue116\u3893\u8766\ud3d7\u8724\ud3a9"),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        // No result is read, so the call's type is (Object)void, which matches unlockType.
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
        // Slot 9. runFallback iterates the raw List this returns.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "listTasks", listType(),
                        "\uc845\u1159\uc898\u1100\uc8d3\u1109\uc898\u111d\u5740\ue69b\u5745\ue693\u5752\ue6d4\u5747\ue688\uf90e\ue665\uf91c\ue67b\uf900\ue679\uf91b\ue625\uea76\u2f6e\uea67\u2f7f\uea77\u2f7b\uea71\u2f30\u488e\ua033\u48ac\ua029\u48a6\ua037\u48aa\ua014\u88a0\u6758\u88b8\u6742\u88da\u6752\u88a6\u6754\u9c55\ucbb7\u9c51\ucb8b\u9c55\ucbad\u9c50\ucbaf\u047b\uab69\u046d\uab33\u0452\uab7e\u046d\uab34\u3177\u907c\u3163\u906a\u316c\u906f\u3164\u9078\u6f1c\u4d86\u6f41\u4d93\u6f5d\u4d81\u6f43\u4d9d\u496a\u55c6\u4937\u55c7\u4968\u55d6\u4979\u55c6\u164e\u46bb\u1604\u46a8\u1604\u46a8\u1610\u46e0\u863c\u7d0b\u8611\u7d17\u8611\u7d4e\u8605\u7d15\u3ebb\u4deb\u3efd\u4dcb\u3ebb\u4df4\u3ea6\u4dbc"),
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
        // Slot 10, the highest index that cells can hold.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrap(), MethodHandles.lookup(), "fallbackTaskName", toStringType(),
                        "\uf825\uee51\uf8f9\uee3f\uf8e5\uee3f\uf8bd\uee32\u60a3\uc01f\u60a5\uc05f\u6081\uc01d\u60a3\uc002\ub627\uafad\ub633\uafc5\ub620\uaff3\ub63d\uafcd\u9a8b\u0363\u9a9e\u0341\u9a9a\u0362\u9a9e\u0327\u8679\ucd3a\u863a\ucd17\u8626\ucd17\u867f\ucd1a\u6cfe\u5462\u6cf8\u5423\u6ccc\u5478\u6ced\u5465\u74e9\ubf12\u74bc"),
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

    /**
     * Holds one linking result per slot: either a value with a null error, or a null value with
     * the LinkageError raised while linking.
     */
    private static final class Linkage {

        /**
         * Eleven slots, of which indices 1 to 10 are used by the methods above. compareAndSet
         * writes each entry at most once.
         */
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
            // compareAndSet fills only an empty slot. If two threads link the same slot at once,
            // the first store wins and both return that entry, and the other freshly linked result
            // is dropped.
            cells.compareAndSet(k, null, new Linkage(value, error));
            return cells.get(k);
        }

        /**
         * Returns the stored value or throws the stored error.
         */
        Object get() {
            // A stored error is thrown again on every call, as the same object each time.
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
                // invokeWithArguments spreads args over the bootstrap parameters, which for qi are
                // lookup, name, type and data.
                Object site = bsm.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType. The target must equal it exactly, which is
                // what lets callers use invokeExact safely.
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                // Errors, including BootstrapMethodError from qi, pass through unchanged. Any
                // other throwable is wrapped in BootstrapMethodError, a LinkageError that the
                // wrappers catch and cache.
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
                // Needs a bootstrap with at least two parameters whose first is a Lookup.
                // Otherwise it fails before invoking anything.
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap result passes through identity for the class in args[2], so invoke
                // converts it to that class by casting or unboxing. A mismatch throws, and the
                // catch below wraps it.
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
            // A cause that is already a LinkageError is returned as is. Otherwise
            // IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
            // NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else
            // gives IncompatibleClassChangeError, each keeping the message.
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
            // The new error's cause is the exception's own cause when there is one, else the
            // exception itself.
            link.initCause(cause.getCause() == null ? cause : cause.getCause());
            return link;
        }

        /**
         * Cast a Throwable to any exception type.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            // The unchecked cast is erased, so the throwable is thrown as is, whether checked or
            // not. The declared RuntimeException return lets callers write throw Linkage.pass(e),
            // and the method never returns normally.
            throw (T) e;
        }
    }
}
