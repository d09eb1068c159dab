package unnamed;

/**
 * A box: x and y give the corner. width and height are not checked.
 */
public final class Arena {

    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public Arena() {
    }

    public Arena(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
