/*
 * Axis-aligned rectangle overlap test; shared edges do not count, so boxes at x 0 width 10 and x
 * 10 do not touch.
 */
package unnamed;

public final class CollisionDetector {

    private static boolean overlaps(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        if (ax > bx - aw && ax < bx + bw) {
            return ay > by - ah && ay < by + bh;
        }
        return false;
    }

    public final boolean intersects(Arena first, Arena second) {
        return overlaps(first.x, first.y, first.width, first.height, second.x, second.y, second.width, second.height);
    }
}
