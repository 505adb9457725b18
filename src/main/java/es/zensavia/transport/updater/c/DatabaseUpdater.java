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
            if (isSubdirectory(bdEstab)) {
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
            link = Linkage.keep(0, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "readLines", DatabaseUpdater.descriptor1(), "\u8af2\u0d93\u8a20\u0de1\u8a3c\u0de1\u8a64\u0dee\u5cc9\u6bce\u5c8e\u6bc7\u5cc9\u6bcd\u5cc5\u6b8f\ub68b\u1643\ub6a1\u164f\ub6be\u1626\ub6bf\u164f\uef90\ub1cd\uefb0\ub1c5\uef9d\ub1e5\uef98\ub1c7\u201e\u83df\u2053\u83e0\u2011\u83cd\u200d\u83cd\u5ef8\u90b4\u5ebe\u90b5\u5ef8\u90bc\u5ebe\u90b6\ub423\u1a3e\ub416\u1a70\ub432\u1a79\ub47d\u1a5d\uef01\ub0b6\uef1d\ub0b6\uef44\ub0b9\uef02\ub0b8\u360b\u8d82\u364c\u8d80\u3656\u8d92\u3641\u8d95\u32a8\u70b7\u32ef\u7095\u32f5\u7087\u32e2\u7080\uc225\u3042\uc252\u3001\uc27f\u301d\uc27f\u3044\ub063\u89a3\ub07f\u89bb\ub039\u899b\ub07f\u89a4\u829c\uff7b"), null);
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
            link = Linkage.keep(1, MethodHandles.lookup().findStatic(DatabaseUpdater.class, "pS", DatabaseUpdater.descriptor0()), null);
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
            link = Linkage.keep(2, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "toPath__", DatabaseUpdater.descriptor2(), "\u7fdc\u7e65\u7f00\u7e08\u7f1c\u7e08\u7f44\u7e00\uefdd\u9ead\ueff4\u9eea\uefde\u9ee6\uefb4\u9ef7\udfbd\u0eb9\udfb3\u0e9d\udfba\u0ec1\udffb\u0ea5\u220d\u4ecd\u2211\u4ecd\u2248\u4ec2\u220e\u4ec3\u0486\u6608\u04c0\u6602\u04cc\u6641\u04f9\u660f\u9100\u511c\u914f"), null);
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
            link = Linkage.keep(3, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "isBlank_", DatabaseUpdater.descriptor3(), "\u709e\u715b\u7049\u710a\u7041\u7156\u7047\u7108\u72f3\ub307\u72fa\ub301\u72bc\ub307\u72fd\ub309\u6649\uf5a3\u664a\uf5bf\u660a\uf5a0\u6645\uf5a2\ubdd1\ue929\ubde5\ue973\ubdc4\ue96e\ubdd8\ue960\u52d1\u3a4b\u52ed\u3a53\u52f7\u3a38\u52ed\u3a4c\u6255\u274b\u6276\u2749\u627c\u270f\u625b\u274d\ucb77\uf5ba\ucb77\uf5e3\ucb7a\uf5ad\ucb78\uf5ab\ube1b\ua14a\ube40\ua16b\ube5d\ua177\ube53\ua122\u75a4\ub79c"), null);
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
            link = Linkage.keep(4, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "trim____", DatabaseUpdater.descriptor4(), "\udc4e\u2312\udc99\u2343\udc91\u231f\udc97\u2341\ufb8c\u7d84\ufb85\u7d82\ufbc3\u7d84\ufb82\u7d8a\u222b\ub77c\u2228\ub760\u2268\ub77f\u2227\ub77d\ufb8d\uef84\ufbb9\uefde\ufb98\uefc3\ufb84\uefcd\uaa90\u19dc\uaaac\u19c4\uaab6\u19ac\uaab1\u19da\u12f0\u90d9\u12b1\u90f8\u12f3\u90d5\u12ef\u90d5\u9f52\u4193\u9f1c\u4191\u9f1a\u41d0\u9f2e\u418b\ucb5c\u759d\ucb40\u7593\ucb15\u75dd\ucb62\u759e\u01b7\u2e7a\u01b7\u2e23\u01ba\u2e6d\u01b8\u2e6b\uf074\u27d9\uf02f\u27f8\uf032\u27e4\uf03c\u27b1"), null);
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
            link = Linkage.keep(5, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "listFiles", DatabaseUpdater.descriptor5(), "\u42ad\u0e44\u4271\u0e29\u426d\u0e29\u4235\u0e21\u6920\u5ce3\u6909\u5ca4\u6923\u5ca8\u6946\u5ca1\ub9f5\u598d\ub9e8\u59b8\ub9f5\u5992\ub9f9\u598d\ud76d\ub522\ud71e\ub547\ud72f\ub56a\ud733\ub56a\u209b\uea70\u20db\uea36\u20f2\uea70\u20d8\uea7c\ub7a2"), null);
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
            link = Linkage.keep(6, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "toText__", DatabaseUpdater.descriptor4(), "\uf91b\ua075\uf9c7\ua003\uf9db\ua003\uf983\ua00e\uba6f\u0148\uba69\u0108\uba5d\u0152\uba7c\u014f\ud833\u05d2\ud81f\u05c0\ud834\u05d9\ud839\u05d0\uc5c6\u7983\uc5c0\u79e4\uc5e7\u79ff\uc5c6\u79e2\u2fbf\uc5fb\u2ff9\uc5b5\u2f9d\uc5f6\u2fb0\uc5ea\u8664\u811b\u8669\u8155\u866b\u8153\u862a\u8167\u527b\u3289\u5266\u3295\u5268\u32c0"), null);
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
            link = Linkage.keep(7, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "appendInt", DatabaseUpdater.descriptor6(), "\ud3b1\ub23b\ud36d\ub24d\ud371\ub24d\ud329\ub240\uacf4\u3055\uacf2\u3015\uacc6\u304f\uace7\u3052\u2201\ue3ed\u222d\ue3ff\u2206\ue3e6\u220b\ue3ef\udf38\u77bf\udf2b\u77c9\udf3a\u77dc\udf24\u77dd\u52f6\u0c5d\u52f7\u0c58\u52b4\u0c75\u52a8\u0c75\u913f\udbbb\u9171\udbb9\u9177\udbf8\u9143\udba3\u8b7b\ua5bb\u8b67\ua5b5\u8b4b\ua5a7\u8b60\ua5be\u5d39\ub0f8\u5d2f\ub0a6"), null);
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
            link = Linkage.keep(8, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "exists__", DatabaseUpdater.descriptor3(), "\ucc2e\u6b4e\uccf2\u6b23\uccee\u6b23\uccb6\u6b2b\u183e\uf837\u1817\uf870\u183d\uf87c\u1857\uf87c\ueb66\u277e\ueb6d\u2763\ueb6d\u273f\ueb37\u274d"), null);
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
            link = Linkage.keep(9, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "isDirectory", DatabaseUpdater.descriptor3(), "\u0c6c\u4ad1\u0cb0\u4abc\u0cac\u4abc\u0cf4\u4ab4\u7a66\ucc31\u7a4f\ucc76\u7a65\ucc7a\u7a02\ucc76\ue25a\uee23\ue240\uee15\ue24c\uee04\ue25d\uee08\u87c9\uc89f\u8793\uc8cf\u87e1"), null);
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
            link = Linkage.keep(10, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "listEntries", DatabaseUpdater.descriptor5(), "\udfb4\u8ffa\udf68\u8f97\udf74\u8f97\udf2c\u8f9f\u1a57\ud631\u1a7e\ud676\u1a54\ud67a\u1a31\ud673\u5d5d\u764d\u5d40\u7678\u5d5d\u7652\u5d51\u764d\u7805\u6958\u7876\u693d\u7847\u6910\u785b\u6910\u3461\u9370\u3421\u9336\u3408\u9370\u3422\u937c\udc6f"), null);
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
            link = Linkage.keep(11, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "listChildren", DatabaseUpdater.descriptor5(), "\u0e95\ufa89\u0e49\ufae4\u0e55\ufae4\u0e0d\ufaec\uae15\u7d93\uae3c\u7dd4\uae16\u7dd8\uae73\u7dd1\u7a1d\ufe98\u7a00\ufead\u7a1d\ufe87\u7a11\ufe98\uda9b\u76b6\udae8\u76d3\udad9\u76fe\udac5\u76fe\u862c\u809e\u866c\u80d8\u8645\u809e\u866f\u8092\udc42"), null);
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
            link = Linkage.keep(12, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "textEquals", DatabaseUpdater.descriptor7(), "\uf38a\uaefd\uf356\uae8c\uf34a\uae8c\uf312\uae81\u3c82\u002a\u3c84\u006a\u3cb0\u0030\u3c91\u002d\u14f3\u0d34\u149b\u0d36\u14ec\u0d26\u14fc\u0d3f\u6dd6\ud12e\u6de9\ud16c\u6dc4\ud170\u6dc4\ud129\u8800\u1229\u8802\u122f\u8843\u1207\u880e\u1222\u50bb\ufbdf\u50aa\ufb87\u50f7\ufbe6"), null);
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
            link = Linkage.keep(13, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "getName_", DatabaseUpdater.descriptor4(), "\u446b\u68b5\u44b7\u68d8\u44ab\u68d8\u44f3\u68d0\u4082\u5daa\u40ab\u5ded\u4081\u5de1\u40ea\u5de3\ud363\u8250\ud348\u8245\ud36b\u8241\ud32e\u820d\u807f\ubc22\u8052\ubc3e\u8052\ubc67\u805f\ubc29\ubd21\u9e6e\ubd60\u9e5a\ubd3b\u9e7b\ubd26\u9e67\ue04a\udbfb"), null);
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
            link = Linkage.keep(14, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "toMessage", DatabaseUpdater.descriptor4(), "\u78ed\ub505\u7831\ub573\u782d\ub573\u7875\ub57e\uba36\ue5e5\uba30\ue5a5\uba04\ue5ff\uba25\ue5e2\u8675\u259b\u8659\u2589\u8672\u2590\u867f\u2599\u5e9e\u7e1d\u5e98\u7e7a\u5ebf\u7e61\u5e9e\u7e7c\u6969\ud0ab\u692f\ud0e5\u694b\ud0a6\u6966\ud0ba\u4177\u7247\u417a\u7209\u4178\u720f\u4139\u723b\u3fe2\u2b83\u3fff\u2b9f\u3ff1\u2bca"), null);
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
            link = Linkage.keep(15, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "appendText", DatabaseUpdater.descriptor8(), "\u0108\uc6a4\u01d4\uc6d2\u01c8\uc6d2\u0190\uc6df\u6e3f\ue71d\u6e39\ue75d\u6e0d\ue707\u6e2c\ue71a\ue066\ube0f\ue04a\ube1d\ue061\ube04\ue06c\ube0d\ud74a\ub450\ud759\ub426\ud748\ub433\ud756\ub432\u600d\u1236\u604f\u121b\u6053\u121b\u600a\u1216\u5bf6\u0241\u5bf0\u0200\u5bc4\u025b\u5be5\u0246\ufd35\u99f1\ufd60\u99bf\ufd17\u99fc\ufd3a\u99e0\u66ef\u9959\u66e2\u9917\u66e0\u9911\u66a1\u9925\u2625\u533f\u2638\u5323\u2636\u530f\u2624\u5324\ub676\uc51c\ub67f\uc50a\ub621"), null);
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
            link = Linkage.keep(16, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "listTargetFiles", DatabaseUpdater.descriptor5(), "\ue452\u9840\ue48e\u982d\ue492\u982d\ue4ca\u9825\u631b\uc9c6\u6332\uc981\u6318\uc98d\u637d\uc984\udf22\u7199\udf3f\u71ac\udf22\u7186\udf2e\u7199\uf191\u9ac1\uf1e2\u9aa4\uf1d3\u9a89\uf1cf\u9a89\u457d\u505b\u453d\u501d\u4514\u505b\u453e\u5057\uee04"), null);
        } catch (LinkageError e) {
            link = Linkage.keep(16, null, e);
        }
        try {
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(dir);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean isSubdirectory(final Object file) {
        Linkage link = Linkage.cells.get(17);
        if (link == null) try {
            link = Linkage.keep(17, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "isSubdirectory", DatabaseUpdater.descriptor3(), "\u6747\uc389\u679b\uc3e4\u6787\uc3e4\u67df\uc3ec\u5b6c\u8b15\u5b45\u8b52\u5b6f\u8b5e\u5b08\u8b52\ufd28\u0621\ufd32\u0617\ufd3e\u0606\ufd2f\u060a\uecb8\u26c3\uece2\u2693\uec90"), null);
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
            link = Linkage.keep(18, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "getFileName", DatabaseUpdater.descriptor4(), "\u12ac\u2970\u1270\u291d\u126c\u291d\u1234\u2915\u6aeb\u0339\u6ac2\u037e\u6ae8\u0372\u6a83\u0370\u4ecc\u3458\u4ee7\u344d\u4ec4\u3449\u4e81\u3405\u29aa\ue030\u2987\ue02c\u2987\ue075\u298a\ue03b\u906d\u8b75\u902c\u8b41\u9077\u8b60\u906a\u8b7c\u6330\ueae0"), null);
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
            link = Linkage.keep(19, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "toListMessage", DatabaseUpdater.descriptor4(), "\u3403\ub996\u34df\ub9e0\u34c3\ub9e0\u349b\ub9ed\u799d\u3372\u799b\u3332\u79af\u3368\u798e\u3375\u071b\u11f2\u0737\u11e0\u071c\u11f9\u0711\u11f0\ub5a0\uf20d\ub5a6\uf26a\ub581\uf271\ub5a0\uf26c\ub7e0\ubd94\ub7a6\ubdda\ub7c2\ubd99\ub7ef\ubd85\ua054\u6431\ua059\u647f\ua05b\u6479\ua01a\u644d\u441b\u3361\u4406\u337d\u4408\u3328"), null);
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
            link = Linkage.keep(20, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "appendListText", DatabaseUpdater.descriptor8(), "\ue3f0\u75fb\ue32c\u758d\ue330\u758d\ue368\u7580\ube29\u9ead\ube2f\u9eed\ube1b\u9eb7\ube3a\u9eaa\ufe83\u9d41\ufeaf\u9d53\ufe84\u9d4a\ufe89\u9d43\u1dca\u86ac\u1dd9\u86da\u1dc8\u86cf\u1dd6\u86ce\u81bf\u02b4\u81fd\u0299\u81e1\u0299\u81b8\u0294\u7b4d\u522d\u7b4b\u526c\u7b7f\u5237\u7b5e\u522a\u1c60\u1a39\u1c35\u1a77\u1c42\u1a34\u1c6f\u1a28\u2404\u3462\u2409\u342c\u240b\u342a\u244a\u341e\u6e15\ud3b0\u6e08\ud3ac\u6e06\ud380\u6e14\ud3ab\uab5f\u3c95\uab56\u3c83\uab08"), null);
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
            link = Linkage.keep(21, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "existsAt", DatabaseUpdater.descriptor3(), "\uec0a\uf05a\uecd6\uf037\uecca\uf037\uec92\uf03f\u822a\u78be\u8203\u78f9\u8229\u78f5\u8243\u78f5\uc576\u8fae\uc57d\u8fb3\uc57d\u8fef\uc527\u8f9d"), null);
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
            link = Linkage.keep(22, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "existsIn", DatabaseUpdater.descriptor3(), "\u3a53\u7d17\u3a8f\u7d7a\u3a93\u7d7a\u3acb\u7d72\uf5df\u9b2f\uf5f6\u9b68\uf5dc\u9b64\uf5b6\u9b64\u7464\u5285\u746f\u5298\u746f\u52c4\u7435\u52b6"), null);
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
            link = Linkage.keep(23, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "getAbsolutePath", DatabaseUpdater.descriptor4(), "\ud228\u3fce\ud2f4\u3fa3\ud2e8\u3fa3\ud2b0\u3fab\u4a3a\ub656\u4a13\ub611\u4a39\ub61d\u4a5a\ub61f\u20f8\u11a1\u20dc\u11b7\u20ee\u11ba\u20f1\u11a0\u2555\u00fa\u2571\u00fe\u2555\u00f7\u2509\u00b6\ub621\ue0d7\ub60c\ue0cb\ub60c\ue092\ub601\ue0dc\u984e\u547b\u980f\u544f\u9854\u546e\u9849\u5472\u20b9\u8e92"), null);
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
            link = Linkage.keep(24, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "format__", DatabaseUpdater.descriptor9(), "\uc2f1\u2ccf\uc223\u2cbe\uc23f\u2cbe\uc267\u2cb3\ud548\uda5c\ud54e\uda1c\ud57a\uda46\ud55b\uda5b\u7da6\u8dcd\u7dce\u8dcc\u7da7\u8dd8\u7da5\u8dcb\u5179\uc00f\u5141\uc04d\u516c\uc051\u516c\uc008\u3456\u5eeb\u3454\u5eed\u3415\u5ed9\u344e\u5ef8\ud11d\u58f5\ud113\u58a0\ud12f\u58d7\ud11e\u58fa\u08c0\u3ec3\u0899\u3ece\u08d7\u3ecc\u08d1\u3e8d\u602d\u34b1\u6008\u34b6\u6001\u34a7\u6059\u34fa\u82d0\u4181\u82fd\u419d\u82fd\u41c4\u82f0\u418a\u2592\u5a8f\u25d3\u5abb\u2588\u5a9a\u2595\u5a86\uf76b\ua6b5"), null);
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
            link = Linkage.keep(25, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "getConnection", DatabaseUpdater.descriptor10(), "\ue199\u087b\ue14b\u080c\ue157\u080c\ue10f\u081e\ub508\ub9e7\ub557\ub9cf\ub50b\ub9e2\ub50f\ub9ee\u2122\u5059\u2131\u507a\u2131\u5073\u2135\u5066\ue0b2\u234c\ue0da\u235f\ue0fc\u2344\ue0d1\u2345\ued06\u1a63\ued17\u1a69\ued0c\u1a6e\ued4b\u1a4c\u4145\u2ddc\u4159\u2ddc\u4100\u2dd1\u414e\u2dd3\u9bb6\u8c8f\u9b82\u8cd4\u9ba3\u8cc9\u9bbf\u8cc7\u3f57\u141f\u3f20\u145c\u3f0d\u1440\u3f0d\u1419\u070d\ua12f\u0712\ua171\u073d\ua131\u0710\ua130\ua300\ud89b\ua311\ud891\ua30a\ud896\ua35e"), null);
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
            link = Linkage.keep(26, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "prepareSql", DatabaseUpdater.descriptor4(), "\u2385\u583c\u2359\u584d\u2345\u584d\u231d\u5840\ue8be\ud67d\ue8b8\ud63d\ue88c\ud667\ue8ad\ud67a\ua790\u6dae\ua7fa\u6dbd\ua78c\u6da0\ua793\u6de1\u4e63\u2596\u4e20\u25bb\u4e3c\u25bb\u4e65\u25b6\ua5f2\u8c20\ua5f4\u8c61\ua5c0\u8c3a\ua5e1\u8c27\u2cea\u3dc0\u2cbf"), null);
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
            link = Linkage.keep(27, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "toInteger", DatabaseUpdater.descriptor11(), "\ub0a7\u3255\ub075\u3225\ub069\u3225\ub031\u3228\u4c7e\u62a3\u4c78\u62e3\u4c56\u62a3\u4c6b\u62a8\u1112\u4c35\u1107\u4c57\u1103\u4c31\u1119\u4c25\ue0a9\u723e\ue0aa\u7259\ue085\u7258\ue080\u721b\u8321\uaa80\u8321\uaad9\u832c\uaa97\u832e\uaa91\ub396\u8899\ub3d7\u88a4\ub3dc\u88b7\ub3dc\u88a2\u8f06"), null);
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
            link = Linkage.keep(28, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "addSuppressed", DatabaseUpdater.descriptor12(), "\uc529\uced6\uc5f5\ucea4\uc5e9\ucea4\uc5b1\ucea9\u7d8c\u4af7\u7d8a\u4ab7\u7db9\u4af1\u7d9f\u4af6\u9736\u948b\u9723\u9486\u9724\u94e7\u9720\u948e\u529c\ud438\u528d\ud41b\u5288\ud419\u529d\ud418\u3183\uf3d8\u3194\uf395\u31bc\uf3d7\u3191\uf3cb\u22ca\u2501\u22c7\u254f\u22c5\u2549\u2284\u257a\u29c7\uf579\u29c0\uf57c\u29ce\uf569\u29c3\uf56e\uacfa\u7447\uac97"), null);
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
            link = Linkage.keep(29, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "addSuppressedTo", DatabaseUpdater.descriptor12(), "\uc529\uced6\uc5f5\ucea4\uc5e9\ucea4\uc5b1\ucea9\u7d8c\u4af7\u7d8a\u4ab7\u7db9\u4af1\u7d9f\u4af6\u9736\u948b\u9723\u9486\u9724\u94e7\u9720\u948e\u529c\ud438\u528d\ud41b\u5288\ud419\u529d\ud418\u3183\uf3d8\u3194\uf395\u31bc\uf3d7\u3191\uf3cb\u22ca\u2501\u22c7\u254f\u22c5\u2549\u2284\u257a\u29c7\uf579\u29c0\uf57c\u29ce\uf569\u29c3\uf56e\uacfa\u7447\uac97"), null);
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
            link = Linkage.keep(30, Linkage.site(DatabaseUpdater.bootstrapHandle(), MethodHandles.lookup(), "formatCleanup", DatabaseUpdater.descriptor9(), "\uf323\u03b2\uf3f1\u03c3\uf3ed\u03c3\uf3b5\u03ce\ufae1\uda6f\ufae7\uda2f\ufad3\uda75\ufaf2\uda68\u5b2a\u234f\u5b42\u234e\u5b2b\u235a\u5b29\u2349\ubb93\u5488\ubbab\u54ca\ubb86\u54d6\ubb86\u548f\u7f30\u0dfd\u7f32\u0dfb\u7f73\u0dcf\u7f28\u0dee\u194d\u5a51\u1943\u5a04\u197f\u5a73\u194e\u5a5e\u3d8c\ufc09\u3dd5\ufc04\u3d9b\ufc06\u3d9d\ufc47\u44ba\u83d3\u449f\u83d4\u4496\u83c5\u44ce\u8398\u4469\u3e50\u4444\u3e4c\u4444\u3e15\u4449\u3e5b\uaac5\ue48a\uaa84\ue4be\uaadf\ue49f\uaac2\ue483\ufc4a\u0451"), null);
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
