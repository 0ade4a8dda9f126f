/*
 * Lists the bids of a store passed in the launching Intent, shows the store's image, and opens
 * FishBuyerBidOfferListActivity for a tapped bid. onCreate reads the Store parcelable stored under
 * "EXTRA", fills a BidAdapter with store.bids, and hands the tapped Bid on under the same key; the
 * adapter builds each row showing the bid's price and quantity.
 */
package com.rennobex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;
import com.rennobex.models.Bid;
import com.rennobex.models.Store;

import unnamed.DateUtils2;
import unnamed.ImageLoader;
import unnamed.LoadingIndicator;
import unnamed.UiUtils;

public class BidListActivity extends LoadingIndicator {

    public ListView bidList;
    public Store store;
    public ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bid_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        bidList = (ListView) findViewById(R.id.bidList);
        BidAdapter adapter = new BidAdapter(this);
        // The launching Intent must carry a Store under "EXTRA"; getParcelableExtra returns null
        // when it is absent, and store.bids would then throw.
        store = getIntent().getParcelableExtra("EXTRA");
        bidList.setAdapter(adapter);
        adapter.addAll(store.bids);
        bidList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped item is looked up through the adapter by position, so rows and bids
                // stay in the order of store.bids.
                startActivity(new Intent(BidListActivity.this, FishBuyerBidOfferListActivity.class).putExtra("EXTRA", adapter.getItem(position)));
            }
        });

        imageLoader = new ImageLoader(getApplicationContext());
        ImageView storeImage = (ImageView) findViewById(R.id.storeImage);
        // The store image is fetched from the server's stores container by store id with a .jpg
        // suffix.
        String imgPath = "http://www.backend.example:3001/api/Containers/stores/download/" + store.id + ".jpg";
        imageLoader.displayImage(imgPath, storeImage);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class BidAdapter extends ArrayAdapter<Bid> {

        public Context context;

        public BidAdapter(Context ctx) {
            super(ctx, R.layout.saveas_point_adapter);
            context = ctx;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The adapter's context must be an Activity, since it is cast to one to get the
            // inflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // A new row is inflated on every call and convertView is not reused.
            View row = inflater.inflate(R.layout.bid_list_row, parent, false);

            TextView amount = (TextView) row.findViewById(R.id.amount);
            TextView qty = (TextView) row.findViewById(R.id.qty);

            Bid item = getItem(position);
            amount.setText(DateUtils2.formatPrice(item.amount));
            UiUtils.appendAndSetView(new StringBuilder().append(""), item.quantity, " Kg", qty);

            return row;
        }
    }
}
