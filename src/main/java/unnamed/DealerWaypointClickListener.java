/*
 * When a route is tapped, checks the dealer's credit and either shows a no-credits message or
 * starts uploading that route. With no credit record the message appears at once; otherwise the
 * cost is pageCount times dealerPrice, so 4 pages at 2.5 cost 10, and a balance of 10 or more
 * starts the upload.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.rennobex.DealerUploadWaypointsActivity;
import com.rennobex.hd.R;

public class DealerWaypointClickListener implements AdapterView.OnItemClickListener {
	public final DealerUploadWaypointsActivity activity;

	public DealerWaypointClickListener(DealerUploadWaypointsActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (activity.credit == null) {
			DialogHelper.showMessage(activity.getString(R.string.info),
					activity.getString(R.string.label_no_credits), activity);
			return;
		}
		DealerUploadWaypointsActivity.Route selectedRoute = activity.routes.get(position);
		if (selectedRoute.pageCount*activity.service.dealerPrice > activity.credit.balance) {
			DialogHelper.showMessage(activity.getString(R.string.info),
			activity.getString(R.string.label_no_credits), activity);
		} else {
			activity.showProgress();
			DealerUploadWaypointsActivity.UploadTask task = activity.new UploadTask(selectedRoute);
			task.execute();
		}
	}
}
