/*
 * init places a point with a color and draws steps and lifetime from a shared Random: dx -2 to 2,
 * dy even -2 to 6, life 1 to 9.
 */
import java.util.Random;

public final class Jitter {
	public int dx; 
	public int dy; 
	public int x; 
	public int y;
	public int life = 0;
	public int color;
	
	private static Random random;
	
	public Jitter() {		
		random = new Random();
	}
	
	public final void init(int x, int y, int color) {
		this.x = x;
		this.y = y;		
		dx = (random.nextInt() % 3);
		dy =  (random.nextInt() % 3 + 1 ) << 1;
		life = (random.nextInt() % 5 ) + 5;
		this.color = color;
	}
}
