/*
 * Closes the stored alert dialog whenever the view it is attached to gets clicked, and changes
 * nothing else.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.rennobex.HomeTVActivity;

public class HomeDialogDismissListener implements View.OnClickListener {

  public final AlertDialog dialog;

  public HomeDialogDismissListener(HomeTVActivity activity, AlertDialog d) {
      dialog = d;
  }
  
  @Override
  public void onClick(View v){
    dialog.dismiss();
  }
}
