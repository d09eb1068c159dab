/**
 * Plain data holder whose fields callers read and write directly.
 */
public final class Sprite {
	public int x = 0, y = 0, width = 0, height = 0;
	public int depth = 0;
	public int delay = 0;
	public int timer = 0;
	public int kind;
	public int color;
	public boolean active = false;
	public BitmapFont font;
}
