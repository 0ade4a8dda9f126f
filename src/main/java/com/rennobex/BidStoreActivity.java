/*
 * Lists the stores in a grid so the user can pick one, and returns the chosen Store to the caller
 * as the "EXTRA" result with RESULT_OK. With a network connection the stores are fetched from the
 * server in LoadStoresTask. Otherwise they are read from the local database. In both cases they
 * pass through sortAndShow, which orders them and hands the list to the grid's StoreAdapter.
 */
package com.rennobex;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;
import com.rennobex.model.WayTrack;
import com.rennobex.models.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.CodedException;
import unnamed.LoadingIndicator;
import unnamed.ServerApi;

public class BidStoreActivity extends LoadingIndicator {

    public GridView gridView;

    public static void showStores(BidStoreActivity activity, ArrayList<Store> stores) {
        activity.sortAndShow(stores);
    }

    /**
     * Relies on Collections.sort being stable. The first pass orders stores by numeric domain,
     * ascending. The second pass orders them by bid count, descending, because the comparator
     * reads s2 before s1. So the final order is most bids first, with ties kept in domain order:
     * counts 3, 3, 1 with domains 7 and 2 on the 3s come out as domain 2, then domain 7, then the
     * store with 1.
     */
    public final void sortAndShow(ArrayList<Store> stores) {

        Collections.sort(stores, new Comparator<Object>() {
            @Override
            public int compare(Object c1, Object c2) {
                Store s1 = (Store) c1;
                Store s2 = (Store) c2;
                int domain1 = 0;
                int domain2 = 0;
                try {
                    domain1 = Integer.parseInt(s1.domain);
                    domain2 = Integer.parseInt(s2.domain);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return Double.compare(domain1, domain2);
            }
        });

        Collections.sort(stores, new Comparator<Object>() {
            @Override
            public int compare(Object c1, Object c2) {
                Store s1 = (Store) c1;
                Store s2 = (Store) c2;
                int count1 = 0;
                int count2 = 0;
                try {
                    count1 = s2.bids.size();
                    count2 = s1.bids.size();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return Double.compare(count1, count2);
            }
        });

        // The adapter set in onCreate must already be attached. The sorted list replaces whatever
        // the adapter held before.
        StoreAdapter adapter = (StoreAdapter) gridView.getAdapter();
        adapter.stores = stores;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView cart = (TextView) findViewById(R.id.cart);
        cart.setVisibility(View.INVISIBLE);

        gridView = (GridView) findViewById(R.id.grid);
        // Starts with no stores, so the grid is empty until sortAndShow supplies a list.
        gridView.setAdapter(new StoreAdapter(BidStoreActivity.this, null));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StoreAdapter adp = (StoreAdapter) gridView.getAdapter();
                // The position indexes the adapter's current list, the same one getView draws
                // from.
                Store selected = adp.stores.get(position);
                Intent intent = new Intent();
                intent.putExtra("EXTRA", selected);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // start the async task
        if (isNetworkAvailable()) {
            showProgress();
            new LoadStoresTask().execute();
        } else {
            // Without a network connection the stored copy is shown straight away, with no
            // progress indicator.
            ArrayList<Store> stores = FishTrackerApplication.database.getStores();
            sortAndShow(stores);
        }
    }

    /**
     * Holds the list to display in its public stores field. The list passed to the constructor is
     * not stored, so a list only appears once sortAndShow assigns it.
     */
    public class StoreAdapter extends BaseAdapter {

        public Context context = null;
        public LayoutInflater inflater = null;
        public List<Store> stores = null;

        public StoreAdapter(Context c, List<Store> newStores) {
            this.context = c;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (stores == null) {
                return 0;
            } else {
                return stores.size();
            }
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int index, View opt, ViewGroup arg2) {
            // A new row is inflated on every call and the recycled view is never used. A store
            // with null bids shows no count.
            View v = inflater.inflate(R.layout.store_row, null);
            ImageView thumbView = (ImageView) v.findViewById(R.id.thumbnailImageView);
            TextView textView = (TextView) v.findViewById(R.id.title);
            TextView countView = (TextView) v.findViewById(R.id.count);

            Store selected = stores.get(index);
            textView.setText(selected.name);

            // The store's shortDesc is used as the key for choosing the icon.
            int iconId = WayTrack.getIconForKey(selected.shortDesc);
            thumbView.setImageResource(iconId);
            if (selected.bids != null && selected.bids.size() > 0) {
                countView.setText(new StringBuilder("").append(selected.bids.size()).toString());
                countView.setVisibility(View.VISIBLE);
            } else {
                countView.setVisibility(View.GONE);
            }
            return v;
        }
    }

    /**
     * Fetches the stores in the background. A CodedException is stored in errorCode and leaves the
     * result null.
     */
    public class LoadStoresTask extends AsyncTask<Void, Void, ArrayList<Store>> {
        public int errorCode = 0;

        public LoadStoresTask() {
            // empty
        }

        @Override
        protected ArrayList<Store> doInBackground(Void... blah) {
            ArrayList<Store> stores = null;
            try {
                stores = ServerApi.instance.fetchStores();
            } catch (CodedException e) {
                e.printStackTrace();

                errorCode = e.code;
            }
            return stores;
        }

        @Override
        protected void onPostExecute(ArrayList<Store> result) {
            hideProgress();
            // A successful fetch goes through the same sorting and display as the offline list;
            // any error code goes to the base class's HTTP error handler.
            if (errorCode == 0) {
                showStores(BidStoreActivity.this, result);
            } else {
                handleHttpError(errorCode);
            }
        }
    }
}
