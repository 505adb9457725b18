/*
 * Y returns each text it receives unchanged, applying no transformation at all.
 */
package es.zensavia.transport.updater.b;

/**
 * Lugar del descifrador de los textos ocultos del código: devuelve su argumento
 * tal cual y no descifra nada.
 */
final class d$c {

    private d$c() {
    }

    static String Y(final String texto) {
        return texto;
    }
}
