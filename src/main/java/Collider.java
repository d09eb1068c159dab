/**
 * Overlap test for two Rects. Comparisons are strict, so boxes that only touch do not overlap.
 */
public final class Collider {

	public static boolean intersects(Rect a, Rect b) {
		if (a.left > b.left - a.width && a.left < b.left + b.width) {
			return a.top > b.top - a.height && a.top < b.top + b.height;
		}
		return false;
	}
}
