/*
 * Implements g: a builds a ResourceUpdater for the request, calls refresh and returns true, never
 * false; an IOException is rethrown inside i together with this object.
 */
package es.zensavia.transport.updater.c;

import java.io.IOException;

import es.zensavia.transport.updater.g;
import es.zensavia.transport.updater.i;
import es.zensavia.transport.updater.a.a;

/**
 * Descarga el fichero cuyo checksum ha cambiado.
 */
public class e implements g {

    @Override
    public final boolean a(final a request) {
        try {
            new ResourceUpdater(request).refresh();
            return true;
        } catch (IOException ex) {
            throw new i(this, ex);
        }
    }
}
