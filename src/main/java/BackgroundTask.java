/**
 * Runs doWork, which does nothing unless overridden, and reports start, completion or any
 * Exception to the listener set beforehand, if one is set.
 */
class BackgroundTask implements Runnable {

	protected final AppHost app;


	private ActionListener listener;


	public BackgroundTask(final AppHost app) {
		this.app = app;
	}

	public final void run() {
		try {
			if (listener != null) {
				listener.onStart();
			}
			doWork();
			if (listener != null) {
				listener.onComplete();
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onError(e);
			}
		}
	}

	protected void doWork() {
	}


	public final void setListener(final ActionListener listener) {
		this.listener = listener;
	}

}
