package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The ball, with a short trail. state: 0 not in play, 1 moving, 3 held on the bat.
 */
public final class Ball {

    public int x = 0;
    public int y = 0;
    public int prevX = 0;
    public int prevY = 0;

    private int[] trailX = {0, 0, 0, 0, 0, 0};
    private int[] trailY = {0, 0, 0, 0, 0, 0};
    private int[] trailColors = {0xff0000, 0xcc0000, 0xaa0000, 0x880000, 0x550000, 0x220000};

    /** Top and side limits of the field. */
    public int minY = 50;
    public int minX = 10;

    public int velocityX = 1;
    public int velocityY = 1;

    private int paddleOffset = 0;

    /** Horizontal and vertical speed. */
    public int speedX = 3;
    public int speedY = 3;

    public int state = 0;

    private Image image;

    /** Set by touchedWall when the ball bounced off the top wall. */
    public boolean hitTop = false;

    public final void initialize(Image image) {
        this.image = image;
    }

    /**
     * Holds the ball on the bat, 15 px in and 5 px above it, ready to go up and right.
     */
    public final void attachTo(Arena paddle) {
        x = paddle.x + 15;
        y = paddle.y - 5;
        speedX = 4;
        speedY = 4;
        velocityX = 1;
        velocityY = -1;
        prevX = x;
        prevY = y;
        state = 3;
        paddleOffset = 15;
        resetTrail();
    }

    /** Collapses the trail onto the ball. */
    public final void resetTrail() {
        for (int t = 0; t < trailX.length; t++) {
            trailX[t] = x;
            trailY[t] = y;
        }
    }

    private void shiftTrail() {
        for (int t = trailX.length - 1; t > 0; t--) {
            trailX[t] = trailX[t - 1];
            trailY[t] = trailY[t - 1];
        }
        trailX[0] = prevX;
        trailY[0] = prevY;
    }

    /**
     * Moves a ball in play; returns true when it bounced off a wall. Overshoot is mirrored back
     * inside the limit. Falling below the screen takes it out of play.
     */
    public final boolean touchedWall() {
        boolean bounced = false;
        hitTop = false;
        if (state == 1) {
            prevX = x;
            prevY = y;
            x += speedX * velocityX;
            y += speedY * velocityY;
            int maxX = Arkannoyed.screenWidth - image.getWidth() - minX;
            if (x > maxX) {
                velocityX = -1;
                x = maxX - (x - maxX);
                bounced = true;
            }
            if (x < minX) {
                velocityX = 1;
                x = minX + (minX - x);
                bounced = true;
            }
            if (y > Arkannoyed.screenHeight - image.getHeight()) {
                state = 0;
            }
            if (y < minY) {
                bounced = true;
                hitTop = true;
                velocityY = 1;
                y = minY + (minY - y);
            }
        }
        shiftTrail();
        return bounced;
    }

    public final void followPaddle(Arena paddle) {
        if (state == 3) {
            prevX = x;
            prevY = y;
            x = paddle.x + paddleOffset;
            shiftTrail();
        }
    }

    public final void launch() {
        if (state == 3) {
            state = 1;
        }
    }

    public final void render(Graphics g) {
        if (state != 0) {
            g.setColor(trailColors[0]);
            g.drawLine(trailX[0] + 2, trailY[0] + 2, x + 2, y + 2);
            for (int t = 0; t < trailX.length - 1; t++) {
                g.setColor(trailColors[t] + 1);
                g.drawLine(trailX[t] + 2, trailY[t] + 2, trailX[t + 1] + 2, trailY[t + 1] + 2);
            }
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final Arena getBounds() {
        return new Arena(x, y, image.getWidth(), image.getHeight());
    }

    /** The box where the ball was before its last move. */
    public final Arena getPreviousBounds() {
        return new Arena(prevX, prevY, image.getWidth(), image.getHeight());
    }

    /**
     * Puts the ball back above the bat and sends it up. Near either end of the bat the speeds
     * trade, never down to 0.
     */
    public final void bounceFrom(Arena paddle) {
        velocityY = -velocityY;
        y = paddle.y - image.getHeight() - ((y + image.getHeight()) - paddle.y);
        int oldSpeedX = speedX;
        int oldSpeedY = speedY;
        if ((x + 3) - paddle.x <= 5) {
            if (velocityX < 0) {
                speedY--;
                speedX++;
            } else {
                speedY++;
                speedX--;
            }
        }
        if ((paddle.x + paddle.width) - (x + 3) <= 5) {
            if (velocityX < 0) {
                speedY++;
                speedX--;
            } else {
                speedY--;
                speedX++;
            }
        }
        if (speedX == 0) {
            speedX = oldSpeedX;
            speedY = oldSpeedY;
            velocityX = -velocityX;
        }
        if (speedY == 0) {
            speedX = oldSpeedX;
            speedY = oldSpeedY;
        }
    }

    /** side: 1 from left or right, 2 from top or bottom, 3 both. */
    public final void bounceOff(int side) {
        if (side == 1 || side == 3) {
            velocityX = -velocityX;
        }
        if (side == 2 || side == 3) {
            velocityY = -velocityY;
        }
    }
}
