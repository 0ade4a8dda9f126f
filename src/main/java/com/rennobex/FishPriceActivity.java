/*
 * Shows a list of stock entries for one Store, which is passed in the launching Intent under
 * "EXTRA". The list starts empty because the adapter reports zero rows while its stocks list is
 * null. StockLoadTask fetches the stocks through ServerApi in the background. On success,
 * loadStocks hands the list to the adapter and refreshes it. On failure, the error code goes to
 * handleHttpError.
 */
package com.rennobex;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;
import com.rennobex.models.Stock;
import com.rennobex.models.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.LoadingIndicator;
import unnamed.ServerApi;

public class FishPriceActivity extends LoadingIndicator {

    public Store store;
    public ListView listView;
    /**
     * Shared by all rows and all instances. dateFormat gives day-month-year, and dayFormat gives
     * the full weekday name in the default locale.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    public static SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fish_price);

        Intent intent = getIntent();
        // May be null if the launcher did not put a Store under "EXTRA"; the value is passed
        // unchecked to getStocks.
        store = intent.getParcelableExtra("EXTRA");

        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new StockAdapter());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        showProgress();
        new StockLoadTask().execute();
    }

    /**
     * Rows come from the stocks field, which stays null until loadStocks sets it.
     */
    public class StockAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;
        public List<Stock> stocks;

        public StockAdapter() {
            inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (stocks == null) {
                return 0;
            }

            return stocks.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Stock, so callers of getItem get an index back.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A new row is inflated for every call, and convertView is not reused.
            view = inflater.inflate(R.layout.stock_report_row, null);

            TextView dateTextView = (TextView) view.findViewById(R.id.date);
            TextView dayTextView = (TextView) view.findViewById(R.id.day);
            TextView weightTextView = (TextView) view.findViewById(R.id.price);
            TextView speciesTextView = (TextView) view.findViewById(R.id.place);

            Stock stock = stocks.get(position);
            // The same availableDate feeds both fields, formatted once as a date and once as a
            // weekday.
            dateTextView.setText(DateUtils2.formatIsoWith(stock.availableDate, dateFormat));
            dayTextView.setText(DateUtils2.formatIsoWith(stock.availableDate, dayFormat));

            speciesTextView.setText(stock.port);
            // The view with id price shows the stock's amount, and the view with id place shows
            // its port.
            weightTextView.setText(DateUtils2.formatPrice(stock.amount));
            return view;
        }
    }

    /**
     * On a CodedException the task keeps its code and returns null. onPostExecute, on the main
     * thread, then either loads the list or reports the error.
     */
    public class StockLoadTask extends AsyncTask<Void, Void, ArrayList<Stock>> {
        public int errorCode = 0;
        @Override
        public ArrayList<Stock> doInBackground(Void... args) {
            ArrayList<Stock> stocks = null;
            try {
                stocks = ServerApi.instance.getStocks(store);
            }catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return stocks;
        }

        @Override
        public void onPostExecute(ArrayList<Stock> result) {
            hideProgress();
            // A null list with no exception counts as success, and loadStocks then leaves the list
            // unchanged.
            if (errorCode == 0) {
                loadStocks(result);
            }else {
                handleHttpError(errorCode);
            }
        }
    }

    /**
     * The adapter is read back from the ListView, which relies on onCreate having installed a
     * StockAdapter. notifyDataSetChanged makes the list call getCount and getView again.
     */
    private void loadStocks(ArrayList<Stock> stocks) {
        if (stocks != null) {
            StockAdapter adapter = (StockAdapter) listView.getAdapter();
            adapter.stocks = stocks;
            adapter.notifyDataSetChanged();
        }
    }
}
