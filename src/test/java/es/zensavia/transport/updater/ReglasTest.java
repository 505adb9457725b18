/*
 * JUnit checks of single rules: the recovery handlers ArchiveUtils builds from configuration keys,
 * unzip refusing entries outside its target, how c and b of d_2 respond to registration, resuming
 * a download against the local test server, and RequestThread closing a connection without
 * answering.
 */
package es.zensavia.transport.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import es.zensavia.transport.updater.a.a;
import es.zensavia.transport.updater.b.RequestThread;
import es.zensavia.transport.updater.util.PartialDownload;
import servidor.ServidorActualizaciones;

/**
 * Reglas y caminos de error en los que se apoyan los trabajos.
 */
class ReglasTest {

    @TempDir
    Path tmp;

    a configuracion(String... pares) throws IOException {
        final Properties p = TrabajosTest.configuracion(tmp, new File("stubs/aplicacion"), "http://localhost:1");
        for (int i = 0; i < pares.length; i += 2) {
            p.setProperty(pares[i], pares[i + 1]);
        }
        return new a(p);
    }

    @Test
    void recuperacionSegunRestaurarYReiniciar() throws IOException {
        assertEquals(List.of(), nombres(ArchiveUtils.createHandlers(configuracion())));
        // List equality also checks order: with both keys the restorer must come before the script
        // updater.
        assertEquals(List.of("DirectoryRestorer", "ScriptUpdater"), nombres(ArchiveUtils.createHandlers(
                configuracion("recuperacion.restaurar", "true", "recuperacion.reiniciar", "true"))));
        assertEquals(List.of("ScriptUpdater"), nombres(ArchiveUtils.createHandlers(
                configuracion("recuperacion.reiniciar", "true"))));
    }

    private static List<String> nombres(List<?> pasos) {
        // Simple class names compare handlers by type while keeping their creation order.
        return pasos.stream().map(x -> x.getClass().getSimpleName()).collect(Collectors.toList());
    }

    @Test
    void unzipExtraeYRechazaEntradasFueraDeLaCarpeta() throws IOException {
        final File bueno = zip("bueno.zip", "app/version.txt");
        final File destino = tmp.resolve("destino").toFile();
        ArchiveUtils.unzip(bueno, destino);
        assertEquals("contenido", FileUtils.readFileToString(new File(destino, "app/version.txt"), StandardCharsets.UTF_8));

        // ../fuera.txt would resolve into tmp itself; unzip must throw and leave no such file
        // behind.
        final File malo = zip("malo.zip", "../fuera.txt");
        assertThrows(IOException.class, () -> ArchiveUtils.unzip(malo, destino));
        assertFalse(tmp.resolve("fuera.txt").toFile().exists());
    }

    /**
     * One-entry zip holding the text contenido, so extraction can be checked by content.
     */
    private File zip(String nombre, String entrada) throws IOException {
        final File f = tmp.resolve(nombre).toFile();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            z.putNextEntry(new ZipEntry(entrada));
            z.write("contenido".getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return f;
    }

    @Test
    void actualizacionEnEsperaAntesYDespuesDeRegistrarLaDescarga() throws IOException {
        final d_2 espera = d_2.a();
        // Clearing with null first gives a known start, whatever earlier tests registered through
        // d_2.a().
        espera.a((a) null);
        assertFalse(espera.c());
        assertThrows(IllegalStateException.class, espera::b);
        final a s = configuracion();
        espera.a(s);
        assertFalse(espera.c(), "sin carpeta extraída no hay descarga");
        // c turns true only once both a registration and a folder set through d are present;
        // clearing with null resets it.
        s.d(tmp.toFile());
        assertTrue(espera.c());
        espera.a((a) null);
        assertFalse(espera.c());
    }

    @Test
    void descargaParcialContinuaDondeSeQuedo() throws IOException {
        // Port 0 lets the system pick a free port; puerto() reads it back for the URLs.
        final ServidorActualizaciones servidor = new ServidorActualizaciones(0, new File("stubs/servidor")).iniciar();
        try {
            final File completo = new File("stubs/servidor/paquetes/transporte-1.1.0.zip");
            final byte[] esperado = Files.readAllBytes(completo.toPath());
            final File parcial = tmp.resolve("parcial").toFile();
            // The first 100 bytes are on disk, so download sends bytes=100- and must append the
            // rest to match the package byte for byte.
            Files.write(parcial.toPath(), java.util.Arrays.copyOf(esperado, 100));
            final java.net.URL url = new java.net.URL("http://localhost:" + servidor.puerto() + "/paquetes/transporte-1.1.0.zip");
            new PartialDownload(url, parcial).download();
            assertTrue(java.util.Arrays.equals(esperado, Files.readAllBytes(parcial.toPath())));
            // ya completo: el servidor responde 416 y el fichero no cambia
            new PartialDownload(url, parcial).download();
            assertEquals(esperado.length, parcial.length());
            // A missing path gives 404, which download turns into IOException; otro does not
            // exist, so no Range is sent.
            assertThrows(IOException.class, () -> new PartialDownload(
                    new java.net.URL("http://localhost:" + servidor.puerto() + "/paquetes/no-existe.zip"), tmp.resolve("otro").toFile()).download());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            servidor.parar();
        }
    }

    @Test
    void ordenSinRespuestaCierraLaConexion() throws Exception {
        // Loopback pair: cliente plays the remote side and atendido, the accepted end, is handed
        // to RequestThread.
        try (ServerSocket escucha = new ServerSocket(0); Socket cliente = new Socket("localhost", escucha.getLocalPort());
                Socket atendido = escucha.accept()) {
            final RequestThread hilo = new RequestThread(atendido, new es.zensavia.transport.updater.b.c(0));
            hilo.start();
            final OutputStream out = cliente.getOutputStream();
            out.write("version\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            // Bounded wait of five seconds; the isAlive check afterwards tells a finished thread
            // from a join that timed out.
            hilo.join(5000);
            final InputStream in = cliente.getInputStream();
            // el juego de caracteres de la respuesta está oculto: se cierra la conexión sin responder
            assertEquals(-1, in.read());
            assertFalse(hilo.isAlive());
        }
    }
}
