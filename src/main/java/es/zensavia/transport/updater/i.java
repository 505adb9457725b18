/*
 * Unchecked exception that records the g step it concerns, built from either a cause or a message.
 */
package es.zensavia.transport.updater;

public final class i extends RuntimeException {
	private g step;

	public i(final g step, final Exception e) {
		super(e);
		this.step = step;
	}

	public i(final g step, final String message) {
		super(message);
		this.step = step;
	}

	public final g a() {
		return step;
	}
}
