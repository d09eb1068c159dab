/*
 * Draws text from one image that holds a grid of glyph cells. load records where each byte value's
 * cell sits. drawString then clips to one cell per character and draws the whole image shifted so
 * that cell lands at the pen position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	private Image image;
	private int[] xOffsets;
	private int[] yOffsets;
	private boolean upperCase = true;
	
	public boolean centered = false;
	public boolean rightAligned = false;
	
	public int charWidth = 0; 
	private int charHeight = 0;
	public int spacing = 0;
	
	public BitmapFont() {
		xOffsets = new int[256];
		yOffsets = new int[256];
	}

	//Maps each character of chars, in order, to a cell of the image grid;
	//cells are imageWidth pixels wide and 8 pixels high.
	public final void load(String chars, Image image, int imageWidth, int imageHeight, boolean toUpperCase) {
		int x = 0;
		int y = 0;
		int column = 0;
		
		this.image = image;
		this.upperCase = toUpperCase;
		charWidth = imageWidth;
		spacing = charWidth;
		charHeight = 8;
						
		byte[] charArray = chars.getBytes();
		final int cellsPerRow = image.getWidth() / imageWidth;
		
		// Bytes not listed in chars keep offset 0,0 and so draw the first cell.
		for(int i = 0; i < 256; i++) {
			xOffsets[i] = 0;
			yOffsets[i] = 0;
		}

		for(int i = 0; i < charArray.length; i++) {
			int c = charArray[i] & 0x00ff;
			xOffsets[c] = x;
			yOffsets[c] = y;
			
			// Cells fill left to right and start a new 8-pixel row after cellsPerRow cells; a
			// 64-pixel image with 8-pixel cells holds 8 per row.
			if(++column >= cellsPerRow) {
				x = 0;
				y += charHeight;
				column = 0;
			} else {
				x += imageWidth;
			}
		}		
	}

	public final void drawString(String string, int x, int y, Graphics g) {
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
		
		if (upperCase) {
			string = string.toUpperCase();
		}
		
		byte[] stringArray = string.getBytes();
		
		// Both shifts use byte count times spacing. With 5 bytes and spacing 6, centering shifts
		// the text left 15 and right alignment shifts it left 30; both apply if both flags are
		// set.
		if (centered) {
			x -= (stringArray.length * spacing) >> 1;
		}
		
		if (rightAligned) {
			x -= (stringArray.length * spacing);
		}
		
		
		for(int i = 0; i < stringArray.length; i++) {
			int c = stringArray[i] & 0x00ff;			
			g.setClip(x, y, charWidth, charHeight);
			g.drawImage(image, x - xOffsets[c], y - yOffsets[c], 
				Graphics.TOP | Graphics.LEFT);
			
			x += spacing;
		}
		
		
		// Restores the caller's clip, which the loop changed for each character.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
