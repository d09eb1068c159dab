/*
 * One falling dot: spawn picks random speed and lifetime, update moves it with gravity, and render
 * draws a dot that shrinks as life runs down.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Particle {

    public int velocityX;
    public int velocityY;
    public int x;
    public int y;
    public int life = 0;
    public int color;
    public static Random random;

    public Particle() {
        random = new Random();
    }

    public final void spawn(int x, int y, int color) {
        this.x = x;
        this.y = y;
        // nextInt can be negative, so x speed is -2..2, y speed is -2..6 and life is 1..9.
        velocityX = random.nextInt() % 3;
        velocityY = 2 * (1 + random.nextInt() % 3);
        life = 5 + random.nextInt() % 5;
        this.color = color;
    }

    public final void render(Graphics g) {
        if (life > 0) {

            int size = life + 3;
            g.setColor(color);
            g.fillRoundRect(x, y, size >> 1, size >> 1, size >> 1, size >> 1);
        }
    }

    public final boolean update() {
        if (life > 0) {
            x -= velocityX;
            y += velocityY >> 1;
            // The step adds half of velocityY and then raises it by one, so the particle curves
            // downwards.
            velocityY++;
            life--;
            return true;
        }
        return false;
    }
}
