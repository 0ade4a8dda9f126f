/*
 * Fragment that shows a list of orders. onCreateView inflates the orders layout and attaches an
 * OrderAdapter to the list view. On item click it opens OrderDetailActivity with the clicked Order
 * passed under the "EXTRA" key. The adapter reads its inflater from the hosting activity, so it
 * must be created while the fragment is attached, and its getCount reports zero rows.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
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

import java.util.List;

public class OrdersFragment4 extends Fragment {
    public ListView ordersList;
    public View rootView;

    public OrdersFragment4() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.orders_layout, container, false);
        ordersList =(ListView)rootView.findViewById(R.id.ordersView);

        OrdersFragment4.OrderAdapter orderAdapter=new OrderAdapter();
        getActivity();

        if(ordersList !=null)
            ordersList.setAdapter(orderAdapter);

        // The click handler reads the order from the adapter's orders list by position, so that
        // list must hold the same entries, in the same order, that the list view shows.
        ordersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,

                                    long id) {
                Order order=((OrderAdapter)ordersList.getAdapter()).orders.get(position);
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // putExtra has only Serializable and Parcelable object overloads, so Order must be
                // one of these; OrderDetailActivity reads it back under the same key.
                intent.putExtra("EXTRA", order);
                startActivity(intent);

            }
        });

        return rootView;
    }

    public class OrderAdapter extends BaseAdapter{
        public List<Order> orders;
        public LayoutInflater inflater = null;

        public OrderAdapter(){
            // getActivity() returns the host only while the fragment is attached; the adapter is
            // built inside onCreateView, where that holds.
            inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // This returns the position itself as a boxed Integer, not the Order; code that needs
            // the order reads orders directly, as the click handler does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new cell is inflated on every call; the recycled view argument is not reused.
            View cell=inflater.inflate(R.layout.item_orders,null);

            TextView tvOrderNum=(TextView) cell.findViewById(R.id.orderNum);
            TextView tvOrderAddress=(TextView) cell.findViewById(R.id.address);
            TextView tvOrderName = (TextView) cell.findViewById(R.id.name);
            TextView tvOrderPhoneNum = (TextView) cell.findViewById(R.id.phoneNum);
            TextView tvOfferTime = (TextView) cell.findViewById(R.id.tvOfferTimeStamp);
            TextView tvDeliveryType=(TextView) cell.findViewById(R.id.deliveryType);
            // rows are never requested while getCount() returns 0
            throw null;
        }
    }

    /**
     * Only the superclass runs here, so the list is not refreshed on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
