/*
 * On the dialog's confirm click, shows the order screen's progress indicator and starts its
 * UpdateOrderTask with the status "cancelled".
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.OrderDetailActivity;

public class OrderCancelListener implements DialogInterface.OnClickListener {

    public final OrderDetailActivity orderActivity;

    public OrderCancelListener(OrderDetailActivity activity){
        orderActivity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        orderActivity.showProgress();
        // UpdateOrderTask is an inner class, so it is created through the activity instance.
        orderActivity.new UpdateOrderTask("cancelled").execute();
    }
}
