/*
 * Deletes a file, or a folder with everything in it, at the given path; failures and a missing
 * path are ignored rather than thrown.
 */
package es.zensavia.transport.util;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Limpieza tras el uso de la base de datos.
 */
public final class c {

    private c() {
    }

    /**
     * Borra lo que el acceso a la base de datos deja en la ruta dada.
     * @param ruta fichero o carpeta a borrar
     */
    public static void a(final String ruta) {
        FileUtils.deleteQuietly(new File(ruta));
    }
}
