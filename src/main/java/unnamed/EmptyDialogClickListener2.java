/*
 * Dialog click handler whose onClick does nothing; the fragment passed to the constructor is not
 * kept.
 */
package unnamed;

import android.content.DialogInterface;

public class EmptyDialogClickListener2 implements DialogInterface.OnClickListener {

    public EmptyDialogClickListener2(NavigationListFragment navigateToFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
