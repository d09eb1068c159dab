/*
 * Draws an expanding, fading outline. start copies a rectangle and dims its color, update ages it
 * until it switches off past age 10, and draw strokes four lines age pixels outside each edge.
 */
import javax.microedition.lcdui.Graphics;

public final class Highlight {
	public boolean active = false;	
	private Rect rect;
	private int color = 0;
	private int age = 0;
	private int[] alphas;
	
	public Highlight() {
		alphas = new int[] {0xffffff, 0x3f3f3f, 0x3f3f3f, 0x0f0f0f, 0x0f0f0f, 0x070707, 0x000000};		
		rect = new Rect();
	}
	
	public final void start(Rect bounds, int color) {
		this.rect.left = bounds.left;
		this.rect.top = bounds.top;
		this.rect.width = bounds.width;
		this.rect.height = bounds.height;

		this.color = color & 0x3f3f3f;
		age = 1;
		active = true;		
	}
	
	public final void update() {
		if (active) {
			++age;
			if (age > 10) {
				active = false;
			}
		}
	}

	public final void draw(Graphics g) {		
		if (active) {
			// age >> 1 picks the mask: ages 2 to 5 give 0x3f3f3f, 6 to 9 give 0x0f0f0f, and age 10
			// gives 0x070707.
			g.setColor(color & alphas[age >> 1]);
			g.drawLine(rect.left, rect.top - age, rect.left + rect.width, rect.top - age);
			g.drawLine(rect.left, rect.top + rect.height + age, rect.left + rect.width, rect.top + rect.height + age);
			g.drawLine(rect.left - age, rect.top, rect.left - age, rect.top + rect.height);
			g.drawLine(rect.left + rect.width + age, rect.top, rect.left + rect.width + age, rect.top + rect.height);
		}
	}
	
}
