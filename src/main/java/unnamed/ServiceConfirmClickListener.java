/*
 * Confirms a service choice: on any dialog button it first shows the activity's progress display,
 * then starts the activity's inner ServiceTask with the account id and service id.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.TopTVUpActivity;
import com.rennobex.models.Service;

public class ServiceConfirmClickListener implements DialogInterface.OnClickListener {
	public final TopTVUpActivity activity;
	public final Service service;

	public ServiceConfirmClickListener(TopTVUpActivity activity, Service service) {
		this.activity = activity;
		this.service = service;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showProgress();
		activity.new ServiceTask(activity.account.id, service.id).execute(new Void[0]);
	}
}
