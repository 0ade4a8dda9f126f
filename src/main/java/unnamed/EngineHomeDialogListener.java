/*
 * Dialog click listener that does nothing: the constructor ignores its activity and onClick is
 * empty.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.EngineHomeActivity;

public class EngineHomeDialogListener implements DialogInterface.OnClickListener {

    public EngineHomeDialogListener(EngineHomeActivity engineHomeActivity) {
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    }
}
