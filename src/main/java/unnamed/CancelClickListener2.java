/*
 * Cancels the dialog that delivered the click, whatever button was pressed, so its cancel listener
 * runs.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.TokenAgentHomeActivity;

public class CancelClickListener2 implements DialogInterface.OnClickListener {

    public CancelClickListener2(TokenAgentHomeActivity parent) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
