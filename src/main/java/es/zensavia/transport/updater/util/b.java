/*
 * Runs an external command to completion, logging its combined output at debug level and returning
 * its exit code.
 */
package es.zensavia.transport.updater.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ejecución de órdenes del sistema.
 */
public final class b {

    private static final Logger LOG = LoggerFactory.getLogger(b.class);

    private b() {
    }

    /**
     * Ejecuta una orden y espera a que termine.
     * @param orden la orden y sus argumentos
     * @return el código de salida
     */
    public static int a(final List<String> orden) throws IOException {
        // Merging stderr into stdout and reading it all before waitFor keeps the child from
        // stalling on a full output pipe.
        final Process proceso = new ProcessBuilder(orden).redirectErrorStream(true).start();
        try (InputStream salida = proceso.getInputStream()) {
            LOG.debug("{}: {}", orden, IOUtils.toString(salida, StandardCharsets.UTF_8));
        }
        try {
            return proceso.waitFor();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new IOException(ex);
        }
    }
}
