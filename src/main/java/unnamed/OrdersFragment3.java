/*
 * Shows a list of orders fetched from the server and opens a detail screen for a tapped order.
 * onCreateView inflates the layout and attaches an empty OrdersAdapter. Each onResume shows
 * progress through presenter and starts a LoadOrdersTask, which fetches orders on a background
 * thread. Back on the main thread, the task hides progress and either hands the list to the
 * adapter or passes the error code to presenter. presenter is never assigned in this class, so it
 * must be set before the fragment resumes.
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

public class OrdersFragment3 extends Fragment {

    public ListView ordersListView;
    public View rootView;
    public LoadingIndicator presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.orders_layout, container, false);
        ordersListView = (ListView) rootView.findViewById(R.id.ordersView);
        OrdersAdapter adapter = new OrdersAdapter();
        getActivity();
        if(ordersListView!=null){
            ordersListView.setAdapter(adapter);
        }
        ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrdersAdapter adapter = (OrdersAdapter) ordersListView.getAdapter();
                // getCount is 0 while orders is null, so any clickable row implies a loaded list
                // and position indexes into it directly.
                Order order = adapter.orders.get(position);
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // Passing an Order as an extra requires it to be Serializable or Parcelable; the
                // detail screen must read it back under the same key.
                intent.putExtra("EXTRA", order);
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads again on every resume, so returning from the detail screen refreshes the list.
        presenter.showProgress();
        LoadOrdersTask task = new LoadOrdersTask();
        task.execute();
    }

    public class LoadOrdersTask extends AsyncTask {

        /**
         * Stays 0 on success; a CodedException sets it to the exception's code and leaves the
         * result null. It is written on the worker thread and read in onPostExecute.
         */
        public int errorCode = 0;

        @Override
        public Object doInBackground(Object[] params) {
            ArrayList<Order> placedOrders = null;
            try {
                placedOrders = ServerApi.instance.getOrders("completed", "DESC");
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return placedOrders;
        }

        @Override
        public void onPostExecute(Object p) {
            ArrayList<Order> placedOrders = (ArrayList<Order>) p;
            presenter.hideProgress();

            if (errorCode == 0) {
                displayOrdersList(placedOrders);
            } else {
                presenter.handleHttpError(errorCode);
            }
        }
    }

    protected void displayOrdersList(ArrayList<Order> placedOrders) {

        // A null list leaves the rows already shown unchanged.
        if (placedOrders != null) {
            OrdersAdapter adapter = (OrdersAdapter) ordersListView.getAdapter();
            // The adapter keeps a reference to the passed list itself, and notifyDataSetChanged
            // makes the ListView redraw its rows from it.
            adapter.orders = placedOrders;
            adapter.notifyDataSetChanged();
        }
    }

    public class OrdersAdapter extends BaseAdapter {

        public List<Order> orders;
        public LayoutInflater inflater = null;

        public OrdersAdapter() {
            // Calls getActivity, so the adapter can only be built while the fragment is attached
            // to an activity.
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
        public Object getItem(int arg0) {
            // Returns the position itself rather than the Order; callers read orders directly.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View vi;

            {
                // A new row is inflated on every call, and convertView is not reused.
                vi = inflater.inflate(R.layout.item_orders, null);

                TextView txtOrderNum = (TextView) vi.findViewById(R.id.orderNum);
                TextView txtAddress = (TextView) vi.findViewById(R.id.address);
                TextView txtName = (TextView) vi.findViewById(R.id.name);
                TextView txtPhoneNum = (TextView) vi.findViewById(R.id.phoneNum);
                TextView txtDate = (TextView) vi.findViewById(R.id.tvOfferTimeStamp);
                TextView txtDeliveryType = (TextView) vi.findViewById(R.id.deliveryType);
                Order item = orders.get(position);

                txtOrderNum.setText(getString(R.string.label_order_number) + item.id);
                txtPhoneNum.setText(getString(R.string.label_phone) + " " + item.phoneNumber);
                txtName.setText(getString(R.string.label_ordered_by) + " " + item.contactPerson);
                txtAddress.setText(item.address + " (" + item.city + ")");
                txtDeliveryType.setText(item.deliveryType);
                txtDate.setText(DateUtils2.isoToDisplayDateTime(item.creationDate));
            }

            return vi;
        }
    }
}
