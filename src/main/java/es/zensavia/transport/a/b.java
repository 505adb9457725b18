/*
 * Exposes one shared instance whose c() reads, on every call, whether the connection system
 * property allows connecting.
 */
package es.zensavia.transport.a;

/**
 * Estado de la aplicación compartido con el actualizador.
 */
public final class b {

    /** Propiedad del sistema que permite o no las conexiones; activa por defecto. */
    public static final String CONEXION = "zensavia.conexion";

    private static final b INSTANCIA = new b();

    private b() {
    }

    /** @return el estado */
    public static b a() {
        return INSTANCIA;
    }

    /** @return si la aplicación puede conectarse al servidor, leído en cada llamada */
    public boolean c() {
        // An unset property counts as true; any value other than a case-insensitive "true"
        // disables connecting.
        return Boolean.parseBoolean(System.getProperty(CONEXION, "true"));
    }
}
