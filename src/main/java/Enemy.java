/*
 * Keeps a rectangle inside bounds. spawn gives it a random position, size and color, and marks it
 * active but highlighted. Highlighted rectangles draw as a dim outline and cannot be hit until
 * that flag becomes false.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy {
	public Rect bounds;
	public boolean active = false;
	public boolean highlighted = false;

	public Rect rect;
	public int colorIndex = 0;
	public int[] colors = new int[] {0xff0000, 0x00ff00, 0x0000ff, 0xffff00};
	
	private CollisionResult hitResult;
	private Collider collision;
	
	public Enemy() {		
		rect  =  new Rect();
		hitResult = new CollisionResult();
		collision = new Collider();
	}
	
	/**
	 * bounds must be set first, and bounds.width must exceed width and bounds.height half of it,
	 * because they are modulo divisors. Widths under 10 become 10. Masking with 0xffffff keeps
	 * each random value non-negative.
	 */
	public final void spawn(int width)  {
		if (width < 10) {
			width = 10;
		}
		
		rect.left = bounds.left + (Arkannoyed.random.nextInt() & 0xffffff) % (bounds.width - width);
		rect.width = width;
		rect.top = bounds.top + (Arkannoyed.random.nextInt() & 0xffffff) % (bounds.height - (width >> 1));
		rect.height = width >> 1;
		colorIndex = (Arkannoyed.random.nextInt() & 0xffffff) % 4;
		active = true;
		highlighted = true;
	}

	public final void draw(Graphics graphics) {
		if (active) {
			if (!highlighted) {				
				graphics.setColor(colors[colorIndex]);
				graphics.fillRect(rect.left, rect.top, rect.width, rect.height); //body

				graphics.setColor(0x555555);				
				graphics.drawLine(rect.left, rect.top + rect.height, rect.left + rect.width, rect.top + rect.height); //bottom shade
				graphics.drawLine(rect.left + rect.width, rect.top, rect.left + rect.width, rect.top + rect.height); //right shade	
				
				graphics.setColor(0xffffff);				
				graphics.drawLine(rect.left, rect.top,  rect.left + rect.width, rect.top); //top
				graphics.drawLine(rect.left, rect.top, rect.left, rect.top + rect.height); //left
	
				graphics.drawLine(rect.left + 2, rect.top + 2, rect.left + 4, rect.top + 2); //highlight top
				graphics.drawLine(rect.left + 2, rect.top + 2, rect.left + 2, rect.top + 3); //highlight left				
			} else {
				// Dims each color channel to its low six bits.
				graphics.setColor(colors[colorIndex] & 0x3f3f3f);
				graphics.drawRect(rect.left, rect.top, rect.width, rect.height);
			}
		}
	}
	
	// side: 0 none, 1 from left/right, 2 from top/bottom, 3 both
	public final CollisionResult checkCollision(Rect shot, Rect shotDimensions) {		
		// Returns the same hitResult object on every call, so its values must be read before the
		// next check. shot decides whether there is a hit, and shotDimensions decides the side.
		if (active && Collider.intersects(shot, rect) && !highlighted) {
			hitResult.hit = true;
			hitResult.side = 0;
			
			// With rect.left 50, width 20 and shot width 4, this accepts shot left 47 to 69. Such
			// a shot wholly above or below the rect gives side 2; one outside that span gives side
			// 1.
			if (shotDimensions.left > rect.left - shotDimensions.width && 
					shotDimensions.left < rect.left + rect.width) 
			{
				if (shotDimensions.top <= rect.top - shotDimensions.height || 
						shotDimensions.top >= rect.top + rect.height) 
				{
					if (hitResult.side == 0) {
						hitResult.side = 2;
					}
					if (hitResult.side == 1) {
						hitResult.side = 3;
					}					
				}
			} else {
				if (hitResult.side == 0) {
					hitResult.side = 1;
				}
				if (hitResult.side == 2) {
					hitResult.side = 3;
				}
			}
			
		} else {
			hitResult.hit = false;
			hitResult.side = 0;
		}

		return hitResult;
	}
	
}
