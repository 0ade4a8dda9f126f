/*
 * Reads a whole number from the dialog's text field and stores a scaled form of it in the
 * fragment's pendingLongitude. The number passes through FishTrackerApplication.speedInMeters and
 * is divided by 1000; a positive result reveals three of the fragment's views.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.rennobex.FishTrackerApplication;

public class ParseDistanceClickListener implements DialogInterface.OnClickListener {
    public final TrackMapFragment owner;
    public final EditText editText;
    public final InputMethodManager inputManager;

    public ParseDistanceClickListener(TrackMapFragment owner, EditText editText, InputMethodManager inputManager) {
        this.owner = owner;
        this.editText = editText;
        this.inputManager = inputManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Editable value = editText.getEditableText();
        String s = value.toString();
        try {
            int v = Integer.parseInt(s);
            // For example, "5" becomes 50 while "250" stays 250; negative input is also below 100
            // and gets scaled.
            if(v<100)
                v = v*10;
            owner.pendingLongitude = FishTrackerApplication.speedInMeters(v) / 1000.0;
            if (owner.pendingLongitude > 0) {
                owner.dialogView.setVisibility(View.VISIBLE);
                owner.leftArrowTextView.setVisibility(View.VISIBLE);
                owner.humidityView.setVisibility(View.VISIBLE);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        // Runs in every case: the dialog is cancelled and the soft keyboard is toggled.
        dialog.cancel();
        inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }
}
