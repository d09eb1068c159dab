/*
 * Holds the player's paddle. setup loads the sprite into frames[1] and derives the right limit,
 * vertical position and start column from the screen size. reset shows it at the start column.
 * moveBy shifts it sideways within the limits, and draw and getBounds both use the current frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Paddle
{
  public int posX = 0;
  private int posY = 0;

  public int minX = 10;
  private static int startX = 0;
  private static int maxX = 0;

  private int visible = 0;

  public Image[] frames = new Image[3];

  private int frame = 1;


  public Paddle()
  {

  }

  public final void setup(Image image)
  {
    posX = startX;

    visible = 0;

    frames[1] = image;

    // Rightmost left edge that keeps the sprite inside the right margin; e.g. width 240, minX 10,
    // image 30 gives maxX 200.
    maxX = Arkannoyed.screenWidth - minX - image.getWidth();

    posY = Arkannoyed.screenHeight-15;

    startX = Arkannoyed.screenWidth >> 1;
  }


  public final void reset()
  {
    posX = startX;
    visible = 1;

    frame = 1;
  }

  /**
   * Clamps to [minX, maxX] and returns false if clamped; e.g. posX 12, difference -5 stops at 10.
   */
  public final boolean moveBy(int difference)
  {
    boolean withinLimits = true;

    int newX = posX + difference;

    if(newX < minX)
    {
      newX = minX;
      withinLimits = false;
    }

    if(newX > maxX)
    {
      newX = maxX;
      withinLimits = false;
    }

    posX = newX;

    return withinLimits;
  }


  public final void draw(Graphics gc)
  {
    if(visible == 1)
    {
      gc.drawImage(frames[frame], posX, posY, Graphics.TOP | Graphics.LEFT);
    }
  }


  public final Rect getBounds()
  {
    return new Rect(posX, posY, frames[frame].getWidth(), frames[frame].getHeight());
  }



}
