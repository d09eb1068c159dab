/*
 * A brick is placed at random inside an area it copies, drawn either as a bevelled solid block or
 * as a dim outline, and tested against a moving box. A collision is reported only for a brick that
 * is visible and not broken. The side that was hit is worked out from where the box was on the
 * previous step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Brick {

    /**
     * A private copy set by setArea; changes the caller makes to its own Arena later have no
     * effect here.
     */
    public Arena bounds;
    public boolean visible = false;
    /**
     * place sets this to true, so a freshly placed brick draws as an outline and reports no hits
     * while it stays set.
     */
    public boolean broken = false;
    public Arena rect;
    public int colorIndex = 0;
    public int[] colors = {0xff0000,
                0x00ff00,
                0x0000ff,
                0xffff00};
    /**
     * One result object that checkCollision reuses for every call, so callers must read it before
     * the next check.
     */
    public HitResult collisionResult;
    public CollisionDetector collisionDetector;

    public Brick() {
        rect = new Arena();
        collisionResult = new HitResult();
        collisionDetector = new CollisionDetector();
    }

    public final void setArea(Arena bounds) {
        this.bounds = new Arena();
        this.bounds.x = bounds.x;
        this.bounds.y = bounds.y;
        this.bounds.width = bounds.width;
        this.bounds.height = bounds.height;
    }

    /**
     * Width is at least 10 and height is half the width. bounds.width must exceed width and
     * bounds.height must exceed width/2, or the modulo divides by zero. The & keeps the random
     * offsets non-negative. For example, width 20 with bounds 10,20,100,60 gives x 10..89, y 20..69
     * and height 10.
     */
    public final void place(int width) {
        if (width < 10) {
            width = 10;
        }
        rect.x = bounds.x + (Arkannoyed.random.nextInt() & 0xffffff) % (bounds.width - width);
        rect.width = width;
        rect.y = bounds.y + (Arkannoyed.random.nextInt() & 0xffffff) % (bounds.height - (width >> 1));
        rect.height = width >> 1;
        colorIndex = (Arkannoyed.random.nextInt() & 0xffffff) % 4;
        visible = true;
        broken = true;
    }

    public final void render(Graphics g) {
        if (visible) {
            if (!broken) {
                g.setColor(colors[colorIndex]);
                g.fillRect(rect.x, rect.y, rect.width, rect.height);
                g.setColor(0x555555);
                g.drawLine(rect.x, rect.y + rect.height, rect.x + rect.width, rect.y + rect.height);
                g.drawLine(rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height);
                g.setColor(0xffffff);
                g.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y);
                g.drawLine(rect.x, rect.y, rect.x, rect.y + rect.height);
                g.drawLine(rect.x + 2, rect.y + 2, rect.x + 4, rect.y + 2);
                g.drawLine(rect.x + 2, rect.y + 2, rect.x + 2, rect.y + 3);
            } else {
                // Masking with 0x3f3f3f keeps the low 6 bits of each colour channel, which dims
                // the outline; pure red becomes 0x3f0000.
                g.setColor(colors[colorIndex] & 0x3f3f3f);
                g.drawRect(rect.x, rect.y, rect.width, rect.height);
            }
        }
    }

    /**
     * The hit test uses the current box. The previous box then picks the side: hitSide 2 when it
     * overlapped the brick's columns and lay fully above or below, which is a top or bottom hit.
     * hitSide 1 when it lay left or right of those columns. Otherwise it stays 0.
     */
    public final HitResult checkCollision(Arena area, Arena previous) {
        if (visible && (collisionDetector.intersects(area, rect))) {
            if (broken) {
                collisionResult.hit = false;
                collisionResult.hitSide = 0;
            } else {
                collisionResult.hit = true;
                collisionResult.hitSide = 0;
                if (previous.x > rect.x - previous.width && previous.x < rect.x + rect.width) {
                    if (previous.y <= rect.y - previous.height || previous.y >= rect.y + rect.height) {
                        if (collisionResult.hitSide == 0) {
                            collisionResult.hitSide = 2;
                        }
                        if (collisionResult.hitSide == 1) {
                            collisionResult.hitSide = 3;
                        }
                    }
                } else {
                    if (collisionResult.hitSide == 0) {
                        collisionResult.hitSide = 1;
                    }
                    if (collisionResult.hitSide == 2) {
                        collisionResult.hitSide = 3;
                    }
                }
            }
        } else {
            collisionResult.hit = false;
            collisionResult.hitSide = 0;
        }
        return collisionResult;
    }
}
