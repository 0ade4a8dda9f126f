/*
 * Shows orders in the "processing" state in a list and opens an order's detail screen when one is
 * tapped. Each onResume shows progress and starts an OrdersLoadTask. The task fetches the orders
 * from ServerApi off the main thread and then, back on the main thread, hides progress and either
 * hands the list to the adapter or passes the error code to the presenter. The presenter field
 * must be set before the fragment resumes, because onResume and the task both call it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rennobex.OrderDetailActivity;
import com.rennobex.hd.R;
import com.rennobex.models.Order;

import java.util.ArrayList;
import java.util.List;

public class OrdersFragment2 extends Fragment {

    public LoadingIndicator presenter;

    public ListView ordersListView;
    public View rootView;

    /**
     * Adapter over the loaded orders; its count is 0 until the load task assigns a list, and
     * getItem returns the position itself rather than the order.
     */
    public class OrdersAdapter extends BaseAdapter {

        public List<Order> orders;
        public LayoutInflater inflater = null;

        public OrdersAdapter() {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (orders == null) {
                return 0;
            }
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = inflater.inflate(R.layout.item_orders, null);

            TextView orderNum = (TextView) view.findViewById(R.id.orderNum);
            TextView address = (TextView) view.findViewById(R.id.address);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView phoneNum = (TextView) view.findViewById(R.id.phoneNum);
            TextView timeStamp = (TextView) view.findViewById(R.id.tvOfferTimeStamp);
            TextView deliveryType = (TextView) view.findViewById(R.id.deliveryType);

            Order order = orders.get(position);

            orderNum.setText(getString(R.string.label_order_number) + order.id);
            phoneNum.setText(getString(R.string.label_phone) + " " + order.phoneNumber);
            name.setText(getString(R.string.label_ordered_by) + " " + order.contactPerson);
            address.setText(order.address + " (" + order.city + ")");
            deliveryType.setText(order.deliveryType);
            timeStamp.setText(DateUtils2.isoToDisplayDateTime(order.creationDate));

            return view;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.orders_layout, container, false);
        ordersListView = (ListView) rootView.findViewById(R.id.ordersView);
        OrdersAdapter adapter = new OrdersAdapter();

        getActivity();
        if (ordersListView != null) {
            ordersListView.setAdapter(adapter);
        }
        ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The order is read from the adapter's list at the tapped position and passed to
                // the detail screen under the extra key "EXTRA".
                Order qdo = ((OrdersAdapter) ordersListView.getAdapter()).orders
                        .get(position);

                Intent inOrder = new Intent(getActivity(), OrderDetailActivity.class);
                inOrder.putExtra("EXTRA", qdo);
                startActivity(inOrder);
            }
        });
        return rootView;
    }

    public class OrdersLoadTask extends AsyncTask {

        /**
         * Stays 0 on success; a CodedException during the fetch stores its code here and leaves
         * the result null.
         */
        public int errorCode = 0;

        @Override
        public Object doInBackground(Object[] params) {
            ArrayList orders = null;
            try {
                orders = ServerApi.instance.getOrders("processing", "ASC");
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return orders;
        }

        @Override
        public void onPostExecute(Object result) {
            ArrayList<Order> orders = (ArrayList<Order>) result;
            presenter.hideProgress();

            if (errorCode == 0) {
                // A successful fetch that returns null leaves the list as it was.
                if (orders != null) {
                    OrdersAdapter adapter = (OrdersAdapter) ordersListView.getAdapter();
                    adapter.orders = orders;
                    adapter.notifyDataSetChanged();
                }
            } else {
                presenter.handleHttpError(errorCode);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.showProgress();
        new OrdersLoadTask().execute(new Void[0]);
    }

}
