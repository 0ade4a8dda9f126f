package unnamed;

/**
 * A point of an SVG path, written as "x,y".
 */
public class PathNode {
    public final float x;
    public final float y;

    public PathNode(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        // E.g. x 1.5 and y 2 give "1.5,2.0".
        return x + "," + y;
    }
}
