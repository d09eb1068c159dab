/*
 * Routes the game's first start and its final exit through AppHost, and lets AppHost run the real
 * startApp through restartApp. The static exiting flag makes startApp do nothing while that
 * handover is under way.
 */
import javax.microedition.midlet.MIDlet;

public class WRAPPER extends Arkannoyed {

    private boolean started;

    /**
     * Set on the first start and on exit, and cleared by notifyExit and restartApp.
     */
    private static boolean exiting;

    public static void exitGame(MIDlet midlet) {
        if (midlet instanceof WRAPPER) {
            exiting = true;
            AppHost h = new AppHost(midlet);
            h.setGameId(gameId);
            h.attach((WRAPPER) midlet);
            h.finish();

        } else {
            midlet.notifyDestroyed();
        }
    }

    public final void notifyExit() {
        exiting = false;
        notifyDestroyed();
    }


    /**
     * Only the first call hands over to AppHost.begin. Later calls start the game unless an
     * AppHost handover is still pending.
     */
    public void startApp() {
        if (started) {
            if (exiting) {
                return;
            }
            // A failure is passed on, so that restartApp reports it to AppHost as an Error.
            super.startApp();
        } else {
            exiting = true;
            started = true;
            AppHost h = new AppHost(this);
            h.setGameId(gameId);
            h.attach(this);
            h.begin();
        }
    }

    /**
     * Clears the exit flag, resets the game's state and starts it, turning any exception into an
     * Error.
     */
    public final void restartApp() {
        exiting = false;
        try {
            resetState();
        } catch (Exception app) {
            throw new Error(app.toString());
        }
        try {
            startApp();
        } catch (Exception app) {
            throw new Error(app.getMessage());
        }
    }

}
