package unnamed;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * Base for shapes that build a Path from a size, window dimensions and padding.
 */
abstract public class PathShape {

    public PathShape() {
	}

	/**
     * Constructor used when inflating from XML attributes.
     */
    public PathShape(Context context, AttributeSet attrs) {

    }

    /**
     * Gets the path for this shape using the given window
     * feature parameters.
     */
    public abstract Path getPath(float size, float windowWidth,
                                 float windowHeight, float padding);

}
