/*
 * Implements g: a calls ServiceControl.removeService only when request.l() is true, then returns
 * true in every case; an IOException from the removal is rethrown inside i with this object.
 */
package es.zensavia.transport.updater.c;

import java.io.IOException;

import es.zensavia.transport.updater.g;
import es.zensavia.transport.updater.i;
import es.zensavia.transport.updater.a.a;

/**
 * Detiene el servicio de la aplicación antes de cambiar sus ficheros.
 */
public class p implements g {

    @Override
    public final boolean a(final a request) {
        if (request.l()) {
            try {
                ServiceControl.removeService();
            } catch (IOException ex) {
                throw new i(this, ex);
            }
        }
        return true;
    }
}
