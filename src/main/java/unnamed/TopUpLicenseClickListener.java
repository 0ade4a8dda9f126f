/*
 * Starts a license purchase when the dialog button is pressed: it shows the activity's progress
 * indicator, then runs its purchase task with the activity's person id and plan id.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.TopUpLicenseActivity;

public class TopUpLicenseClickListener implements DialogInterface.OnClickListener
{

	private final TopUpLicenseActivity activity;
	
	public TopUpLicenseClickListener(TopUpLicenseActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int arg1)
    {
    	this.activity.showProgress();
		(activity.new LicensePurchaseTask(activity.personId, activity.plan.id)).execute(new Void[] {});
    	
    }
}
