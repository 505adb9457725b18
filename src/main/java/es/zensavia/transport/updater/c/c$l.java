/*
 * Uninstantiable holder whose static H hands back the very String it receives, so null gives null.
 */
package es.zensavia.transport.updater.c;

/**
 * Lugar del descifrador de los textos ocultos del código: devuelve su argumento
 * tal cual y no descifra nada.
 */
final class c$l {

    private c$l() {
    }

    static String H(final String texto) {
        return texto;
    }
}
