/**
 * Closes the loader before forwarding each outcome to next. A failure with no next goes to
 * loader.reportError, and an abort calls abortLoad instead of closeLoader.
 */
final class ChainedCallback implements ActionListener {

    private final AppHost loader;

    private final ActionListener next;

    public ChainedCallback(AppHost loader, ActionListener next) {
        this.loader = loader;
        this.next = next;
    }

    public final void onDone() {
        loader.closeLoader();
        if (next != null) {
            next.onDone();
        }
    }

    public final void onFailure(Exception exception) {
        loader.closeLoader();
        if (next != null) {
            next.onFailure(exception);
        } else {
            loader.reportError(exception);
        }
    }

    public final void onAbort() {
        loader.abortLoad();
        if (next != null) {
            next.onAbort();
        }
    }
}
