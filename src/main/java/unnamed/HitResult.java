/*
 * Whether a brick was hit and, if so, which side.
 */
package unnamed;

public final class HitResult {

    public boolean hit;
    public int hitSide = 0;
}
