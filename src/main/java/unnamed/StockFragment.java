/*
 * Shows the products of one category with their prices, lets the user mark items in or out of
 * stock and set prices, and passes the list on to be published or shared. onCreateView wires up
 * the views and starts LoadStockTask. On a background thread the task finds the first category
 * whose parentId equals this fragment's categoryId, then fetches that category's products and all
 * prices. On the UI thread it replaces products, prices and the pricesByProductId map, then
 * refreshes the adapter. The prices list and the map hold the same Price objects, so a change
 * through one shows in the other, and code that adds a price must put it in both.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rennobex.PublishSeafoodPriceActivity;
import com.rennobex.SeafoodDetailActivity;
import com.rennobex.hd.R;
import com.rennobex.models.Category;
import com.rennobex.models.Price;
import com.rennobex.models.Product;

import java.util.ArrayList;
import java.util.HashMap;

public class StockFragment extends Fragment {
    /**
     * Shows progress and errors; set by the host or, if still null, taken from the activity in
     * onCreateView.
     */
    public LoadingIndicator presenter;
    public ArrayList<Product> products = new ArrayList<>();
    public ArrayList<Price> prices = new ArrayList<>();
    /**
     * Index of prices by product id, rebuilt after each load and extended when the adapter creates
     * a new price.
     */
    public HashMap<Integer, Price> pricesByProductId = new HashMap<>();
    public ListView listView;
    public StockAdapter adapter;
    public Button publishButton;
    /**
     * Parent id that LoadStockTask matches against each category's parentId; read back from the
     * arguments in onCreateView.
     */
    public int categoryId;

    /**
     * For the system, which recreates the fragment with the arguments the id was kept in.
     */
    public StockFragment() {
    }

    /**
     * The id goes into the arguments so that a recreated fragment can read it back.
     */
    public StockFragment(int id) {
        this.categoryId = id;
        Bundle arguments = new Bundle();
        arguments.putInt("categoryId", id);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A missing key reads as 0, which then matches only categories whose parentId is 0.
        categoryId = getArguments().getInt("categoryId");
        View v = inflater.inflate(R.layout.seafood_supplier_layout, container, false);
        super.onCreate(savedInstanceState);

        listView = v.findViewById(R.id.list);
        adapter = new StockAdapter();
        listView.setAdapter(adapter);
        publishButton = v.findViewById(R.id.publish);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The publish screen gets the current lists, including prices that were added or
                // zeroed on this screen.
                Intent intent = new Intent(getActivity(), PublishSeafoodPriceActivity.class);
                intent.putParcelableArrayListExtra("PRICE", prices);
                intent.putParcelableArrayListExtra("PRODUCT", products);
                getActivity().startActivity(intent);
            }
        });
        final Button shareButton = v.findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Lists only products whose price is above zero, one "name - Rs.price" line each.
                StringBuffer buffer = new StringBuffer();
                for (Product product : products) {
                    Price price = pricesByProductId.get(product.id);
                    if (price != null && price.price > 0) {
                        buffer.append(product.name + " - Rs." + price.price);
                        buffer.append("\n");
                    }
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.label_fish_prices));
                sendIntent.putExtra(Intent.EXTRA_TEXT, buffer.toString());
                // The chooser lets the user pick which app sends the text.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));


            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes products directly, because the adapter's items are that
                // list in order.
                Product uiProduct = products.get(position);
                final Intent intent = new Intent(getActivity(), SeafoodDetailActivity.class);
                intent.putExtra("EXTRA", uiProduct);
                startActivity(intent);
            }

        });
        // A fragment the system recreated has no presenter assigned; its activity is the one.
        if (presenter == null) {
            presenter = (LoadingIndicator) getActivity();
        }
        // Progress is shown here and hidden in LoadStockTask.onPostExecute, on success or error.
        presenter.showProgress();
        // This runs each time the view is created, so the data is reloaded whenever the view is
        // rebuilt.
        new LoadStockTask().execute();
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Builds rows from products and pricesByProductId, and handles the stock check box in each
     * row.
     */
    public class StockAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

        public LayoutInflater inflater;
        public ImageLoader imageLoader;

        StockAdapter() {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = new ImageLoader(getActivity().getApplicationContext());
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so a given id can point to a different product once products
            // is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            // Row views are reused; the holder caches the child views so that findViewById runs
            // once per row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.seafood_stock_row, null);
                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(R.id.title);
                holder.priceView = convertView.findViewById(R.id.price);
                holder.stockCheckBox = convertView.findViewById(R.id.stock);
                holder.thumbnailView = convertView.findViewById(R.id.thumbnail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Product product = products.get(position);
            holder.titleView.setText(product.name);
            Price price = pricesByProductId.get(product.id);
            // The listener is removed before setChecked, so setting a reused row's state does not
            // fire onCheckedChanged and open the price dialog.
            holder.stockCheckBox.setOnCheckedChangeListener(null);
            // The tag ties the box to its current product for onCheckedChanged.
            holder.stockCheckBox.setTag(product);
            // A price of 0 counts as out of stock, the same as having no price.
            if (price != null && price.price != 0) {
                holder.priceView.setText(UiUtils.newStringBuilder("Rs. ").append(
                        GeoFormat.formatLargeNumber(price.price)).toString());
                holder.stockCheckBox.setText(getText(R.string.label_stock));
                holder.stockCheckBox.setTextColor(getResources().getColor(R.color.color_de));
                holder.stockCheckBox.setChecked(true);
            } else {
                holder.priceView.setText("");
                holder.stockCheckBox.setText(getText(R.string.no_stock));
                holder.stockCheckBox.setTextColor(getResources().getColor(R.color.red));
                holder.stockCheckBox.setChecked(false);
            }
            holder.stockCheckBox.setOnCheckedChangeListener(this);

            // The first image URL is used; rows without an image clear the thumbnail so a reused
            // view does not keep an old picture.
            if (product.imageUrls.size() > 0) {
                String url = ServerApi.getImageUrl(product.id, product.imageUrls.get(0));
                imageLoader.displayImage(url, holder.thumbnailView);
            } else {
                holder.thumbnailView.setImageBitmap(null);
            }

            return convertView;
        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Product product = (Product) buttonView.getTag();
            Price price = pricesByProductId.get(product.id);
            if (isChecked) {
                if (price == null) {
                    price = new Price();
                    price.productId = product.id;
                    // Added to both the map and the list, because share reads the map and publish
                    // reads the list.
                    pricesByProductId.put(price.productId, price);
                    prices.add(price);

                }
                final AlertDialog.Builder alert = new AlertDialog.Builder(StockFragment.this.getActivity());

                alert.setTitle("Setup your Price");

                EditText input = new EditText(StockFragment.this.getContext());
                input.setHint("Enter Price");
                final InputMethodManager inputMethodManager = (InputMethodManager) StockFragment.this.getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                // Forces the soft keyboard open; the Cancel listener is given the same manager.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

                // The phone input type brings up a phone-style keypad.
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                input.setTextColor(Color.BLACK);
                input.setText("");
                input.requestFocus();
                alert.setView(input);
                final Price selectedPrice = price;
                // Save hands the input field, the keyboard manager and this product's Price to
                // PriceInputDialogListener.
                alert.setPositiveButton("Save", new PriceInputDialogListener(this, input, inputMethodManager, selectedPrice));

                alert.setNegativeButton("Cancel", new SoftInputToggleClickListener(this, inputMethodManager));

                alert.create().show();
            } else if (price != null) {
                price.price = 0;
                // Redraws the rows so that the zeroed price shows as no stock.
                notifyDataSetChanged();
            }
        }

        public class ViewHolder {
            public TextView titleView;
            public TextView priceView;
            public ImageView thumbnailView;
            public CheckBox stockCheckBox;
        }
    }

    public class LoadStockTask extends AsyncTask<Void, Void, Void> {
        /**
         * Nonzero only when a CodedException was caught; onPostExecute hands it to the presenter.
         */
        public int errorCode = 0;
        private ArrayList<Product> loadedProducts;
        private ArrayList<Price> loadedPrices;

        @Override
        protected Void doInBackground(Void... params) {
            try {

                ServerApi api = ServerApi.instance;
                int id = 0;
                // Only the first category whose parentId matches is used.
                for (Category category : api.getCategories(false)) {
                    if (category.parentId == categoryId) {
                        id = category.id;
                        break;
                    }
                }

                // If no category matches, id stays 0, products are not fetched, and the old
                // product list is kept.
                if (id > 0) {
                    // Results are held here and applied to the fields on the UI thread.
                    loadedProducts = ServerApi.instance.getProducts(id);
                }
                // The map is rebuilt from this list in onPostExecute.
                loadedPrices = ServerApi.instance.getPrices();
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            presenter.hideProgress();

            if (errorCode == 0) {
                if (loadedProducts != null) {
                    products = loadedProducts;
                }
                // The map is rebuilt right after prices is replaced, so the list and the map hold
                // the same objects again.
                prices = loadedPrices;
                pricesByProductId.clear();
                for (Price price : prices) {
                    pricesByProductId.put(price.productId, price);
                }
                adapter.notifyDataSetChanged();
            } else {
                presenter.handleHttpError(errorCode);
            }
        }
    }
}
