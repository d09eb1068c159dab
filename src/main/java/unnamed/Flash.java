/*
 * A fading outline spreads out one pixel further from a copied box on each advance, for about ten
 * steps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Flash {

    public boolean active = false;
    public Arena box;
    public int flashColor = 0;
    public int step = 0;
    public int[] colors = {0xffffff,
                0x3f3f3f,
                0x3f3f3f,
                0x0f0f0f,
                0x0f0f0f,
                0x070707,
                0x000000};

    public Flash() {
        box = new Arena();
    }

    public final void startFlash(Arena area, int color) {
        box.x = area.x;
        box.y = area.y;
        box.width = area.width;
        box.height = area.height;
        // Keeps the low 6 bits of each channel, so the ring starts dim and is darkened further by
        // the table below.
        flashColor = color & 0x3f3f3f;
        step = 1;
        active = true;
    }

    public final void advance() {
        if (active) {
            step++;
            // The flash stops after step 10, so render reads at most colors[5].
            if (step > 10) {
                active = false;
            }
        }
    }

    public final void render(Graphics g) {
        if (active) {

            // Every step ANDs the colour with a darker entry; steps 2..3 use 0x3f3f3f and steps
            // 10..11 use 0x070707.
            g.setColor(flashColor & colors[step >> 1]);
            g.drawLine(box.x, box.y - step, box.x + box.width, box.y - step);
            g.drawLine(box.x, box.y + box.height + step, box.x + box.width, box.y + box.height + step);
            g.drawLine(box.x - step, box.y, box.x - step, box.y + box.height);
            g.drawLine(box.x + box.width + step, box.y, box.x + box.width + step, box.y + box.height);

        }
    }
}
