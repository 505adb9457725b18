/*
 * Immutable holder of one flag, fixed in the constructor and read back through b; util.e.a builds
 * it from the server's XML answer.
 */
package es.zensavia.transport.updater.d;

/**
 * Respuesta XML del servidor sobre una actualización.
 */
public class a {

    private final boolean aplicable;

    public a(final boolean aplicable) {
        this.aplicable = aplicable;
    }

    /** @return si la actualización se aplica a esta instalación */
    public final boolean b() {
        return aplicable;
    }
}
