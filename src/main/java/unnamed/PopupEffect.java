/*
 * A moving label or animation that lasts a set number of frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PopupEffect {

    public int x = 0;
    public int y = 0;
    public int dx = 0;
    public int dy = 0;
    public Image[] frames;
    public int frameIndex = 0;
    public int duration = 0;
    public int elapsed = 0;
    public int value;
    public int mode;
    public boolean active = false;
    public TextRenderer textRenderer;

    public final void start(int startX, int startY, int stepX, int stepY, int frames, int shownValue, TextRenderer renderer) {
        x = startX;
        y = startY;
        dx = stepX;
        dy = stepY;
        duration = frames;
        elapsed = 0;
        frameIndex = 0;
        value = shownValue;
        // start always uses text mode; mode 0, which cycles through images, needs frames set and
        // mode changed by the caller.
        mode = 1;
        textRenderer = renderer;
        active = true;
    }

    public final void advance() {
        if (active) {
            elapsed++;
            // The effect ends when elapsed reaches duration, without moving on that tick, so a
            // duration of 10 moves it 9 times.
            if (elapsed >= duration) {
                active = false;
                return;
            }
            x += dx;
            y += dy;
            if (mode == 0) {
                frameIndex++;
                // In image mode the frames wrap back to the first one.
                if (frameIndex == frames.length) {
                    frameIndex = 0;
                }
            }
        }
    }

    public final void render(Graphics g) {
        if (active) {
            if (mode == 0) {
                // Frames are centred on x,y.
                g.drawImage(frames[frameIndex], x, y, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (mode == 1) {
                // The renderer is shared, so centring is turned on only for this draw.
                textRenderer.centered = true;
                textRenderer.drawText(String.valueOf(value), x, y, g);
                textRenderer.centered = false;
            }
         }
    }
}
