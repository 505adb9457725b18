/*
 * Resumes a download into a local file: download measures what the file already holds, asks only
 * for the rest with a Range header, and appends or overwrites according to the server's status.
 */
package es.zensavia.transport.updater.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

/**
 * Descarga que continúa desde lo que el fichero ya contiene.
 */
public class PartialDownload {

    private final URL url;
    private final File file;

    public PartialDownload(final URL url, final File file) {
        this.url = url;
        this.file = file;
    }

    /** Descarga lo que falta del fichero. */
    public void download() throws IOException {
        // A missing path or a directory counts as 0 bytes, so no Range header is sent and the file
        // is written from scratch; with 100 bytes present the header is bytes=100-.
        final long done = file.isFile() ? file.length() : 0;
        final URLConnection connection = url.openConnection();
        if (done > 0) {
            connection.setRequestProperty("Range", "bytes=" + done + "-");
        }
        boolean append = false;
        if (connection instanceof HttpURLConnection) {
            final int status = ((HttpURLConnection) connection).getResponseCode();
            if (status == 416) {
                // El fichero ya estaba completo
                return;
            }
            // Any other error fails before the output file is opened, so the bytes already on disk
            // stay untouched.
            if (status >= 400) {
                throw new IOException("HTTP " + status + ": " + url);
            }
            // Only 206 appends; a 200 means the whole body came back despite the range, so it
            // overwrites rather than duplicating the start. Non-HTTP connections always overwrite.
            append = status == HttpURLConnection.HTTP_PARTIAL;
        }
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
            IOUtils.copy(in, out);
        }
    }
}
