/*
 * Builds a trip report with one row per WayTrack lookup key, each a Product whose id is that key,
 * titled by the local Store whose shortDesc matches, in the language picked from a spinner.
 * Tapping a row opens a quantity dialog whose OK button is handled by ProductQuantityListener. The
 * submit button asks for confirmation through ConfirmReportListener and CancelReportListener.
 * SubmitReportTask, when run, sends the products as trip JSON, clears local expedition and
 * ShortMessage data, and then either finishes the activity or shows the error code.
 */
package com.rennobex;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;
import com.rennobex.model.WayTrack;
import com.rennobex.models.Product;
import com.rennobex.models.Store;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.CancelReportListener;
import unnamed.CodedException;
import unnamed.ConfirmReportListener;
import unnamed.Expedition;
import unnamed.ImageLoader;
import unnamed.LoadingIndicator;
import unnamed.PositionRecord;
import unnamed.ProductQuantityListener;
import unnamed.RemarksEncoder;
import unnamed.ServerApi;
import unnamed.TrackOverlays;
import unnamed.Translations;
import unnamed.UiUtils;

/**
 * Only the submit button is registered with this click listener.
 */
public class CatchReportActivity extends LoadingIndicator implements
        View.OnClickListener {

    public Button submitButton;
    public TextView totalView;
    public ListView fishList;

    /**
     * Local stores keyed by shortDesc; a product finds its store by its id written as a decimal
     * string, and a later store with the same shortDesc replaces an earlier one.
     */
    public HashMap<String, Store> storesByCode = new HashMap<String, Store>();
    public ProductAdapter productAdapter;
    /**
     * Language name such as "tamil" passed to Store.getNameForLanguage; set from the saved
     * preference, the app language or the spinner.
     */
    public String languageCode = "";
    public int languageIndex;
    public Spinner languageSpinner;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.catch_report_layout);
        Toolbar myChildToolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(myChildToolbar);

        this.fishList = (ListView) this.findViewById(R.id.fishes);
        this.fishList.setItemsCanFocus(true);

        this.productAdapter = new ProductAdapter();
        ArrayList<Product> products = new ArrayList<Product>();
        // Each lookup key must be an integer string, or parseInt throws and onCreate fails.
        for (String key : WayTrack.lookupKeys) {
            Product product = new Product();
            product.id = Integer.parseInt(key);
            products.add(product);
        }
        this.productAdapter.products = products;
        this.fishList.setAdapter(productAdapter);

        this.languageSpinner = (Spinner) this.findViewById(R.id.selectedLanguage);
        this.languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner positions 1 to 8 map to language names; position 0 or any other leaves
                // language null.
                String language = null;

                switch (i) {
                    case 8:
                        language = "english";
                        break;

                    case 1:
                        language = "tamil";
                        break;

                    case 2:
                        language = "malayalam";
                        break;

                    case 3:
                        language = "telugu";
                        break;

                    case 4:
                        language = "kannada";
                        break;

                    case 5:
                        language = "hindi";
                        break;

                    case 6:
                        language = "marathi";
                        break;

                    case 7:
                        language = "gujarati";
                        break;

                }
                // The choice is saved as a preference even when null, but languageCode only
                // changes for a named language; the redraw refetches every title in it.
                FishTrackerApplication.putStringPref("fish_language", language);
                if (language != null) {
                    languageCode = language;
                }
                productAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Saved choice first; a blank or missing one falls back to the app language, and the
        // matching spinner position is then selected.
        this.languageCode = FishTrackerApplication.getStringPref("fish_language");
        if (this.languageCode == null || this.languageCode.trim().length() == 0) {
            this.languageCode = FishTrackerApplication.getLanguage();
        }
        if ("english".equals(this.languageCode)) {
            languageSpinner.setSelection(8);
        } else if ("tamil".equals(this.languageCode)) {
            languageSpinner.setSelection(1);
        } else if ("malayalam".equals(this.languageCode)) {
            languageSpinner.setSelection(2);
        } else if ("telugu".equals(this.languageCode)) {
            languageSpinner.setSelection(3);
        } else if ("kannada".equals(this.languageCode)) {
            languageSpinner.setSelection(4);
        } else if ("hindi".equals(this.languageCode)) {
            languageSpinner.setSelection(5);
        } else if ("marathi".equals(this.languageCode)) {
            languageSpinner.setSelection(6);
        } else if ("gujarati".equals(this.languageCode)) {
            languageSpinner.setSelection(7);
        }

        // Built once here, so stores saved later while this screen is open are not shown.
        ArrayList<Store> stores = FishTrackerApplication.database
                .getStores();
        for (Store store : stores) {
            storesByCode.put(store.shortDesc, store);
        }

        this.submitButton = (Button) this.findViewById(R.id.submit);
        this.submitButton.setOnClickListener(this);
        this.submitButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_stop));
        this.totalView = (TextView) this.findViewById(R.id.total);
        // Initial total until quantities change it.
        this.totalView.setText("0 boxes");
        TextView totalLbl = (TextView) this.findViewById(R.id.totalLbl);
        totalLbl.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_total));


        ImageLoader loader = new ImageLoader(this.getApplicationContext());

        final ImageView signImage = (ImageView) this.findViewById(R.id.sign);
        // Signature image name is the consumer key plus "_sign.jpg", appended to the download path
        // and shown in the sign view.
        final String key = FishTrackerApplication.getConsumerKey() + "_sign.jpg";
        StringBuilder builder = new StringBuilder();
        final String url = UiUtils.appendTwo(builder,
                "http://files.example:3001/api/Containers/profiles/download/", key);
        if (url != null && url.trim().length() > 0) {
            loader.displayImage(url, signImage);
        }

        this.fishList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                    final long id) {
                // Uses the products list directly, since getItem returns only the position.
                final Product item = CatchReportActivity.this.productAdapter.products.get(position);

                AlertDialog.Builder alert = new AlertDialog.Builder(CatchReportActivity.this);

                final EditText input = new EditText(CatchReportActivity.this.getApplicationContext());
                input.setHint(Translations.getInstance().translateToCurrentLanguage(R.string.label_qty_fish));
                input.setHintTextColor(Color.BLACK);

                // Open the soft keyboard for the quantity input
                final InputMethodManager imm = (InputMethodManager) CatchReportActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is forced open now; imm is handed to the OK listener together with
                // the input and product.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                input.setInputType(InputType.TYPE_CLASS_PHONE);
                input.setTextColor(Color.BLACK);
                alert.setView(input);

                alert.setPositiveButton("OK", new ProductQuantityListener(CatchReportActivity.this, input, item, imm));

                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
    }


    /**
     * Rows are inflated anew on every call and convertView is ignored, so no state is kept in row
     * views.
     */
    public class ProductAdapter extends BaseAdapter {

        public LayoutInflater inflater = null;
        public ArrayList<Product> products;

        public ProductAdapter() {
            this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return this.products == null ? 0 : this.products.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than a Product.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            View view = this.inflater.inflate(R.layout.item_fish_catch_report,
                    null);

            ImageView thumb = (ImageView) view.findViewById(R.id.name);
            TextView quantity = (TextView) view.findViewById(R.id.quantity);
            TextView title = (TextView) view.findViewById(R.id.title);

            Product p = this.products.get(i);

            thumb.setImageResource(WayTrack.getIconForKey(UiUtils.newStringBuilder("").append(p.id).toString()));
            // A missing store leaves the title blank.
            Store store = CatchReportActivity.this.storesByCode.get(UiUtils.newStringBuilder("").append(p.id).toString());
            if (store != null) {
                // Decoding failures are only printed and leave the title as inflated.
                try {
                    title.setText(RemarksEncoder.decode(store.getNameForLanguage(languageCode)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                title.setText("");
            }
            // Quantity text is built from the product's reserved value with the " boxes" suffix.
            UiUtils.appendAndSetView(UiUtils.newStringBuilder(""), p.reserved, " boxes", quantity);

            return view;
        }
    }

    public final void finishActivity() {
        this.finish();
    }

    /**
     * The report result is not used; success just closes the screen.
     */
    public static void finishAfterReport(final CatchReportActivity catchReportActivity, Expedition result) {
        catchReportActivity.finishActivity();
    }

    /**
     * errorCode is 0 on success or the CodedException code, read in onPostExecute.
     */
    public class SubmitReportTask extends AsyncTask<Integer, Integer, Expedition> {

        public int errorCode;

        @Override
        public Expedition doInBackground(final Integer... arg0) {
            Expedition result = null;
            try {
                int action = 0;
                // The optional first argument selects the action passed to buildTripJson; without
                // one it is 0.
                if (arg0.length > 0) {
                    action = arg0[0];
                }
                Expedition expedition = FishTrackerApplication.database.getLatestExpedition();
                // With no stored expedition the report goes out with id 0.
                int expeditionId = 0;
                if (expedition != null) {
                    expeditionId = expedition.id;
                }
                JSONObject json = TrackOverlays.instance.buildTripJson(false, action, CatchReportActivity.this.productAdapter.products);

                Expedition response = ServerApi.instance.submitReport(expeditionId, json);
                // A positive id marks acceptance: local expedition rows are deleted,
                // last_expedition_id is reset to 0, and the newest recorded point's id, narrowed
                // to int, becomes last_recorded_point.
                if (response.id > 0) {
                    FishTrackerApplication.database.database.execSQL("delete from expedition");
                    FishTrackerApplication.putIntPref("last_expedition_id", 0);
                    PositionRecord point = FishTrackerApplication.database.getLatestRecordPoint();
                    if (point != null) {
                        FishTrackerApplication.putIntPref("last_recorded_point", (int) point.id);
                    }
                }
                // ShortMessage rows are cleared after every response that does not throw, whatever
                // its id.
                FishTrackerApplication.database.database.delete("ShortMessage", null, null);
                result = response;
            } catch (CodedException e) {
                e.printStackTrace();
                this.errorCode = e.code;
            }

            return result;
        }

        @Override
        public void onProgressUpdate(final Integer... values) {

        }

        @Override
        public void onPostExecute(final Expedition result) {
            CatchReportActivity.this.hideLoading();
            // The loading indicator is hidden in both cases.
            if (errorCode == 0) {
                CatchReportActivity.finishAfterReport(CatchReportActivity.this, result);
            } else {
                CatchReportActivity.this.showError(errorCode);
            }
        }

    }


    @Override
    public void onClick(final View v) {
        // Other views are ignored; the submission itself runs only through ConfirmReportListener.
        if (v == this.submitButton) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(Translations.getInstance().translateToCurrentLanguage(R.string.label_port_coming));
            alertDialog.setPositiveButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_yes),
                    new ConfirmReportListener(this));
            alertDialog.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_no),
                    new CancelReportListener(this));
            alertDialog.create().show();
        }
    }

}
