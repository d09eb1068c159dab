import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class RulesTest {

	@Test
	public void aBrickIsHitOnlyWhenLiveAndOverlappingAndTellsTheSide() {
		final Enemy brick = new Enemy();
		brick.bug = new Rect(50, 50, 20, 10);
		brick.active = true;
		brick.highlighted = false;
		// Touching the bottom edge is no hit; coming up through it is a hit from below.
		assertFalse(brick.checkCollision(new Rect(55, 60, 5, 5), new Rect(55, 64, 5, 5)).hit);
		CollisionResult hit = brick.checkCollision(new Rect(55, 57, 5, 5), new Rect(55, 61, 5, 5));
		assertTrue(hit.hit);
		assertEquals(2, hit.side);
		hit = brick.checkCollision(new Rect(47, 52, 5, 5), new Rect(44, 52, 5, 5));
		assertTrue(hit.hit);
		assertEquals(1, hit.side);
		brick.highlighted = true;
		assertFalse(brick.checkCollision(new Rect(55, 57, 5, 5), new Rect(55, 61, 5, 5)).hit);
	}

	@Test
	public void theLoginReplyIsReadNoFurtherThanItsLength() throws Exception {
		final LimitedInputStream in = new LimitedInputStream(new ByteArrayInputStream("1000, ab\nmore".getBytes()), 9);
		final byte[] data = new byte[20];
		assertEquals(9, in.read(data, 0, 20));
		assertEquals("1000, ab\n", new String(data, 0, 9));
		assertEquals(-1, in.read());
	}
}
