/*
 * Collects a stock offer from the form and saves it to the server. Picking a fish starts
 * BidStoreActivity with request code 2, and onActivityResult keeps the returned Store in
 * selectedStore and shows its name and icon. On submit, onClick checks the fish and the min/max
 * range, builds a Stock whose unit follows the radio buttons, and hands it to SaveStockTask. That
 * task calls ServerApi off the main thread, then closes the screen on success or reports the error
 * code.
 */
package com.rennobex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;
import com.rennobex.model.WayTrack;
import com.rennobex.models.Stock;
import com.rennobex.models.Store;

import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.DialogHelper;
import unnamed.LoadingIndicator;
import unnamed.ServerApi;

/**
 * An auctioneer puts up a stock of one fish: the fish (picked on the store screen), the price, the
 * quantity and the size or weight range. The fish's price screen lists it from then on.
 */
public class AddFishStockActivity extends LoadingIndicator implements View.OnClickListener {

    /**
     * Null until a fish is picked; submit refuses to save while it is null.
     */
    public Store selectedStore;
    public Button submitButton;
    public Button storeButton;
    public EditText priceInput;
    public EditText stockQtyInput;
    public EditText minSizeInput;
    public EditText maxSizeInput;
    public RadioButton gmsRadio;
    public RadioButton countRadio;
    public ImageView productImageView;
    public TextView productNameView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_edit);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        productNameView = (TextView) findViewById(R.id.productName);
        priceInput = (EditText) findViewById(R.id.productPrice);
        minSizeInput = (EditText) findViewById(R.id.minSize);
        maxSizeInput = (EditText) findViewById(R.id.maxSize);
        gmsRadio = (RadioButton) findViewById(R.id.gms);
        // Weight in grams is the default unit; the two radios decide which pair of Stock fields
        // gets the range.
        gmsRadio.setChecked(true);
        countRadio = (RadioButton) findViewById(R.id.count);
        productImageView = (ImageView) findViewById(R.id.productImage);
        stockQtyInput = (EditText) findViewById(R.id.stockQty);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        storeButton = (Button) findViewById(R.id.store);
        storeButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the answer to the request code 2 started in onClick counts; a cancelled pick or a
        // result without data leaves the earlier choice as it was.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            selectedStore = data.getParcelableExtra("EXTRA");
            productNameView.setText(selectedStore.name);
            productImageView.setImageResource(WayTrack.getIconForKey(selectedStore.shortDesc));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == storeButton) {
            startActivityForResult(new Intent(this, BidStoreActivity.class), 2);
        } else if (view == submitButton) {
            // A bound that fails to parse stays 0, so the check below treats blank or non-numeric
            // text like an entered 0. If min parses and max does not, min keeps its value but max
            // is 0.
            int min = 0;
            int max = 0;
            try {
                min = Integer.parseInt(minSizeInput.getText().toString());
                max = Integer.parseInt(maxSizeInput.getText().toString());
            } catch (NumberFormatException e) {
                // an empty or wrong range is reported below
            }
            // Checks run in this order, so only the first problem is shown: no fish, then a zero
            // bound, then min above max (e.g. 50 and 20).
            if (selectedStore == null) {
                DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_select_product), this);
            } else if (min == 0 || max == 0) {
                DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_enter_valid_min_max), this);
            } else if (min > max) {
                DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_invalid_data_min_max), this);
            } else {
                Stock stock = new Stock();
                stock.fishType = selectedStore.id;
                // With count the range goes into fishSizeMin/Max, otherwise into
                // fishWeightMin/Max; the other pair keeps Stock's defaults.
                if (countRadio.isChecked()) {
                    stock.unit = "count";
                    stock.fishSizeMin = min;
                    stock.fishSizeMax = max;
                } else {
                    stock.unit = "gms";
                    stock.fishWeightMin = min;
                    stock.fishWeightMax = max;
                }
                // Quantity and price are parsed only after the range passes; a blank or
                // non-numeric value stops here, before any progress indicator or request.
                try {
                    stock.quantity = Integer.parseInt(stockQtyInput.getText().toString());
                    stock.amount = Double.parseDouble(priceInput.getText().toString());
                } catch (NumberFormatException e) {
                    DialogHelper.showMessage(getString(R.string.label_error), "Enter a valid price and quantity.", this);
                    return;
                }
                stock.availableDate = DateUtils2.toIsoString(System.currentTimeMillis());
                // The port is the signed-in user's region, or null when ServerApi has no current
                // user.
                stock.port = ServerApi.currentUser == null ? null : ServerApi.currentUser.region;
                // Progress is shown before the task starts and is hidden in onPostExecute on
                // either outcome.
                showProgress();
                new SaveStockTask(stock).execute();
            }
        }
    }

    /**
     * Runs saveStock on a background thread; errorCode is written there and read in onPostExecute
     * on the main thread, where 0 means success.
     */
    public class SaveStockTask extends AsyncTask<Void, Void, Stock> {
        public int errorCode = 0;
        public Stock stock;

        public SaveStockTask(Stock stock) {
            this.stock = stock;
        }

        @Override
        public Stock doInBackground(Void... params) {
            try {
                return ServerApi.instance.saveStock(stock);
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return null;
        }

        @Override
        public void onPostExecute(Stock result) {
            hideProgress();
            // Success is judged by errorCode alone, not by the returned Stock; the screen closes
            // with no result set.
            if (errorCode == 0) {
                finish();
            } else {
                handleHttpError(errorCode);
            }
        }
    }
}
