package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Shows the MIDlet's screens and ends it. Its gameController starts or resumes the game.
 */
final class DisplayManager {

    static final DisplayManager instance = new DisplayManager();

    /** Set by the MIDlet's constructor, cleared once it has ended. */
    Arkannoyed midlet;

    final GameController gameController = new GameController();

    /**
     * A null screen asks for the MIDlet to go to the background.
     */
    void show(Display display, Displayable screen) {
        display.setCurrent(screen);
    }

    /**
     * Ends the MIDlet; later calls do nothing.
     */
    void exit(int code) {
        if (midlet != null) {
            Arkannoyed ended = midlet;
            midlet = null;
            ended.notifyDestroyed();
        }
    }

    final class GameController {

        void resume() {
            midlet.startGame();
        }
    }
}
