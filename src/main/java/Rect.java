/**
 * Plain left, top, width, height box returned by the ball and paddle getBounds.
 */
public final class Rect
{
  public int left = 0;
  public int top = 0;
  public int width = 0;
  public int height = 0;

  public Rect() { }
  public Rect(int l, int t, int w, int h)
  {
    left = l;
    top = t;
    width = w;
    height = h;
  }

}
