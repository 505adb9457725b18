package es.zensavia.transport.updater.c;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Procesador de actualizaciones de la base de datos
 */
public class DatabaseUpdater implements es.zensavia.transport.updater.g {
    /**
     * Logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(DatabaseUpdater.class);

    /**
     * Lee las líneas no vacías del fichero de control
     */
    private static List readNonBlankLines(File file) {
        Path path = toPath(file);
        List lines = readLines(path, StandardCharsets.UTF_8);
        List result = new ArrayList<>();
        Iterator iterator = lines.iterator();
        while (iterator.hasNext()) {
            String line = trim((String) iterator.next());
            if (!isBlank(line)) {
                result.add(line);
            }
        }
        return result;
    }

    @Override
    public final boolean a(final es.zensavia.transport.updater.a.a ctx) {
        File tmpPath = ctx.t();
        File hqldb = ctx.v();

        try {
            LOG.debug(c$l.H(""), tmpPath);
            File[] children = (File[]) listFiles(tmpPath);
            if (children.length != 1) {
                throw new es.zensavia.transport.updater.i(this, toText(appendInt(new StringBuilder(c$l.H("")), children.length)));
            }
            final File newBase = children[0];

            // Recorrer los subdirectorios
            for (String subPath : new String[]{c$l.H(""), c$l.H("")}) {
                File newSubPath = new File(newBase, subPath);
                File hqldbSubPath = new File(hqldb, subPath);
                syncDirectories(ctx, newSubPath, hqldbSubPath);
            }

            runScripts(newBase, hqldb);
            return true;

        } catch (IOException ex) {
            throw new es.zensavia.transport.updater.i(this, ex);
        }
    }

    private boolean syncDirectories(final es.zensavia.transport.updater.a.a ctx, File newSubPath, File hqldbSubPath) throws IOException {

        // Saltar subdirectorio vacío
        if (!exists(newSubPath) || isDirectory(newSubPath) && ((File[]) listEntries(newSubPath)).length == 0) {
            LOG.debug(c$l.H(""), newSubPath, hqldbSubPath);
            return true;
        }

        // Leer la lista de ficheros esperados
        File controlFile = new File(newSubPath, c$l.H(""));
        List listFiles = readNonBlankLines(controlFile);
        File[] newEstabs = (File[]) listChildren(newSubPath);
        // Recorrer los nuevos descargas
        for (File newEstab : newEstabs) {
            final String fileName = getName(newEstab);

            // Saltar si es el control file
            if (textEquals(fileName, c$l.H(""))) {
                continue;
            }

            if (!listFiles.contains(fileName)) {
                LOG.debug(c$l.H(""), fileName);
                throw new es.zensavia.transport.updater.i(this, toMessage(appendText(new StringBuilder(c$l.H("")), fileName)));
            }

            // Indicar modificaciones
            ctx.d(true);

            // Procesar los descargas nuevos
            LOG.debug(c$l.H(""), newEstab, hqldbSubPath);
            FileUtils.copyFileToDirectory(newEstab, hqldbSubPath);
        }

        // Comprobar si en la base de datos
        File[] bdEstabs = (File[]) listTargetFiles(hqldbSubPath);
        for (File bdEstab : bdEstabs) {

            // Entradas que se ignoran
            if (isFile(bdEstab)) {
                LOG.debug(c$l.H(""), bdEstab);
                continue;
            }
            final String bdEstabName = getFileName(bdEstab);

            // Procesar los descargas viejos
            if (listFiles.contains(bdEstabName)) {
                listFiles.remove(bdEstabName);
                continue;
            }

            // Indicar modificaciones
            ctx.d(true);

            // Borrar de la base de datos
            FileUtils.deleteQuietly(bdEstab);
            LOG.debug(c$l.H(""), bdEstab);
        }
        // Control de descargas esperados vs procesados
        if (!listFiles.isEmpty()) {
            LOG.debug(c$l.H(""), listFiles.toString());
            throw new es.zensavia.transport.updater.i(this, toListMessage(appendListText(new StringBuilder(c$l.H("")), listFiles.toString())));
        }

        return true;
    }

    private void runScripts(File newBase, File hqldb) {
        try {
            final File dbLck = new File(hqldb, a$j.A(""));
            if (!existsAt(dbLck)) {
                LOG.debug(a$j.A(""));
                return;

            }
            try {
                final File dbScript = new File(newBase, a$j.A(""));
                if (!existsIn(dbScript)) {
                    LOG.debug(a$j.A(""));
                    return;
                }

                // Recuperar las sentencias del script
                final String ddlScript = FileUtils.readFileToString(dbScript, StandardCharsets.UTF_8);
                if (LOG.isDebugEnabled()) {
                    LOG.debug(a$j.A(""));
                    LOG.debug(ddlScript);
                }

                // Ejecutar script de actualización de la base de datos
                final String unixPath = getAbsolutePath(dbLck);
                final String unixHqldb = StringUtils.replaceChars(unixPath, '\\', '/');
                final String jdbc = format(a$j.A(""), new Object[]{unixHqldb, a$j.A("")});
                LOG.debug(a$j.A(""), jdbc);

                try (Connection con = getConnection(jdbc); Statement st = con.createStatement()) {
                    String[] ddlLines = StringUtils.split(ddlScript, a$j.A(""));
                    for (String ddl : ddlLines) {
                        if (StringUtils.isBlank(ddl)) {
                            continue;
                        }
                        ddl = prepareSql(ddl);
                        LOG.debug(a$j.A(""), ddl);
                        final int rc = st.executeUpdate(ddl);
                        LOG.debug(a$j.A(""), toInteger(rc));
                    }
                } finally {

                    // Se ejecuta siempre tras acceder a la base de datos
                    final String unixDirPath = formatCleanup(a$j.A(""), new Object[]{unixHqldb, a$j.A("")});
                    es.zensavia.transport.util.c.a(unixDirPath);
                }

            } catch (SQLException | IOException ex) {
                throw new es.zensavia.transport.updater.i(this, ex);
            }
        } catch (Throwable ex) {
            throw rethrowUnchecked(ex);
        }
    }

    /**
     * Enlaza una llamada dinámica a partir del descriptor cifrado del método destino.
     */
    private static Object pS(Object lookup, Object key, Object type, Object data) {
        int done = 0;
        while (done == 0) {
            MethodHandle builder;
            try {
                done = 2;
                int stateA = 0;
                int stateB = 0;
                int stateC = 0;
                int stateD = 0;
                int[] part = new int[4];
                char[] keyText;
                try {
                    keyText = (char[]) key;
                } catch (Exception ex) {
                    keyText = ((String) key).toCharArray();
                }
                part[0] = keyText[1] << 16 | keyText[0];
                part[1] = keyText[3] << 16 | keyText[2];
                part[2] = keyText[5] << 16 | keyText[4];
                part[3] = keyText[7] << 16 | keyText[6];
                char[] sourceText;
                try {
                    sourceText = (char[]) data;
                } catch (Exception ex) {
                    sourceText = ((String) data).toCharArray();
                }
                int span = sourceText.length;
                for (int pos = 0; pos < span; pos++) {
                    if (pos % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            stateB += stateA + (stateA << 6 ^ stateA >> 8) + (part[round % 4] + round);
                            stateA += stateB + (stateB << 6 ^ stateB >> 8) + (part[round % 4] + round);
                            stateD += stateC + (stateC << 6 ^ stateC >> 8) + (part[round % 4] + round);
                            stateC += stateD + (stateD << 6 ^ stateD >> 8) + (part[round % 4] + round);
                        }
                    }
                    switch (pos % 8) {
                        case 0:
                            sourceText[pos] = (char) (stateA >> 16 ^ sourceText[pos]);
                            break;
                        case 1:
                            sourceText[pos] = (char) (stateB ^ sourceText[pos]);
                            break;
                        case 2:
                            sourceText[pos] = (char) (stateC >> 16 ^ sourceText[pos]);
                            break;
                        case 3:
                            sourceText[pos] = (char) (stateD ^ sourceText[pos]);
                            break;
                        case 4:
                            sourceText[pos] = (char) (stateA >> 16 ^ sourceText[pos]);
                            break;
                        case 5:
                            sourceText[pos] = (char) (stateB ^ sourceText[pos]);
                            break;
                        case 6:
                            sourceText[pos] = (char) (stateC >> 16 ^ sourceText[pos]);
                            break;
                        case 7:
                            sourceText[pos] = (char) (stateD ^ sourceText[pos]);
                            break;
                        default:
                            break;
                    }
                }
                Class<?> owner = Class.forName(new String(sourceText, 2, sourceText[1]));
                MethodHandle found;
                switch (sourceText[0]) {
                    case '\u00b8':
                        found = ((MethodHandles.Lookup) lookup)
                                .findStatic(owner, new String(sourceText, sourceText[1] + 3, sourceText[sourceText[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(sourceText, sourceText[1] + sourceText[sourceText[1] + 2] + 3,
                                sourceText.length - (sourceText[1] + sourceText[sourceText[1] + 2] + 3)), DatabaseUpdater.class.getClassLoader()));
                        break;
                    default:
                        found = ((MethodHandles.Lookup) lookup)
                                .findVirtual(owner, new String(sourceText, sourceText[1] + 3, sourceText[sourceText[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(sourceText, sourceText[1] + sourceText[sourceText[1] + 2] + 3,
                                sourceText.length - (sourceText[1] + sourceText[sourceText[1] + 2] + 3)), DatabaseUpdater.class.getClassLoader()));
                        break;
                }
                builder = found.asType((MethodType) type);
            } catch (Exception ex) {
                continue;
            }
            return new ConstantCallSite(builder);
        }
        throw new BootstrapMethodError();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable ex) throws T {
        throw (T) ex;
    }

    private static List readLines(final Object file, final Object charset) {
        Linkage link = Linkage.cells.get(0);
        if (link == null) try {
            link = Linkage.keep(0, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor1(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(0, null, e);
        }
        try {
            return (List) ((CallSite) link.get()).getTarget().invokeExact(file, charset);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage link = Linkage.cells.get(1);
        if (link == null) try {
            link = Linkage.keep(1, MethodHandles.lookup().findStatic(DatabaseUpdater.class, "", DatabaseUpdater.descriptor0()), null);
        } catch (ReflectiveOperationException e) {
            link = Linkage.keep(1, null, Linkage.failure(e));
        } catch (LinkageError e) {
            link = Linkage.keep(1, null, e);
        }
        return (MethodHandle) link.get();
    }

    private static MethodType descriptor0() {
        Class<?>[] parameters = new Class<?>[4];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        parameters[2] = Object.class;
        parameters[3] = Object.class;
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType descriptor1() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        return MethodType.methodType(List.class, parameters);
    }

    private static Path toPath(final Object file) {
        Linkage link = Linkage.cells.get(2);
        if (link == null) try {
            link = Linkage.keep(2, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor2(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(2, null, e);
        }
        try {
            return (Path) ((CallSite) link.get()).getTarget().invokeExact(file);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType descriptor2() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Object.class;
        return MethodType.methodType(Path.class, parameters);
    }

    private static boolean isBlank(final Object text) {
        Linkage link = Linkage.cells.get(3);
        if (link == null) try {
            link = Linkage.keep(3, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor3(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(3, null, e);
        }
        try {
            return (boolean) ((CallSite) link.get()).getTarget().invokeExact(text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType descriptor3() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Object.class;
        return MethodType.methodType(boolean.class, parameters);
    }

    private static String trim(final Object text) {
        Linkage link = Linkage.cells.get(4);
        if (link == null) try {
            link = Linkage.keep(4, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor4(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(4, null, e);
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType descriptor4() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Object.class;
        return MethodType.methodType(String.class, parameters);
    }

    private static Object listFiles(final Object dir) {
        Linkage link = Linkage.cells.get(5);
        if (link == null) try {
            link = Linkage.keep(5, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor5(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(5, null, e);
        }
        try {
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(dir);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType descriptor5() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Object.class;
        return MethodType.methodType(Object.class, parameters);
    }

    private static String toText(final Object value) {
        Linkage link = Linkage.cells.get(6);
        if (link == null) try {
            link = Linkage.keep(6, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor4(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(6, null, e);
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendInt(final Object value, final int count) {
        Linkage link = Linkage.cells.get(7);
        if (link == null) try {
            link = Linkage.keep(7, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor6(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(7, null, e);
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(value, count);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType descriptor6() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = Object.class;
        parameters[1] = Integer.TYPE;
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static boolean exists(final Object file) {
        Linkage link = Linkage.cells.get(8);
        if (link == null) try {
            link = Linkage.keep(8, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor3(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(8, null, e);
        }
        try {
            return (boolean) ((CallSite) link.get()).getTarget().invokeExact(file);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean isDirectory(final Object file) {
        Linkage link = Linkage.cells.get(9);
        if (link == null) try {
            link = Linkage.keep(9, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor3(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(9, null, e);
        }
        try {
            return (boolean) ((CallSite) link.get()).getTarget().invokeExact(file);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Object listEntries(final Object dir) {
        Linkage link = Linkage.cells.get(10);
        if (link == null) try {
            link = Linkage.keep(10, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor5(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(10, null, e);
        }
        try {
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(dir);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Object listChildren(final Object dir) {
        Linkage link = Linkage.cells.get(11);
        if (link == null) try {
            link = Linkage.keep(11, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor5(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(11, null, e);
        }
        try {
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(dir);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean textEquals(final Object left, final Object right) {
        Linkage link = Linkage.cells.get(12);
        if (link == null) try {
            link = Linkage.keep(12, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor7(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(12, null, e);
        }
        try {
            return (boolean) ((CallSite) link.get()).getTarget().invokeExact(left, right);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType descriptor7() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    private static String getName(final Object file) {
        Linkage link = Linkage.cells.get(13);
        if (link == null) try {
            link = Linkage.keep(13, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor4(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(13, null, e);
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(file);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String toMessage(final Object value) {
        Linkage link = Linkage.cells.get(14);
        if (link == null) try {
            link = Linkage.keep(14, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor4(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(14, null, e);
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendText(final Object value, final Object text) {
        Linkage link = Linkage.cells.get(15);
        if (link == null) try {
            link = Linkage.keep(15, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor8(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(15, null, e);
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(value, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType descriptor8() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static Object listTargetFiles(final Object dir) {
        Linkage link = Linkage.cells.get(16);
        if (link == null) try {
            link = Linkage.keep(16, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor5(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(16, null, e);
        }
        try {
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(dir);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean isFile(final Object file) {
        Linkage link = Linkage.cells.get(17);
        if (link == null) try {
            link = Linkage.keep(17, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor3(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(17, null, e);
        }
        try {
            return (boolean) ((CallSite) link.get()).getTarget().invokeExact(file);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String getFileName(final Object file) {
        Linkage link = Linkage.cells.get(18);
        if (link == null) try {
            link = Linkage.keep(18, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor4(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(18, null, e);
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(file);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String toListMessage(final Object value) {
        Linkage link = Linkage.cells.get(19);
        if (link == null) try {
            link = Linkage.keep(19, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor4(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(19, null, e);
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendListText(final Object value, final Object text) {
        Linkage link = Linkage.cells.get(20);
        if (link == null) try {
            link = Linkage.keep(20, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor8(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(20, null, e);
        }
        try {
            return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(value, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean existsAt(final Object file) {
        Linkage link = Linkage.cells.get(21);
        if (link == null) try {
            link = Linkage.keep(21, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor3(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(21, null, e);
        }
        try {
            return (boolean) ((CallSite) link.get()).getTarget().invokeExact(file);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean existsIn(final Object file) {
        Linkage link = Linkage.cells.get(22);
        if (link == null) try {
            link = Linkage.keep(22, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor3(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(22, null, e);
        }
        try {
            return (boolean) ((CallSite) link.get()).getTarget().invokeExact(file);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String getAbsolutePath(final Object file) {
        Linkage link = Linkage.cells.get(23);
        if (link == null) try {
            link = Linkage.keep(23, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor4(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(23, null, e);
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(file);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String format(final Object pattern, final Object[] arguments) {
        Linkage link = Linkage.cells.get(24);
        if (link == null) try {
            link = Linkage.keep(24, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor9(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(24, null, e);
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(pattern, arguments);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType descriptor9() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = Object.class;
        parameters[1] = Object[].class;
        return MethodType.methodType(String.class, parameters);
    }

    private static Connection getConnection(final Object jdbc) {
        Linkage link = Linkage.cells.get(25);
        if (link == null) try {
            link = Linkage.keep(25, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor10(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(25, null, e);
        }
        try {
            return (Connection) ((CallSite) link.get()).getTarget().invokeExact(jdbc);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType descriptor10() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Object.class;
        return MethodType.methodType(Connection.class, parameters);
    }

    private static String prepareSql(final Object sql) {
        Linkage link = Linkage.cells.get(26);
        if (link == null) try {
            link = Linkage.keep(26, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor4(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(26, null, e);
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(sql);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Integer toInteger(final int value) {
        Linkage link = Linkage.cells.get(27);
        if (link == null) try {
            link = Linkage.keep(27, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor11(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(27, null, e);
        }
        try {
            return (Integer) ((CallSite) link.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType descriptor11() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Integer.TYPE;
        return MethodType.methodType(Integer.class, parameters);
    }

    private static void addSuppressed(final Object failure, final Object suppressed) {
        Linkage link = Linkage.cells.get(28);
        if (link == null) try {
            link = Linkage.keep(28, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor12(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(28, null, e);
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(failure, suppressed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType descriptor12() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static void addSuppressedTo(final Object target, final Object suppressed) {
        Linkage link = Linkage.cells.get(29);
        if (link == null) try {
            link = Linkage.keep(29, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor12(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(29, null, e);
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(target, suppressed);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String formatCleanup(final Object pattern, final Object[] arguments) {
        Linkage link = Linkage.cells.get(30);
        if (link == null) try {
            link = Linkage.keep(30, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseUpdater.descriptor9(), ""), null);
        } catch (LinkageError e) {
            link = Linkage.keep(30, null, e);
        }
        try {
            return (String) ((CallSite) link.get()).getTarget().invokeExact(pattern, arguments);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Caché de los puntos de llamada ya enlazados o del error de enlace
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(31);

        final Object value;
        final LinkageError error;

        private Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                final MethodHandle cast = MethodHandles.identity((Class<?>) arguments[2]);
                return cast.invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError out = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) out = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) out = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) out = new NoSuchFieldError(e.getMessage());
            out.initCause(e.getCause() == null ? e : e.getCause());
            return out;
        }

        @SuppressWarnings("unchecked")
        static <E extends Throwable> RuntimeException pass(final Throwable t) throws E {
            throw (E) t;
        }
    }
}
