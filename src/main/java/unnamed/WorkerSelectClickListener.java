package unnamed;

import android.content.DialogInterface;

import com.rennobex.WorkersActivity;

/**
 * Reads the chosen port from the spinner and opens the trip (the expedition) with the selected
 * workers from it.
 */
public class WorkerSelectClickListener implements DialogInterface.OnClickListener
{

	private final WorkersActivity activity;
	
	public WorkerSelectClickListener(WorkersActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int arg1)
    {
    	this.activity.showProgress();
    	// Throws if the spinner has no selected item.
    	activity.port = activity.portSpinner.getSelectedItem().toString();
    	(activity.new CreateExpeditionTask()).execute(new Integer[] {});
    	// Closed only after the task starts, so a failure above leaves the dialog open.
    	dialog.cancel();
    }
}
