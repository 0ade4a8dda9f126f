package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;

/**
 * A group of markers (osmdroid's FolderOverlay) that also draws an icon at the centre of the map.
 */
public class CenterMarkerOverlay extends FolderOverlay {

    public Bitmap icon;

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
        // Drawn only in the non-shadow pass, after the markers so it sits on top; a null icon
        // draws nothing.
        if (!shadow && icon != null) {
            // Centred on the view: a 48-pixel icon on a 1080-pixel-wide map starts at x = 516.
            canvas.drawBitmap(icon, (mapView.getWidth() - icon.getWidth()) / 2f,
                    (mapView.getHeight() - icon.getHeight()) / 2f, null);
        }
    }
}
