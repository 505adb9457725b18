package es.zensavia.transport.updater;

public final class i extends RuntimeException {
	private g filter;

	public i(final g filter, final Exception e) {
		super(e);
		this.filter = filter;
	}

	public i(final g filter, final String message) {
		super(message);
		this.filter = filter;
	}

	public final g a() {
		return filter;
	}
}
