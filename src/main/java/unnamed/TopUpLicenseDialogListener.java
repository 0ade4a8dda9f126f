/*
 * Click handler for the license top-up dialog that performs no action on any button.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.TopUpLicenseActivity;

public class TopUpLicenseDialogListener implements DialogInterface.OnClickListener {

    public TopUpLicenseDialogListener(TopUpLicenseActivity activity){

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
