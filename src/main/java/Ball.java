import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ball
{
    // Current position
    public int posX = 0;
    public int posY = 0;

    // Previous position (used for collision response)
    public int prevX = 0;
    public int prevY = 0;

    // Trail
    private int[] trailX = {0,0,0,0,0,0};
    private int[] trailY = {0,0,0,0,0,0};
    private int[] trailColors = {
      0xff0000, 0xcc0000, 0xaa0000, 0x880000, 0x550000, 0x220000
    };

    // Y coordinate limit. Defines upper boundary of screen.
    public int topLimit = 50;

    // Left/Right margin.
    public int margin = 10;

    // Direction of travel
    public int dirX = 1;
    public int dirY = 1;

    // When held and moved by the paddle, the paddle offset is saved so we can hold the ball correctly
    private int paddleOffset = 0;

    // Speed
    public int speedX = 3;
    public int speedY = 3;

    // State
    public int state = 0;

    // States can be:
    // 0 = Not in play
    // 1 = Moving (in play)
    // 3 = Held by user

    // The sprite
    public Image image;

    public boolean hitTop = false;

    public Ball()    {   }


    // Set ball on the paddle for beginning of level.
    public final void placeOnPaddle(Rect paddle)
    {
      posX = paddle.left + 15;
      posY = paddle.top - 5;

      speedX = 4; speedY = 4;
      dirX = 1; dirY = -1;

      // Matching the previous position to the current one stops collision response from seeing a
      // stale position.
      prevX = posX;
      prevY = posY;

      state = 3;

      paddleOffset = 15;

      // Without this, the trail would be drawn from wherever the ball was last.
      resetTrail();
    }

    public final void resetTrail()
    {
       for(int t=0; t < trailX.length; t++)
       {
         trailX[t] = posX;
         trailY[t] = posY;
       }
    }


    private void shiftTrail()
    {
      for(int t=trailX.length-1; t>0; t--)
      {
        trailX[t] = trailX[t-1];
        trailY[t] = trailY[t-1];
      }

      trailX[0] = prevX;
      trailY[0] = prevY;
    }


    //*******************
    // Move the ball
    //*******************
    public final boolean move()
    {
      boolean bounced = false;

      hitTop = false;

      if(state == 1)
      {
        prevX = posX;
        prevY = posY;

        posX = posX + (speedX * dirX);
        posY = posY + (speedY * dirY);

        // The overshoot is mirrored back inside the limit. With a limit of 100, a posX of 104
        // becomes 96.
        if(posX > (Arkannoyed.screenWidth - image.getWidth() - margin))
        {
          dirX = -1;
          posX = (Arkannoyed.screenWidth - image.getWidth() - margin) - (posX - (Arkannoyed.screenWidth - image.getWidth() - margin));
          bounced = true;
        }

        if(posX < margin)
        {
          dirX = 1;
          posX = margin + (margin - posX);
          bounced = true;
        }

        // Check lose condition
        if(posY > (Arkannoyed.screenHeight - image.getHeight()))
        {
          state = 0;
        }

        // Check top bounce
        if(posY < topLimit)
        {
          bounced = true;
          hitTop = true;
          dirY = 1;
          posY = topLimit + (topLimit - posY);
        }
      }

      // This also runs when the ball is not moving, so the trail gradually collapses onto the
      // ball.
      shiftTrail();

      return bounced;
    }


    // If held by player, move with the paddle.
    public final void followPaddle(Rect paddle)
    {
      if(state == 3)
      {
        prevX = posX;
        prevY = posY;

        // Only X follows the paddle. Y keeps the value set by placeOnPaddle.
        posX = paddle.left + paddleOffset;

        shiftTrail();
      }
    }


    // If held by player, launch the ball
    public final void launch()
    {
      if(state == 3)
      {
        state = 1;
      }
    }



    public final void draw(Graphics gc)
    {
      if(state != 0)
      {
        // Draw a trail stretching back from the ball to the previous location
        gc.setColor(trailColors[0]);
        gc.drawLine(trailX[0]+2, trailY[0]+2, posX+2, posY+2);

        // trailColors must be at least trailX.length - 1 long.
        for(int t=0; t<(trailX.length-1); t++)
        {
          gc.setColor(trailColors[t] + 0x000001);
          gc.drawLine(trailX[t]+2, trailY[t]+2, trailX[t+1]+2, trailY[t+1]+2);
        }

        // Draw Ball
        gc.drawImage(image, posX, posY, Graphics.TOP | Graphics.LEFT);
      }
    }


    public final Rect getBounds()
    {
      // image must be set before calling move, draw or the bounds methods.
      return new Rect(posX, posY, image.getWidth(), image.getHeight());
    }


    public final Rect getPreviousBounds()
    {
      return new Rect(prevX, prevY, image.getWidth(), image.getHeight());
    }


    public final void bounceOffPaddle(Rect paddle)
    {
      // Invert Y direction
      dirY = -dirY;

      // Calculate penetration into paddle and then put the ball that far above the paddle
      posY = paddle.top - image.getHeight() - ((posY + image.getHeight()) - paddle.top);

      // Change X/Y speed if hit near edge
      // Remember speed before this bounce
      int oldSpeedX = speedX;
      int oldSpeedY = speedY;

      // This is the left edge zone: the ball's point 3 px in lies within 5 px of the paddle's left
      // side.
      if((posX + 3) - paddle.left <= 5)
      {
        if(dirX < 0)
        {
          speedY--;
          speedX++;
        }
        else
        {
          speedY++;
          speedX--;
        }
      }

      if((paddle.left + paddle.width) - (posX + 3) <= 5)
      {
        if(dirX < 0)
        {
          speedY++;
          speedX--;
        }
        else
        {
          speedY--;
          speedX++;
        }
      }

      // Don't let the ball move straight up and down
      if(speedX == 0)
      {
        speedX = oldSpeedX;
        speedY = oldSpeedY;
        dirX = -dirX;
      }

      // Don't let the ball move flat horizontally
      if(speedY == 0)
      {
        speedX = oldSpeedX;
        speedY = oldSpeedY;
      }
    }


    // axis: 1 = X, 2 = Y, 3 = both
    public final void reverseDirection(int axis)
    {
        // Only values of exactly 1 or -1 are flipped. Any other value is left unchanged.
        if(axis == 1 || axis == 3)
        {
          int dir = dirX;
          if(dir == 1) dirX = -1;
          if(dir == -1) dirX = 1;
        }

        if(axis == 2 || axis == 3)
        {
          int dir = dirY;
          if(dir == 1) dirY = -1;
          if(dir == -1) dirY = 1;
        }
    }

}
