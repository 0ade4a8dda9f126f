/*
 * Cancels the dialog that was clicked and then toggles the soft keyboard through the stored input
 * method manager, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

public class SoftInputToggleClickListener implements DialogInterface.OnClickListener {
  
  public final InputMethodManager im;  
  
  public SoftInputToggleClickListener(StockFragment.StockAdapter sa, InputMethodManager im) {
    this.im = im;
  }  
  
  @Override
  public void onClick(DialogInterface dialog, int id) {
    dialog.cancel();
    im.toggleSoftInput(1, 0);
  }
}
