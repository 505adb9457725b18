/*
 * Uninstantiable holder whose static A hands back the very String it receives, so null gives null.
 */
package es.zensavia.transport.updater.c;

/**
 * Lugar del descifrador de los textos ocultos del código: devuelve su argumento
 * tal cual y no descifra nada.
 */
final class a$j {

    private a$j() {
    }

    static String A(final String texto) {
        return texto;
    }
}
