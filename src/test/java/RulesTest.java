/*
 * Checks three classes without a running MIDlet: Enemy.checkCollision, LimitedInputStream and
 * BitmapFont, the last with small Image and Graphics subclasses that record where a glyph is
 * drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RulesTest {

	@Test
	public void aBrickIsHitOnlyWhenLiveAndOverlappingAndTellsTheSide() {
		final Enemy brick = new Enemy();
		// The brick spans x 50 to 70 and y 50 to 60.
		brick.rect = new Rect(50, 50, 20, 10);
		brick.active = true;
		brick.highlighted = false;
		// Touching the bottom edge is no hit; coming up through it is a hit from below.
		assertFalse(brick.checkCollision(new Rect(55, 60, 5, 5), new Rect(55, 64, 5, 5)).hit);
		// The ball moves from y 61 to 57, into the brick through its bottom edge at 60, which is
		// side 2.
		CollisionResult hit = brick.checkCollision(new Rect(55, 57, 5, 5), new Rect(55, 61, 5, 5));
		assertTrue(hit.hit);
		assertEquals(2, hit.side);
		// From x 44 to 47 the ball's right edge reaches 52, past the brick's left edge at 50,
		// which is side 1.
		hit = brick.checkCollision(new Rect(47, 52, 5, 5), new Rect(44, 52, 5, 5));
		assertTrue(hit.hit);
		assertEquals(1, hit.side);
		brick.highlighted = true;
		assertFalse(brick.checkCollision(new Rect(55, 57, 5, 5), new Rect(55, 61, 5, 5)).hit);
	}

	@Test
	public void theLoginReplyIsReadNoFurtherThanItsLength() throws Exception {
		// "1000, ab\n" is exactly 9 bytes, so "more" is never read.
		final LimitedInputStream in = new LimitedInputStream(new ByteArrayInputStream("1000, ab\nmore".getBytes()), 9);
		final byte[] data = new byte[20];
		assertEquals(9, in.read(data, 0, 20));
		assertEquals("1000, ab\n", new String(data, 0, 9));
		assertEquals(-1, in.read());
	}

	@Test
	public void aFontLoadedWithoutUpperCaseDrawsTheLowerCaseGlyph() {
		final BitmapFont font = new BitmapFont();
		font.load("Aa", new Image() {
			public int getWidth() {
				return 16;
			}
		}, 8, 8, false);
		// An array, so the anonymous Graphics can write the position the test reads.
		final int[] drawnAt = new int[1];
		font.drawString("a", 0, 0, new Graphics() {
			public int getClipX() {
				return 0;
			}

			public int getClipY() {
				return 0;
			}

			public int getClipWidth() {
				return 0;
			}

			public int getClipHeight() {
				return 0;
			}

			public void setClip(final int x, final int y, final int width, final int height) {
			}

			public void drawImage(final Image image, final int x, final int y, final int anchor) {
				drawnAt[0] = x;
			}
		});
		// The grid is shifted left by the glyph's cell: 'a' is the second, 8 pixels in.
		assertEquals(-8, drawnAt[0]);
	}
}
