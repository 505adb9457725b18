/*
 * Defines one step that receives a source of type a and returns a boolean.
 */
package es.zensavia.transport.updater;

import es.zensavia.transport.updater.a.a;

public interface g {
	boolean a(a source);
}
