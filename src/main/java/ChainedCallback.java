/**
 * Closes the loader before forwarding each outcome to next. A failure with no next goes to
 * loader.reportError, and the start calls abortLoad instead of closeLoader.
 */
final class ChainedCallback implements ActionListener {

    private final AppHost loader;

    private final ActionListener next;

    public ChainedCallback(AppHost loader, ActionListener next) {
        this.loader = loader;
        this.next = next;
    }

    public final void onComplete() {
        loader.closeLoader();
        if (next != null) {
            next.onComplete();
        }
    }

    public final void onError(Exception exception) {
        loader.closeLoader();
        if (next != null) {
            next.onError(exception);
        } else {
            loader.reportError(exception);
        }
    }

    public final void onStart() {
        loader.abortLoad();
        if (next != null) {
            next.onStart();
        }
    }
}
