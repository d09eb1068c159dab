/**
 * Mutable hit flag and side code that Enemy reuses per check.
 */
public final class CollisionResult {	
	public boolean hit;
	public int side = 0;
}
