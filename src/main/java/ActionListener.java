/**
 * Told of a BackgroundTask's progress: its start, its completion, or the exception that ended it.
 */
interface ActionListener {

	void onStart();

	void onComplete();

	void onError(Exception e);
}
