/*
 * Adds to DataSet what is needed to draw an entry's shape: its size, fill state, hole and shape
 * colours, and an icon.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;

public interface DataSetBase<T extends Entry> extends DataSet<T> {

	float getShapeSize();

	int getShapeHoleColor();

	int getShapeColor();

	boolean isShapeFilled();

	Drawable getIcon();
}
