package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Holds the alert dialog builder some screens use.
 */
public class DialogHelper2 {

	public static class DialogBuilder extends AlertDialog.Builder {
		public DialogBuilder(Context context) {
			super(context);
		}
	}
}
