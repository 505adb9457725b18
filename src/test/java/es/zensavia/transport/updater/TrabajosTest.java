/*
 * End-to-end JUnit checks, one per updater job. Before each test a local HTTP server starts on
 * stubs/servidor and the sample application is copied into a temporary folder; tests build
 * properties pointing at both, call Main, h or d_2, then inspect the server's request log and the
 * getters of a. After each test the server stops and the d_2 registration is cleared so no state
 * leaks into the next one.
 */
package es.zensavia.transport.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStoreException;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import es.zensavia.transport.updater.a.a;
import servidor.ServidorActualizaciones;

/**
 * Una prueba por trabajo del actualizador, contra el servidor de ejemplo y una
 * copia de la aplicación de ejemplo.
 */
class TrabajosTest {

    @TempDir
    Path tmp;

    ServidorActualizaciones servidor;
    File aplicacion;

    @BeforeEach
    void preparar() throws IOException {
        servidor = new ServidorActualizaciones(0, new File("stubs/servidor")).iniciar();
        aplicacion = tmp.resolve("aplicacion").toFile();
        FileUtils.copyDirectory(new File("stubs/aplicacion"), aplicacion);
        // The restart script under bin is run by the recovery tests, so the copy is marked
        // executable.
        aplicacion.toPath().resolve("bin/reiniciar.sh").toFile().setExecutable(true);
    }

    @AfterEach
    void parar() {
        servidor.parar();
        // Clears what a test registered through d_2.a(), so the next test starts with nothing
        // registered.
        es.zensavia.transport.updater.d_2.a().a((a) null);
    }

    /** Configuración de ejemplo, con las carpetas de la prueba y el servidor de la prueba. */
    static Properties configuracion(Path tmp, File aplicacion, String servidor) throws IOException {
        // Starts from conf/actualizador.properties, read relative to the working directory, and
        // overrides aplicacion.carpeta, descargas.carpeta, actualizador.carpeta and servidor.url
        // so each run uses the temporary folder and the test server.
        final Properties p = new Properties();
        try (InputStream in = new FileInputStream("conf/actualizador.properties")) {
            p.load(in);
        }
        p.setProperty("aplicacion.carpeta", aplicacion.getPath());
        p.setProperty("descargas.carpeta", tmp.resolve("descargas").toString());
        p.setProperty("actualizador.carpeta", tmp.resolve("actualizador").toString());
        p.setProperty("servidor.url", servidor);
        return p;
    }

    Properties configuracion() throws IOException {
        return configuracion(tmp, aplicacion, "http://localhost:" + servidor.puerto());
    }

    /**
     * The server's handler threads add to this list while holding its lock, so reads take the same
     * lock.
     */
    boolean peticion(String inicio) {
        synchronized (servidor.peticiones) {
            // Prefix match, e.g. "GET /paquete?" matches "GET
            // /paquete?aplicacion=transporte&version=1.0.0".
            return servidor.peticiones.stream().anyMatch(x -> x.startsWith(inicio));
        }
    }

    @Test
    void arranqueProgramaLaPrimeraEjecucion() throws Exception {
        final Properties p = configuracion();
        p.setProperty("control.puerto", String.valueOf(puertoLibre()));
        p.setProperty("control.espera", "1");
        // Daemon timer, so its thread cannot hold the JVM open; finally cancels it whether or not
        // the query came.
        final Timer timer = new Timer(true);
        try {
            Main.start(p, timer);
            // The query arrives asynchronously, so this polls every 100 ms for up to about ten
            // seconds.
            for (int i = 0; i < 100 && !peticion("GET /paquete?"); i++) {
                Thread.sleep(100);
            }
        } finally {
            timer.cancel();
        }
        // 1.0.0 is the version the copied sample application reports, as
        // actualizacionConElServidorParado also shows.
        assertTrue(peticion("GET /paquete?aplicacion=transporte&version=1.0.0"), servidor.peticiones.toString());
    }

    @Test
    void puertoDeControlSeDetieneSinAlmacenDeClaves() throws Exception {
        final BlockingQueue<Throwable> errores = new LinkedBlockingQueue<>();
        final Thread.UncaughtExceptionHandler anterior = Thread.getDefaultUncaughtExceptionHandler();
        // Errors thrown on other threads land in the queue through the default uncaught handler,
        // which finally puts back.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errores.add(e));
        final int puerto = puertoLibre();
        try {
            // The failure surfaces on another thread, not from this call, so the test waits up to
            // ten seconds for it.
            new es.zensavia.transport.updater.b.c(puerto).a();
            final Throwable error = errores.poll(10, TimeUnit.SECONDS);
            assertInstanceOf(IllegalStateException.class, error);
            assertInstanceOf(KeyStoreException.class, error.getCause());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(anterior);
        }
        // A refused connection shows the port was left closed after the failure.
        assertThrows(ConnectException.class, () -> new Socket("localhost", puerto).close());
    }

    @Test
    void actualizacionSinPaqueteNuevo() throws IOException {
        // 1.2.0 is also the newest package the server holds, so the query answers blank and r()
        // stays null.
        FileUtils.writeStringToFile(new File(aplicacion, "version.txt"), "1.2.0\n", StandardCharsets.UTF_8);
        final a s = new a(configuracion());
        new h().a(s);
        assertEquals("1.2.0", s.g());
        assertNull(s.r());
        assertTrue(peticion("GET /paquete?aplicacion=transporte&version=1.2.0"));
    }

    @Test
    void actualizacionConPaqueteNuevoSeDetieneEnLaConsultaXml() throws IOException {
        final a s = new a(configuracion());
        // XmlUpdateCheck necesita el juego de caracteres oculto
        assertThrows(IllegalCharsetNameException.class, () -> new h().a(s));
        // With 1.0.0 installed the server offers transporte-1.2.0.zip, and r() holds it even
        // though the job threw afterwards.
        assertEquals("http://localhost:" + servidor.puerto() + "/paquetes/transporte-1.2.0.zip", s.r().toString());
    }

    @Test
    void actualizacionConElServidorParado() throws IOException {
        // With the server down the job returns normally: the failed query is absorbed, the version
        // is still read and no package is chosen.
        servidor.parar();
        final a s = new a(configuracion());
        new h().a(s);
        assertEquals("1.0.0", s.g());
        assertNull(s.r());
    }

    @Test
    void ficheroPorChecksumSeDetieneAlLeerElFichero() throws IOException {
        final a s = new a(configuracion());
        new h().b(s);
        // el nombre del fichero está oculto: se lee la carpeta de la aplicación
        assertEquals(aplicacion.getAbsoluteFile(), s.e().getAbsoluteFile());
        assertNull(s.i());
        assertFalse(peticion("GET /fichero"));
    }

    @Test
    void primeraInstalacionDescargaElPaqueteMasNuevo() throws IOException {
        // This folder is never created, so there is no version.txt to read; the server then offers
        // its newest package, which is downloaded into x().
        final File nueva = tmp.resolve("sin-instalar").toFile();
        final a s = new a(configuracion(tmp, nueva, "http://localhost:" + servidor.puerto()));
        new h().a(s);
        assertEquals("http://localhost:" + servidor.puerto() + "/paquetes/transporte-1.2.0.zip", s.r().toString());
        assertTrue(peticion("GET /paquete?aplicacion=transporte&version="), servidor.peticiones.toString());
        assertTrue(peticion("GET /paquetes/transporte-1.2.0.zip"), servidor.peticiones.toString());
        assertEquals(1, s.x().listFiles().length);
        assertFalse(nueva.exists());
    }

    @Test
    void primeraInstalacionConDescargaFallidaDevuelveFalso() throws IOException {
        final File nueva = tmp.resolve("sin-instalar").toFile();
        final Properties p = configuracion(tmp, nueva, "http://localhost:" + servidor.puerto());
        p.setProperty("descarga.convertir", "true");
        p.setProperty("descarga.intentos", "1");
        final a s = new a(p);
        // la descarga falla (fichero de marca oculto): el fallo llega al instalador, que devuelve false
        new h().a(s);
        assertNull(s.s());
        assertFalse(nueva.exists());
    }

    @Test
    void recuperacionReiniciaLaAplicacion() throws IOException {
        servidor.parar();
        final Properties p = configuracion();
        // With the server down and recovery with restart enabled, the restart script runs with
        // parar and logs it in reinicios.log before a later step throws.
        p.setProperty("recuperacion.aplicacion", "true");
        p.setProperty("recuperacion.reiniciar", "true");
        final a s = new a(p);
        // el reinicio se detiene en la orden oculta que lanza el script
        assertThrows(IllegalArgumentException.class, () -> new h().a(s));
        assertTrue(FileUtils.readFileToString(new File(aplicacion, "reinicios.log"), StandardCharsets.UTF_8)
                .contains("parar"));
    }

    @Test
    void servicioSeDetieneAlInstalarElServicio() throws IOException {
        servidor.parar();
        final Properties p = configuracion();
        // Adding servicio=true makes the job fail with an i wrapping IOException before
        // reinicios.log exists, so the service step runs before the restart script.
        p.setProperty("servicio", "true");
        p.setProperty("recuperacion.aplicacion", "true");
        p.setProperty("recuperacion.reiniciar", "true");
        final a s = new a(p);
        // la instalación del servicio se detiene en la orden oculta
        final i error = assertThrows(i.class, () -> new h().a(s));
        assertInstanceOf(IOException.class, error.getCause());
        assertFalse(new File(aplicacion, "reinicios.log").exists());
    }

    @Test
    void actualizacionEnEsperaCopiaLaAplicacion() throws IOException {
        final a s = new a(configuracion());
        // Registering tmp through d makes c() true; b() then copies the installed application into
        // one new folder under y(), which u() returns.
        s.d(tmp.toFile());
        d_2.a().a(s);
        assertTrue(d_2.a().c());
        d_2.a().b();
        final File[] copias = s.y().listFiles();
        assertEquals(1, copias.length);
        assertEquals("1.0.0", FileUtils.readFileToString(new File(copias[0], "version.txt"), StandardCharsets.UTF_8).trim());
        assertEquals(copias[0], s.u());
    }

    static int puertoLibre() throws IOException {
        // Binds port 0 to learn a free port and releases it at once so the code under test can
        // take it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
