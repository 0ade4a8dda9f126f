package unnamed;

import com.rennobex.model.ContourMarkers;

/**
 * Fills the depth profile of a contour group's info window down to its deepest contour.
 */
public class ValueSelectionListener implements FillFormatter {

    public final ContourMarkers.ContourInfoWindow window;

    public ValueSelectionListener(ContourMarkers.ContourInfoWindow window) {
        this.window = window;
    }

    @Override
    public float getFillLinePosition(LineDataSetInterface dataSet, ChartData2 dataProvider) {
        // The fill reaches the deepest depth, negated, and never rises above 0. Shape depth 12
        // with children at 8 and 20 gives -20.
        double min = Math.min(0, -window.shape.depth);
        // children must not be null; an empty list leaves the shape's own depth.
        for (ShapeRecord child : window.shape.children) {
            min = Math.min(min, -child.depth);
        }
        return (float) min;
    }
}
