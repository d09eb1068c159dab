/*
 * The bat is clamped between minX and maxX along a fixed row 15 pixels above the bottom of the
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Paddle {

    public int x = 0;
    public int y = 0;
    public int minX = 10;
    public static int centerX = 0;
    public static int maxX = 0;
    public int state = 0;
    public Image[] images = new Image[3];
    public int frameIndex = 1;

    public final void initialize(Image image) {
        // x gets centerX from before this call; centerX is reset a few lines below, and show()
        // uses the new value.
        x = centerX;
        state = 0;
        images[1] = image;
        // Keeps the right edge minX pixels from the screen edge: a 176-wide screen with a 30-wide
        // bat gives a maxX of 136.
        maxX = Arkannoyed.screenWidth - minX - image.getWidth();
        y = Arkannoyed.screenHeight - 15;
        centerX = Arkannoyed.screenWidth >> 1;
    }

    public final void show() {
        x = centerX;
        state = 1;
        frameIndex = 1;
    }

    /**
     * Moves and clamps the bat; returns false when the move was cut short at either limit.
     */
    public final boolean moveBy(int delta) {
        boolean withinLimits = true;
        int newX;
        if ((newX = x + delta) < minX) {
            newX = minX;
            withinLimits = false;
        }
        if (newX > maxX) {
            newX = maxX;
            withinLimits = false;
        }
        x = newX;
        return withinLimits;
    }

    public final void render(Graphics g) {
        if (state == 1) {
            g.drawImage(images[frameIndex], x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final Arena getBounds() {
        return new Arena(x, y, images[frameIndex].getWidth(), images[frameIndex].getHeight());
    }
}
