/*
 * Sends GET queries to app.z() and returns the trimmed body, where blank means no update: a sends
 * app.o() and app.g() as aplicacion and version, b sends the name of app.e() and app.k() as nombre
 * and checksum.
 */
package es.zensavia.transport.updater.util;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

import es.zensavia.transport.updater.a.a;

/**
 * Consultas al servidor de actualizaciones {@code z()}.
 */
public final class d {

    private d() {
    }

    /**
     * @param app configuración, con la versión instalada {@code g()}
     * @return la URL del paquete más nuevo, o vacío si no lo hay
     */
    public static String a(final a app) throws IOException {
        return consultar(app, "/paquete?aplicacion=" + codificar(app.o()) + "&version=" + codificar(app.g()));
    }

    /**
     * @param app configuración, con el fichero local {@code e()} y su checksum
     * @return la URL del fichero si el del servidor es distinto, o vacío
     */
    public static String b(final a app) throws IOException {
        return consultar(app, "/fichero?nombre=" + codificar(app.e().getName()) + "&checksum=" + codificar(app.k()));
    }

    private static String consultar(final a app, final String ruta) throws IOException {
        // The path is appended to z() as written, so a z() ending in a slash yields a double
        // slash; trim turns a whitespace-only body into the empty string.
        return IOUtils.toString(new URL(app.z() + ruta), StandardCharsets.UTF_8).trim();
    }

    private static String codificar(final String valor) {
        // Form encoding in UTF-8, e.g. a space becomes + and & becomes %26, so a value cannot
        // split the query into extra parameters.
        return URLEncoder.encode(valor, StandardCharsets.UTF_8);
    }
}
