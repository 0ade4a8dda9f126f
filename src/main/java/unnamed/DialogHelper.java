package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;

import org.osmdroid.util.GeoPoint;

import java.util.List;

/**
 * Small helpers the screens share: a message dialog with an OK button (under the four names the
 * screens call it by), the saved "location updates requested" flag, and two measures of paths.
 */
public class DialogHelper {
	/**
	 * Saved values are read back under this key, so renaming it loses the stored flag.
	 */
	public static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_locations_updates";

	/** Shows title and message with an OK button; nothing when the activity is finishing. */
	public static void showMessage(String title, String message, Context context) {
		// A finishing activity can no longer show a window, so the message is dropped. Other
		// contexts are never skipped.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// The OK button has no listener; it only closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Same as showMessage.
	 */
	public static void showAlert(String title, String message, Context context) {
		showMessage(title, message, context);
	}

	/**
	 * Same as showMessage.
	 */
	public static void showDialog(String title, String message, Context context) {
		showMessage(title, message, context);
	}

	/**
	 * Same as showMessage.
	 */
	public static void showInfo(String title, String message, Context context) {
		showMessage(title, message, context);
	}

	public static boolean isRequestingLocationUpdates(Context context) {
		// False until it has been set.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
	}

	public static void setRequestingLocationUpdates(Context context, boolean requesting) {
		// apply writes to disk in the background; the new value can be read back at once.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requesting).apply();
	}

	/** Length in metres along the points, in their order. */
	public static double pathLength(List<? extends GeoPoint> points) {
		double length = 0;
		// Fewer than two points give 0, and a repeated point adds 0.
		for (int i = 1; i < points.size(); i++) {
			length += points.get(i - 1).distanceToAsDouble(points.get(i));
		}
		return length;
	}

	/** The point halfway between two points on the great circle through them. */
	public static Point2 midpoint(Point2 from, Point2 to) {
		// Point2 holds the longitude as x and the latitude as y, in degrees.
		double lat1 = Math.toRadians(from.getY());
		double lng1 = Math.toRadians(from.getX());
		double lat2 = Math.toRadians(to.getY());
		double dLng = Math.toRadians(to.getX()) - lng1;
		double bx = Math.cos(lat2) * Math.cos(dLng);
		double by = Math.cos(lat2) * Math.sin(dLng);
		// On the equator, lng 0 to lng 90 gives lat 0 and lng 45.
		double lat = Math.atan2(Math.sin(lat1) + Math.sin(lat2), Math.sqrt((Math.cos(lat1) + bx) * (Math.cos(lat1) + bx) + by * by));
		double lng = lng1 + Math.atan2(by, Math.cos(lat1) + bx);
		// The longitude is not brought back into ±180: lng 179 and lng -177 on the equator give
		// 181.
		return Point2.of(Math.toDegrees(lng), Math.toDegrees(lat));
	}
}
