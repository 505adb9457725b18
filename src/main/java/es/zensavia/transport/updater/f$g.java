/*
 * Uninstantiable holder whose static l hands back the very String it receives, so null gives null.
 */
package es.zensavia.transport.updater;

/**
 * Lugar del descifrador de los textos ocultos del código: devuelve su argumento
 * tal cual y no descifra nada.
 */
final class f$g {

    private f$g() {
    }

    static String l(final String texto) {
        return texto;
    }
}
