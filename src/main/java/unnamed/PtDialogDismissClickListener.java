/*
 * Closes the stored alert dialog when the view it listens to is clicked, with no other effect.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

public class PtDialogDismissClickListener implements View.OnClickListener {
  
  public final AlertDialog dialog;
  
  public PtDialogDismissClickListener(TrackMapFragment2 f, AlertDialog d ) {
    dialog = d;
  }
  
  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
}
