/*
 * Fragment that shows stores in a grid and opens FishPriceActivity for a tapped store. Each
 * onResume shows the host's progress indicator and starts LoadStoresTask, which fetches the store
 * list off the main thread through ServerApi.instance. Back on the main thread, the task hides the
 * progress indicator and either puts the list into the grid's StoreAdapter or passes the error
 * code to host. StoreAdapter builds each cell from the store name and a thumbnail, loading the
 * image in the background the first time and caching the bitmap on the Store.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import androidx.fragment.app.Fragment;

import com.rennobex.FishPriceActivity;
import com.rennobex.hd.R;
import com.rennobex.models.Store;

import java.util.ArrayList;
import java.util.List;

public class StoreListFragment extends Fragment {
    public LoadingIndicator host;
    public GridView storeGrid;

    public StoreListFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.new_arrival_layout, container, false);
        super.onCreate(savedInstanceState);

        storeGrid = (GridView)root.findViewById(R.id.grid);
        // The adapter starts with no stores, because its constructor sets stores to null and
        // getCount maps null to 0. The grid stays empty until the load task fills it.
        storeGrid.setAdapter(new StoreAdapter(getActivity(), null));
        storeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // getItem returns the Store at this position in the adapter's current list, which
                // is what gets passed under the "EXTRA" key.
                Store store = (Store)storeGrid.getAdapter().getItem(position);
                Intent intent = new Intent(host, FishPriceActivity.class);
                intent.putExtra("EXTRA", store);
                host.startActivity(intent);
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        host.showProgress();

        // A new task runs on every resume, so the list is reloaded each time the fragment comes
        // back to the foreground.
        new LoadStoresTask().execute();
    }

    public class LoadStoresTask extends AsyncTask<Void, Void, ArrayList<Store>> {
        /**
         * Stays 0 on success and is set from CodedException.code when the fetch fails;
         * onPostExecute uses it to choose between showing the data and calling the host's error
         * handling.
         */
        public int errorCode = 0;

        @Override
        public ArrayList<Store> doInBackground(Void... arg0) {
            List<Store> stores = null;
            try {
                stores = ServerApi.instance.fetchStores();
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            // Yields null after a failure. The raw cast needs fetchStores to return an ArrayList,
            // otherwise it throws ClassCastException.
            return (ArrayList) stores;
        }

        @Override
        public void onPostExecute(ArrayList<Store> result) {
            host.hideProgress();
            if (errorCode == 0) {
                StoreAdapter adapter = (StoreAdapter)storeGrid.getAdapter();
                // Replacing the list and calling notifyDataSetChanged makes the grid rebuild its
                // cells from the new stores.
                adapter.stores = result;
                adapter.notifyDataSetChanged();
            } else {
                host.handleHttpError(errorCode);
            }
        }
    }

    public class StoreAdapter extends BaseAdapter {
        public Context context = null;
        public List<Store> stores = new ArrayList<Store>();
        public LayoutInflater inflater = null;

        public StoreAdapter(Context context, List<Store> storeList) {
            this.stores = null;
            this.context = context;

            inflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return (stores == null) ? 0 : stores.size();
        }

        @Override
        public Object getItem(int position) {
            return stores.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new cell is inflated on every call; the recycled view argument is not reused.
            View cell = inflater.inflate(R.layout.store_row, null);
            ImageView thumbnailImageView = (ImageView)cell.findViewById(R.id.thumbnailImageView);
            TextView titleTextView = (TextView)cell.findViewById(R.id.title);
            Store store = stores.get(position);
            titleTextView.setText(store.name);

            // The first display of a store starts a background image load whose callback saves the
            // bitmap on the Store. Later getView calls for that store then set the bitmap directly
            // without loading it again.
            if (store.bitmap == null) {
                try {
                    new ImageLoaderTask(thumbnailImageView, new ImageLoaderTask.LoadListener() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            store.bitmap = bitmap;
                        }
                    }).execute("http://www.fishmarket.example:3001/api/Containers/stores/download/"
                            + store.id + ".jpg");
                } catch (Exception e) {
                    // image loading failures are ignored
                }
            } else {
                thumbnailImageView.setImageBitmap(store.bitmap);
            }

            return cell;
        }
    }
}
