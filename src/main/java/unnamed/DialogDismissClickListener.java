/*
 * Closes the stored alert dialog when the view it listens to is clicked, and changes nothing else.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

public class DialogDismissClickListener implements View.OnClickListener {

  public final AlertDialog dialog;
  
  public DialogDismissClickListener(NavigationListFragment f, AlertDialog d) {
    dialog = d;
  }
  
  @Override
  public void onClick(View v) {
    dialog.dismiss();
  }
  
}
