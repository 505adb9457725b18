/*
 * Static helpers on the folder app.v(): read the version from version.txt, find the restart script
 * under bin, and run that script with the argument parar, returning its output.
 */
package es.zensavia.transport.updater.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;

import es.zensavia.transport.updater.a.a;

/**
 * Datos de la aplicación instalada en la carpeta {@code v()}.
 */
public final class c {

    /** Fichero con la versión instalada. */
    static final String VERSION = "version.txt";

    /** Carpeta de los scripts de la aplicación. */
    static final String SCRIPTS = "bin";

    private c() {
    }

    /**
     * @param app configuración
     * @return la versión instalada de la aplicación
     */
    public static String a(final a app) throws IOException {
        // Trimmed, so a file holding "1.2.0\n" gives 1.2.0; a missing file throws IOException.
        return FileUtils.readFileToString(new File(app.v(), VERSION), StandardCharsets.UTF_8).trim();
    }

    /**
     * @param app configuración
     * @return la ruta del script de reinicio de la aplicación, o vacío si no existe
     */
    public static String b(final a app) {
        // reiniciar.bat on Windows, reiniciar.sh elsewhere; an absent script gives the empty
        // string, never null.
        final File script = new File(new File(app.v(), SCRIPTS),
                SystemUtils.IS_OS_WINDOWS ? "reiniciar.bat" : "reiniciar.sh");
        return script.isFile() ? script.getAbsolutePath() : "";
    }

    /**
     * Detiene la aplicación con su script de reinicio antes de reiniciarla.
     * @param app configuración
     * @return la salida del script
     */
    public static String c(final a app) throws IOException {
        // The output is read to end of stream, which returns once the script closes its output;
        // the process is never waited on and its exit code is not checked.
        final Process proceso = new ProcessBuilder(b(app), "parar").redirectErrorStream(true).start();
        try (InputStream salida = proceso.getInputStream()) {
            return IOUtils.toString(salida, StandardCharsets.UTF_8);
        }
    }
}
