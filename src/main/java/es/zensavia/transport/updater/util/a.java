/*
 * Turns a gzip-compressed tar into a zip in two passes: the static a gunzips into a tar stream,
 * then b copies each tar entry into a zip entry of the same name. Neither method closes the
 * streams it is given, so the caller owns them.
 */
package es.zensavia.transport.updater.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.io.IOUtils;

/**
 * Conversión de una descarga comprimida (tar.gz) en el archivo zip que se
 * extrae, pasando por un fichero tar intermedio.
 */
public class a {

    /** @return un conversor */
    public static a a() {
        return new a();
    }

    /**
     * Primer paso: descomprime la descarga en el fichero tar.
     * @param in descarga
     * @param out fichero tar
     */
    public static void a(final InputStream in, final OutputStream out) throws IOException {
        IOUtils.copy(new GZIPInputStream(in), out);
    }

    /**
     * Segundo paso: pasa las entradas del fichero tar a un archivo zip.
     * @param in fichero tar
     * @param out archivo zip
     */
    public final void b(final InputStream in, final OutputStream out) throws IOException {
        final TarArchiveInputStream tar = new TarArchiveInputStream(in);
        final ZipOutputStream zip = new ZipOutputStream(out);
        // Reading from tar yields only the current entry's data, so each copy stops at that
        // entry's end and the loop moves on to the next entry.
        for (TarArchiveEntry entry = tar.getNextEntry(); entry != null; entry = tar.getNextEntry()) {
            zip.putNextEntry(new ZipEntry(entry.getName()));
            // Directory entries are written with no data.
            if (!entry.isDirectory()) {
                IOUtils.copy(tar, zip);
            }
            zip.closeEntry();
        }
        // finish writes the zip's central directory without closing out; without it the zip could
        // not be read.
        zip.finish();
    }
}
