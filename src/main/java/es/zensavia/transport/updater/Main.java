/*
 * Loads the configuration file named on the command line and starts the updater. It builds the
 * settings, starts the control port and waits a bounded time for a notice on the shared queue a_3.
 * It then schedules the periodic runs on a Timer. The notice only changes what is logged, so
 * scheduling happens whether the port started, failed or stayed silent.
 */
package es.zensavia.transport.updater;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import es.zensavia.transport.updater.a.a;

/**
 * Arranque del actualizador: lee el fichero de configuración, abre el puerto de
 * control y programa las ejecuciones periódicas.
 */
public class Main {

    private static final Logger LOG = LoggerFactory.getLogger(Main.class);

    /** Aviso del hilo del puerto de control: un texto al escuchar o la excepción que lo detuvo. */
    public static final BlockingQueue<Object> a_3 = new LinkedBlockingQueue<>();

    public static void main(final String[] args) throws IOException, InterruptedException {
        // Exactly one argument is accepted; anything else ends the process with status 2.
        if (args.length != 1) {
            System.err.println("Uso: java -jar updater.jar <fichero de configuración>");
            System.exit(2);
        }
        final Properties p = new Properties();
        // try-with-resources closes the stream even when load fails; the IOException then leaves
        // main.
        try (InputStream in = new FileInputStream(args[0])) {
            p.load(in);
        }
        // Timer(String) starts a non-daemon thread, so the process keeps running after main
        // returns.
        start(p, new Timer("actualizador"));
    }

    /**
     * Abre el puerto de control, espera su aviso un tiempo acotado y programa las ejecuciones.
     * @param p configuración
     * @param timer temporizador de las ejecuciones
     */
    static void start(final Properties p, final Timer timer) throws InterruptedException {
        // Settings are parsed before the port opens, so a missing folder key or a non-numeric
        // value stops startup before any port or timer exists.
        final a settings = new a(p);
        final int puerto = Integer.parseInt(p.getProperty("control.puerto", "8193"));
        LOG.info("Arrancando el puerto de control {}", puerto);
        new es.zensavia.transport.updater.b.c(puerto).a();
        final long espera = Long.parseLong(p.getProperty("control.espera", "10"));
        // poll returns null once espera seconds pass without a notice, for example after 10 s with
        // the default.
        final Object aviso = a_3.poll(espera, TimeUnit.SECONDS);
        // A Throwable in the queue means the port thread failed; it is only logged, and the runs
        // are still scheduled below.
        if (aviso instanceof Throwable) {
            LOG.error("El puerto de control no ha arrancado", (Throwable) aviso);
        } else if (aviso == null) {
            LOG.warn("El puerto de control no ha avisado en {} s", espera);
        } else {
            LOG.info("Puerto de control escuchando en {}", puerto);
        }
        final long retraso = Long.parseLong(p.getProperty("temporizador.retraso", "0"));
        final long periodo = Long.parseLong(p.getProperty("temporizador.periodo", "3600"));
        LOG.info("Primera ejecución en {} s, después cada {} s", retraso, periodo);
        // Seconds become milliseconds, so the defaults 0 and 3600 give a first run at once and
        // then runs 3,600,000 ms apart. Timer.schedule uses fixed delay, and every run shares the
        // one settings instance. A period of 0 or a negative delay makes Timer throw
        // IllegalArgumentException.
        timer.schedule(new f(settings), retraso * 1000, periodo * 1000);
    }
}
