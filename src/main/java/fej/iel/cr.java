/*
 * FilterInputStream subclass that overrides nothing, so every read, skip and close goes straight
 * to the wrapped stream.
 */
package fej.iel;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Lugar del descifrador de los recursos empaquetados: deja pasar los bytes tal
 * cual y no descifra nada.
 */
public class cr extends FilterInputStream {

    public cr(final InputStream in) {
        super(in);
    }
}
