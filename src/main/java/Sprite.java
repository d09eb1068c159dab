/**
 * Plain data holder whose fields callers read and write directly.
 */
public final class Sprite {
	public int x = 0, y = 0, dx = 0, dy = 0;
	public int frameIndex = 0;
	public int duration = 0;
	public int elapsed = 0;
	public int value;
	public int mode;
	public boolean active = false;
	public BitmapFont font;
}
