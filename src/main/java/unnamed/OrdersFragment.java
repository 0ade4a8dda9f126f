/*
 * Fragment listing confirmed orders, fetched in ascending order from ServerApi each time the
 * fragment resumes. onCreateView inflates the list and installs an OrdersAdapter with no orders;
 * onResume shows progress through the LoadingIndicator and runs LoadOrdersTask. The task's
 * background fetch records any CodedException code, and its onPostExecute either hands the orders
 * to processOrderResponse, which swaps them into the adapter, or passes the error code to the
 * indicator. Tapping a row opens OrderDetailActivity with that Order as the "EXTRA" extra.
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

public class OrdersFragment extends Fragment {

    public View rootView;
    public ListView listView;
    /**
     * Used by onResume and LoadOrdersTask for progress and HTTP error display, so it has to be set
     * before the fragment resumes.
     */
    public LoadingIndicator controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.orders_layout, container, false);
        listView = rootView.findViewById(R.id.ordersView);
        // The adapter starts with null orders, so the list shows zero rows until a load completes.
        OrdersAdapter adapter = new OrdersAdapter();

        getActivity();
        if(listView != null){
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map one-to-one onto adapter.orders, so the clicked position indexes that
                // list directly.
                Order order = ((OrdersAdapter)listView.getAdapter()).orders.get(position);
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // Putting Order as an intent extra requires it to be Serializable or Parcelable.
                intent.putExtra("EXTRA", order);
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this fragment fetches the list again.
        controller.showProgress();
        new LoadOrdersTask().execute();
    }

    public class LoadOrdersTask extends AsyncTask<Void, Integer, ArrayList<Order>> {

        /**
         * Stays 0 on success; set from the CodedException code when the fetch fails, then read on
         * the UI thread in onPostExecute.
         */
        public int errorCode = 0;

        @Override
        public ArrayList<Order> doInBackground( Void... voids){
            ArrayList<Order> orders = null;
            try{
                // Requests only "confirmed" orders sorted "ASC"; on failure orders stays null.
                orders = ServerApi.instance.getOrders("confirmed", "ASC");
            } catch(CodedException e){
                e.printStackTrace();
                errorCode = e.code;
            }
            return orders;
        }

        @Override
        public void onPostExecute(ArrayList< Order > orderInfo) {
            controller.hideProgress();
            // A successful fetch that returned null still goes to processOrderResponse, which then
            // leaves the list unchanged.
            if(errorCode == 0){
                processOrderResponse(orderInfo);
            } else {
                controller.handleHttpError(errorCode);
            }
        }
    }

    void processOrderResponse(ArrayList< Order > orders){
        if(orders != null) {
            OrdersAdapter adapter = (OrdersAdapter) listView.getAdapter();
            // Replacing the list and notifying makes the ListView ask getCount and getView again.
            adapter.orders = orders;
            adapter.notifyDataSetChanged();
        }
    }

    public class OrdersAdapter extends BaseAdapter {

        public List<Order> orders;
        public LayoutInflater inflater = null;

        public  OrdersAdapter(){
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Null orders count as an empty list rather than failing.
            return orders == null ? 0 : orders.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the Order; the click handler reads adapter.orders
            // instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View item = inflater.inflate(R.layout.item_orders, null);
            TextView orderNum = item.findViewById(R.id.orderNum);
            TextView address = item.findViewById(R.id.address);
            TextView name = item.findViewById(R.id.name);
            TextView phoneNum = item.findViewById(R.id.phoneNum);
            TextView tvTimePosted = item.findViewById(R.id.tvOfferTimeStamp);
            TextView deliveryType = item.findViewById(R.id.deliveryType);

            Order order = orders.get(i);
            // The order number label is joined to the id with no space, unlike the phone and name
            // labels.
            orderNum.setText(getString(R.string.label_order_number) + order.id);
            phoneNum.setText(getString(R.string.label_phone) + " " + order.phoneNumber);
            name.setText(getString(R.string.label_ordered_by) + " " + order.contactPerson);
            address.setText(order.address + " (" + order.city + ")");
            deliveryType.setText(order.deliveryType);
            // creationDate is ISO text that DateUtils2 converts to a display date and time.
            tvTimePosted.setText(DateUtils2.isoToDisplayDateTime(order.creationDate));

            return item;
        }
    }
}
