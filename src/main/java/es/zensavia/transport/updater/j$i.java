/*
 * Uninstantiable holder whose static G hands back the very String it receives, so null gives null.
 */
package es.zensavia.transport.updater;

/**
 * Lugar del descifrador de los textos ocultos del código: devuelve su argumento
 * tal cual y no descifra nada.
 */
final class j$i {

    private j$i() {
    }

    static String G(final String texto) {
        return texto;
    }
}
