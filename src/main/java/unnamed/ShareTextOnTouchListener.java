/*
 * On touch, builds a message from the adapter's checked items or the dialog's text field. It sends
 * the message as a report or a warning depending on the action code, then dismisses the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.rennobex.BoatOwnerVesselMonitorActivity;

public class ShareTextOnTouchListener implements View.OnTouchListener {

    public final BoatOwnerVesselMonitorActivity activity;
    public final BoatOwnerVesselMonitorActivity.WarningAdapter dataHolder;

    public final AlertDialog dialog;

    public final int action;

    public final EditText messageInput;

    public ShareTextOnTouchListener(BoatOwnerVesselMonitorActivity boatOwnerVesselMonitorActivity, BoatOwnerVesselMonitorActivity.WarningAdapter warningAdapter, EditText editText, int i, AlertDialog alertDialog) {
        this.activity = boatOwnerVesselMonitorActivity;
        this.dataHolder = warningAdapter;
        this.messageInput = editText;
        this.action = i;
        this.dialog = alertDialog;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        StringBuffer stringBuffer = new StringBuffer();
        // Each checked item becomes one line ending in a newline; with no checked items the text
        // is empty.
        for (String appendedLines : this.dataHolder.checkedItems) {
            stringBuffer.append(appendedLines);
            stringBuffer.append("\n");
        }
        String lines = stringBuffer.toString();
        // Non-empty typed text replaces the joined lines rather than being appended; for input
        // "hi" the message is "\nhi".
        if (this.messageInput.getText().toString().length() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("\n");
            stringBuilder.append(this.messageInput.getText().toString());
            lines = stringBuilder.toString();
        }
        // Action 1 sends a report and 2 a warning; any other value sends nothing but still
        // dismisses the dialog.
        if (this.action == 1) {
            BoatOwnerVesselMonitorActivity.sendReport(this.activity, "**", lines);
        } else if (this.action == 2) {
            BoatOwnerVesselMonitorActivity.sendWarning(this.activity, "**", lines);
        }
        this.dialog.dismiss();
        // Returning false reports the touch as not consumed, so further handling of the event can
        // still run.
        return false;
    }
}
