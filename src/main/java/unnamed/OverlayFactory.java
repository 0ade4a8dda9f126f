package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.rennobex.model.WayTrack;

import java.util.List;

import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.advancedpolyline.ColorMappingVariationHue;
import org.osmdroid.views.overlay.advancedpolyline.PolychromaticPaintList;

/**
 * Builds the lines drawn on the maps.
 */
public class OverlayFactory {

    public static Polyline createLine(int color) {
        Polyline line = new Polyline();
        Paint paint = line.getOutlinePaint();
        paint.setColor(color);
        // createTrackLine widens this to 6.
        paint.setStrokeWidth(4.0f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        return line;
    }

    /**
     * A line whose segments are coloured by the speed on them, from red (slowest) to green
     * (fastest); speeds holds one value per segment. gradient blends the colours along each
     * segment.
     */
    public static Polyline createSpeedLine(List<Float> speeds, int width, boolean gradient) {
        // Starting inverted lets the first finite speed set both bounds.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (Float speed : speeds) {
            if (!speed.isNaN() && !speed.isInfinite()) {
                min = Math.min(min, speed);
                max = Math.max(max, speed);
            }
        }
        // No finite speed at all (empty list, or only NaN and infinite values) falls back to 0..1.
        if (min > max) {
            min = 0;
            max = 1;
        }
        // The range is at least 1 wide, so equal speeds still map: all 5 gives 5..6, hue 0 (red)
        // to 120 (green).
        ColorMappingVariationHue mapping = new ColorMappingVariationHue(min, Math.max(max, min + 1), 0, 120, 1.0f, 0.5f);
        for (Float speed : speeds) {
            // NaN and infinite speeds take the minimum, so each segment still gets a colour, the
            // slowest one.
            mapping.add(speed.isNaN() || speed.isInfinite() ? min : speed);
        }
        Polyline line = new Polyline();
        Paint paint = new Paint();
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        line.getOutlinePaintLists().add(new PolychromaticPaintList(paint, mapping, gradient));
        return line;
    }

    /** A line in the track's own colour (blue when it has none). */
    public static Polyline createTrackLine(WayTrack track, Context context) {
        int color = Color.BLUE;
        // A null or blank colour keeps blue.
        if (track.color != null && track.color.trim().length() > 0) {
            try {
                color = Color.parseColor(track.color.trim());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        Polyline line = createLine(color);
        line.getOutlinePaint().setStrokeWidth(6.0f);
        return line;
    }
}
