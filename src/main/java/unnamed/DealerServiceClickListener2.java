/*
 * Handles a tap on a service in DealerSubHomeActivity's list. It refuses with a no-credits message
 * when the activity has no credit or when the service's sub-dealer price exceeds the credit
 * balance. Otherwise it opens a screen chosen by the service code, passing the credit and the
 * service to that screen as intent extras.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.rennobex.AddSaleProductActivity;
import com.rennobex.DealerSubHomeActivity;
import com.rennobex.PersonListActivity;
import com.rennobex.TopTVUpActivity;
import com.rennobex.TopUpSubActivity;
import com.rennobex.hd.R;
import com.rennobex.models.Service;

import java.util.ArrayList;

public class DealerServiceClickListener2 implements AdapterView.OnItemClickListener {

    public final DealerSubHomeActivity activity;
    public final ArrayList services;

    public DealerServiceClickListener2(final DealerSubHomeActivity activity, final ArrayList services) {
        this.activity = activity;
        this.services = services;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
        if (activity.credit == null) {
            DialogHelper.showMessage(activity.getString(R.string.info), activity.getString(R.string.label_no_credits), this.activity);
            return;
        }
        Service s = (Service) services.get(index);
        // The tapped service is stored on the activity before the balance check, so it stays set
        // even when the tap is refused.
        activity.service = s;
        if (s.subDealerPrice > activity.credit.balance) {
            DialogHelper.showMessage(activity.getString(R.string.info), activity.getString(R.string.label_no_credits), this.activity);
            return;
        }

        // The "ADS" and "TV" codes open their own screens. "TOP_UP" opens the person list, with
        // the credit under "extra2" and the int 3 under "extra". Any other code, including null,
        // goes to TopUpSubActivity.
        if ("ADS"
                .equals(s.code)) {
            Intent in = new Intent(activity, AddSaleProductActivity.class);
            in.putExtra("extra", activity.credit);
            in.putExtra("extra1", s);
            activity.startActivity(in);
        } else
            if ("TV"
                    .equals(s.code)) {
                Intent in = new Intent(activity, TopTVUpActivity.class);
                in.putExtra("extra", activity.credit);
                in.putExtra("extra1", s);
                activity.startActivity(in);
            } else if ("TOP_UP"
                    .equals(s.code)) {
                Intent in = new Intent(activity, PersonListActivity.class);
                in.putExtra("extra2", activity.credit);
                in.putExtra("extra1", s);
                in.putExtra("extra", 3);
                activity.startActivity(in);
            } else {
                Intent in = new Intent(activity, TopUpSubActivity.class);
                in.putExtra("extra", activity.credit);
                in.putExtra("extra1", s);
                activity.startActivity(in);
            }
    }

}
