package unnamed;

import android.widget.TextView;

import com.rennobex.model.StonePoint;

/**
 * Callbacks for tapping, changing and deleting a StonePoint; the change callback also gets a
 * delete flag and a TextView.
 */
public interface StonePointListener 
{
	public void onStoneTapped(final StonePoint point);
	public void onStoneChanged(final boolean delete, final StonePoint point,
			final TextView text);
	public void onStoneDeleted(final StonePoint point);
}
