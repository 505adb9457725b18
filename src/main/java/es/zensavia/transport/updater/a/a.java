/*
 * Holds the updater's settings and the mutable state of one update, which the steps of a flow
 * write and read back through paired setters and getters. Settings are parsed once into final
 * fields and have no setters, so one instance can serve every run. State fields start as null or
 * false and fill in as steps complete. The one-letter accessors overload by argument type: a, b,
 * c, d, e, g and h each name several members that touch different fields.
 */
package es.zensavia.transport.updater.a;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.Properties;

/**
 * Configuración del actualizador y estado de una actualización en curso.
 * La configuración se lee del fichero de propiedades que recibe {@code Main};
 * el estado lo van rellenando los pasos de cada flujo sobre una copia.
 */
public class a implements Serializable {

    private static final long serialVersionUID = 1L;

    // Configuración
    private final File aplicacion;
    private final File descargas;
    private final File actualizador;
    private final String servidor;
    private final String servidorNotificacion;
    private final String aplicacionNombre;
    private final String versionMayor;
    private final String versionMenor;
    private final int intentos;
    private final int esperaMaxima;
    private final int esperaServicio;
    private final boolean servicio;
    private final boolean convertir;
    private final boolean recuperarAplicacion;
    private final boolean recuperarFichero;
    private final boolean restaurar;
    private final boolean reiniciar;

    // Estado
    private URL paquete;
    private URL fichero;
    private File archivo;
    private File extraido;
    private File copia;
    private File ficheroLocal;
    private File ficheroDescargado;
    private String versionInstalada;
    private String versionDescargada;
    private String checksum;
    private boolean reinicioLanzado;
    private boolean baseDatosModificada;

    /**
     * Crea la configuración a partir de las propiedades del fichero de configuración.
     * @param p propiedades
     */
    public a(final Properties p) {
        // new File(null) throws NullPointerException, so aplicacion.carpeta, descargas.carpeta and
        // actualizador.carpeta are required, and construction stops at the first one missing.
        aplicacion = new File(p.getProperty("aplicacion.carpeta"));
        descargas = new File(p.getProperty("descargas.carpeta"));
        actualizador = new File(p.getProperty("actualizador.carpeta"));
        // servidor.url has no default; when it is absent both this field and the notification URL
        // stay null.
        servidor = p.getProperty("servidor.url");
        // Notifications go to the update server's URL unless servidor.notificacion.url is set.
        servidorNotificacion = p.getProperty("servidor.notificacion.url", servidor);
        aplicacionNombre = p.getProperty("aplicacion.nombre", "");
        versionMayor = p.getProperty("aplicacion.version.mayor", "");
        versionMenor = p.getProperty("aplicacion.version.menor", "");
        // Integer.parseInt throws NumberFormatException on a blank or non-numeric value and aborts
        // construction. The defaults are 3 attempts, 0 s of maximum wait and 5 s between service
        // steps.
        intentos = Integer.parseInt(p.getProperty("descarga.intentos", "3"));
        esperaMaxima = Integer.parseInt(p.getProperty("descarga.espera.maxima", "0"));
        esperaServicio = Integer.parseInt(p.getProperty("servicio.espera", "5"));
        // Boolean.parseBoolean gives true only for a case-insensitive "true", so "yes" or "1" read
        // as false; every flag defaults to false.
        servicio = Boolean.parseBoolean(p.getProperty("servicio", "false"));
        convertir = Boolean.parseBoolean(p.getProperty("descarga.convertir", "false"));
        recuperarAplicacion = Boolean.parseBoolean(p.getProperty("recuperacion.aplicacion", "false"));
        recuperarFichero = Boolean.parseBoolean(p.getProperty("recuperacion.fichero", "false"));
        restaurar = Boolean.parseBoolean(p.getProperty("recuperacion.restaurar", "false"));
        reiniciar = Boolean.parseBoolean(p.getProperty("recuperacion.reiniciar", "false"));
    }

    /** @return carpeta de la aplicación */
    public final File v() { return aplicacion; }

    /** @return carpeta de descargas */
    public final File x() { return descargas; }

    /** @return carpeta del actualizador */
    public final File y() { return actualizador; }

    /** @return URL base del servidor de actualizaciones */
    public final String z() { return servidor; }

    /** @return URL base del servidor de notificaciones */
    public final String j() { return servidorNotificacion; }

    /** @return identificador de la aplicación */
    public final String o() { return aplicacionNombre; }

    /** @return primer identificador de la actualización */
    public final String A() { return versionMayor; }

    /** @return segundo identificador de la actualización */
    public final String B() { return versionMenor; }

    /** @return intentos de descarga */
    public final int a() { return intentos; }

    /** @return espera aleatoria máxima antes de descargar (segundos) */
    public final int b() { return esperaMaxima; }

    /** @return espera entre pasos del servicio (segundos) */
    public final int d() { return esperaServicio; }

    /** @return si la aplicación se ejecuta como servicio */
    public final boolean l() { return servicio; }

    /** @return si las descargas deben convertirse */
    public final boolean m() { return convertir; }

    /** @return si falla la actualización de la aplicación, ejecutar la recuperación */
    public final boolean w() { return recuperarAplicacion; }

    /** @return si falla la actualización del fichero, ejecutar la recuperación */
    public final boolean h() { return recuperarFichero; }

    /** @return si la recuperación restaura la copia */
    public final boolean q() { return restaurar; }

    /** @return si la recuperación reinicia la aplicación */
    public final boolean p() { return reiniciar; }

    /**
     * r() and b(URL) read and write the package URL, which is null until a step records it.
     */
    public final URL r() { return paquete; }

    public final void b(final URL url) { paquete = url; }

    /**
     * i() and a(URL) pair on the second URL field; a(URL) and a(File) set different fields and a()
     * returns the attempt count.
     */
    public final URL i() { return fichero; }

    public final void a(final URL url) { fichero = url; }

    /**
     * s() and c(File) pair on archivo; c(String) and c(boolean) set other fields.
     */
    public final File s() { return archivo; }

    public final void c(final File file) { archivo = file; }

    /**
     * t() and d(File) pair on the extracted folder, which InitialInstaller's template copy lists.
     */
    public final File t() { return extraido; }

    public final void d(final File file) { extraido = file; }

    /**
     * u() returns copia; its setter is e(File), not a method named u.
     */
    public final File u() { return copia; }

    public final void e(final File file) { copia = file; }

    /**
     * e() returns ficheroLocal, whose setter is a(File), while e(File) sets copia instead.
     */
    public final File e() { return ficheroLocal; }

    public final void a(final File file) { ficheroLocal = file; }

    /**
     * f() and b(File) pair on the downloaded file; b(URL) sets the package URL and b() returns the
     * wait.
     */
    public final File f() { return ficheroDescargado; }

    public final void b(final File file) { ficheroDescargado = file; }

    /**
     * g() and g(String) read and write the same field, the installed version.
     */
    public final String g() { return versionInstalada; }

    public final void g(final String version) { versionInstalada = version; }

    /**
     * h(String) stores the downloaded version, whereas h() returns the recuperarFichero setting
     * rather than this value.
     */
    public final void h(final String version) { versionDescargada = version; }

    /**
     * k() reads the checksum that c(String) stores.
     */
    public final String k() { return checksum; }

    public final void c(final String value) { checksum = value; }

    /**
     * c(boolean) sets reinicioLanzado, a different field from c(File) and c(String).
     */
    public final void c(final boolean value) { reinicioLanzado = value; }

    /**
     * d(boolean) sets baseDatosModificada, while d(File) sets the extracted folder and d() returns
     * the service wait.
     */
    public final void d(final boolean value) { baseDatosModificada = value; }
}
