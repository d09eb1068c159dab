package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fixed-width font drawn from one image grid, with a cell offset stored for every byte value 0 to
 * 255.
 */
public final class TextRenderer {

    private Image image;
    private int[] xOffsets = new int[256];
    private int[] yOffsets = new int[256];
    private boolean upperCase = true;

    public boolean centered = false;
    /** Right-aligns the text at x. */
    public boolean rightAligned = false;

    public int cellWidth = 0;
    private int cellHeight = 0;
    public int spacing = 0;

    /**
     * Maps each character of chars, in order, to a cell of the image grid; cells are cellWidth
     * pixels wide and 8 pixels high. With toUpperCase, text is drawn in upper case.
     */
    public final void load(String chars, Image image, int cellWidth, int imageHeight, boolean toUpperCase) {
        int x = 0;
        int y = 0;
        int column = 0;
        this.image = image;
        this.upperCase = toUpperCase;
        this.cellWidth = cellWidth;
        spacing = cellWidth;
        this.cellHeight = 8;
        byte[] bytes = chars.getBytes();
        int cellsPerRow = image.getWidth() / cellWidth;
        for (int i = 0; i < 256; i++) {
            xOffsets[i] = 0;
            yOffsets[i] = 0;
        }
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            xOffsets[c] = x;
            yOffsets[c] = y;
            if (++column >= cellsPerRow) {
                x = 0;
                y += this.cellHeight;
                column = 0;
            } else {
                x += cellWidth;
            }
        }
    }

    /**
     * Centering moves the start left by half the total advance, and right alignment by all of it.
     */
    public final void drawText(String text, int x, int y, Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        byte[] bytes = (upperCase ? text.toUpperCase() : text).getBytes();
        if (centered) {
            x -= (bytes.length * spacing) >> 1;
        }
        if (rightAligned) {
            x -= bytes.length * spacing;
        }
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            // One cell is exposed by the clip while the whole grid is drawn shifted under it.
            g.setClip(x, y, cellWidth, cellHeight);
            g.drawImage(image, x - xOffsets[c], y - yOffsets[c], Graphics.TOP | Graphics.LEFT);
            x += spacing;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
