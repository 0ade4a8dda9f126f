/*
 * Shows a home advertisement built from JSON cached in preferences under HOMEADS, and lets the
 * user call, watch a video or continue into the app. onCreate first draws whatever is cached
 * through populateViews. When online, it then starts LoadAdsTask, which on a background thread
 * copies bundled map tiles, fetches the ad JSON, preloads ad and profile images, replaces the
 * stored advertisements and refreshes stores. The task's onPostExecute writes the fetched JSON
 * back to HOMEADS and calls populateViews again only if the text changed, so the screen is always
 * redrawn from preferences. onClick relies on phoneNumber and productUrl, which populateViews
 * fills.
 */
package com.rennobex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.flurry.android.FlurryAgent;
import com.rennobex.hd.R;
import com.rennobex.models.Store;
import com.rennobex.models.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.config.Configuration;

import unnamed.Advertisement;
import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.ImageLoader;
import unnamed.JsonHelper;
import unnamed.Translations;
import unnamed.ServerApi;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.view.View.GONE;

public class AdvertisementActivity extends BaseActivity implements View.OnClickListener {
    public Button callButton;
    public Button watchButton;
    public Button nextButton;
    /**
     * Null or blank until populateViews finds cached ad JSON; onClick checks it before dialing.
     */
    public String phoneNumber;
    /**
     * Null or blank until populateViews reads product_url; onClick checks it before opening a
     * viewer.
     */
    public String productUrl;
    public TextView titleView;
    public TextView dealersView;
    /**
     * Created in onCreate before populateViews runs, because populateViews and LoadAdsTask both
     * use it.
     */
    public ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.advertisement);

        // Automatic date/time must be on; otherwise the user is sent to the date settings
        boolean isGpsEnabled = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;

        // With automatic time off, no views are populated and no task runs; the activity only
        // opens the date settings.
        if (isGpsEnabled) {

            // Mechanic subscribers skip the ad entirely, and the return stops onCreate before
            // imageLoader or the task is set up.
            if (FishTrackerApplication.isMechanicSubscription()) {
                startActivity(new Intent(this, MechanicActivity.class));
                finish();
                return;
            }

            imageLoader = new ImageLoader(getApplicationContext());

            // Drawing from the cached HOMEADS first shows the previous ad at once, even offline;
            // LoadAdsTask may redraw it later.
            populateViews();
            if (isNetworkAvailable()) {
                (new LoadAdsTask()).execute();
            }

            if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Asks only when the system reports no rationale is needed, as on a first request.
                // The tile copy in LoadAdsTask writes under the osmdroid base path.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, 1);
                }
            }
        }else{
            // Request code 0; on this path populateViews is never called, so the ad screen stays
            // empty.
            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS),0);
        }
    }

    /**
     * Static entry point that LoadAdsTask.onPostExecute uses to redraw this activity after HOMEADS
     * changes.
     */
    public static void refreshAd(AdvertisementActivity context) {
        context.populateViews();
    }

    /**
     * Rebinds the three buttons and their listeners on every call. It then fills the title,
     * prices, images and dealers only if HOMEADS holds non-blank JSON. With no cache it returns
     * after the buttons and leaves phoneNumber and productUrl as they were. Any exception,
     * including malformed JSON, is printed and ends the fill partway.
     */
    public final void populateViews() {
        try {
            callButton = (Button) findViewById(R.id.order);
            callButton.setOnClickListener(this);

            watchButton = (Button) findViewById(R.id.watch);
            watchButton.setOnClickListener(this);
            watchButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.watch_video));

            nextButton = (Button) findViewById(R.id.next);
            nextButton.setOnClickListener(this);
            nextButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_continue));

            String homeAdsStr = prefs.getString("HOMEADS", null);
            JSONObject homeads = null;
            if (homeAdsStr != null && homeAdsStr.trim().length() > 0) {
                homeads = new JSONObject(homeAdsStr);
            }
            if (homeads == null) {
                return;
            }

            titleView = (TextView) findViewById(R.id.title);
            TextView priceView = (TextView) findViewById(R.id.price);
            TextView regularPriceView = (TextView) findViewById(R.id.regularPrice);
            RatingBar ratingBarView = (RatingBar) findViewById(R.id.ratingBar);
            TextView ratingCountView = (TextView) findViewById(R.id.rating_count);

            phoneNumber = JsonHelper.optString(homeads, "phone_num");
            productUrl = JsonHelper.optString(homeads, "product_url");
            // A blank phone number hides the call button; otherwise the number itself becomes the
            // button label.
            if (phoneNumber == null || phoneNumber.trim().length() == 0) {
                callButton.setVisibility(GONE);
            } else {
                callButton.setText(phoneNumber);
            }

            if (productUrl == null || productUrl.trim().length() == 0) {
                watchButton.setVisibility(GONE);
            }

            titleView.setText(JsonHelper.optString(homeads, "title"));

            // The rating views are hidden in every case, whatever the JSON holds.
            ratingCountView.setVisibility(GONE);
            ratingBarView.setVisibility(GONE);

            double salePrice = JsonHelper.optDouble(homeads, "sale_price");
            double regularPrice = JsonHelper.optDouble(homeads, "regular_price");

            // Both prices show only when a positive sale price undercuts the regular one. For
            // example, sale 450 and regular 500 show "Rs. 450.0" and "Rs. 500.0", since
            // concatenating a double adds ".0". Sale 0 or 600 with regular 500 shows only "Rs.
            // 500.0".
            if (salePrice > 0 && salePrice < regularPrice) {
                priceView.setText("Rs. " + salePrice);
                regularPriceView.setText("Rs. " + regularPrice);
            } else {
                regularPriceView.setVisibility(GONE);
                priceView.setText("Rs. " + regularPrice);
            }

            // A regular price of zero or less hides both price views and overrides the branch
            // above. For example, sale 100 with regular 0 fails the first test and ends with no
            // price shown.
            if (regularPrice <= 0) {
                regularPriceView.setVisibility(GONE);
                priceView.setVisibility(GONE);
            }

            // Each image is a fixed 400x300 dp, converted to pixels for the screen density; at
            // density 2.0 that is 800x600 px.
            float imageHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            float imageWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics());
            LinearLayout llImages = (LinearLayout) findViewById(R.id.images);
            // Clearing first keeps a second call through refreshAd from stacking duplicate images.
            llImages.removeAllViews();
            // The images come from the advertisements stored in the database, not from the HOMEADS
            // JSON, and only entries of type "image" get a view.
            for (Advertisement ad : FishTrackerApplication.database.getAdvertisements()) {
                if ("image".equals(ad.type)) {
                    ImageView imgview = new ImageView(AdvertisementActivity.this);
                    imgview.setPadding(5, 3, 3, 3);
                    imgview.setLayoutParams(new LinearLayout.LayoutParams((int) imageWidth, (int) imageHeight));
                    imgview.requestLayout();
                    llImages.addView(imgview);
                    imgview.requestLayout();

                    String url = ServerApi.instance.getAdImageUrl(ad.id);
                    if (url != null && url.trim().length() > 0) {
                        imageLoader.displayImageCached(url, imgview, true);
                    }
                }
            }

            dealersView = (TextView) findViewById(R.id.dealers);
            String dealersStr = JsonHelper.optString(homeads, "dealers");
            // On API 24 and later the LEGACY mode is passed explicitly; older versions use the
            // one-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dealersView.setText(Html.fromHtml(dealersStr, Html.FROM_HTML_MODE_LEGACY));
            } else {
                dealersView.setText(Html.fromHtml(dealersStr));
            }

            TextView dealersLbl = (TextView) findViewById(R.id.dealerLbl);
            dealersLbl.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_contact_us));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by identity against the fields that populateViews assigns.
        if (view == callButton) {
            if (phoneNumber == null || phoneNumber.trim().length() == 0) {
                return;
            }

            FlurryAgent.logEvent("Clicked Advertisement Call Button");
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)));
        } else if (view == watchButton) {
            // The watch button shows before the ad loads, when there is no address yet.
            if (productUrl == null || productUrl.trim().length() == 0) {
                return;
            }
            try {
                // First tries to open the URL in a specific app package. If that app is missing,
                // startActivity throws ActivityNotFoundException and the URL is reopened with no
                // package, so any handler can take it.
                Intent youtubeIntent = new Intent("android.intent.action.VIEW");
                youtubeIntent.setPackage("com.google.android.youtube");
                youtubeIntent.setData(Uri.parse(productUrl));
                startActivity(youtubeIntent);
            } catch (android.content.ActivityNotFoundException e) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(productUrl));
                startActivity(intent);
            }
        } else if (view == nextButton) {
            // With consumer credentials, a missing language goes to LanguageActivity. Otherwise
            // HomeTVActivity opens when hardware is active and HomeActivity when it is not. This
            // screen finishes on every one of these paths.
            if (FishTrackerApplication.hasConsumerCredentials()) {
                String language = prefs.getString("language", null);
                if (language == null || language.trim().length() == 0) {
                    startActivity(new Intent(this, LanguageActivity.class));
                    finish();
                    return;
                }
                Intent homeIntent = new Intent(this, HomeActivity.class);
                startActivity(FishTrackerApplication.isHardwareActive() ? new Intent(this, HomeTVActivity.class) : homeIntent);
                finish();
            } else {
                // Without credentials, RegisterActivity opens in both branches; only when offline
                // does this activity also finish, so online it stays on the back stack.
                if (isNetworkAvailable()) {
                    startActivity(new Intent(this, RegisterActivity.class));
                } else {
                    startActivity(new Intent(this, RegisterActivity.class));
                    finish();
                }
            }
        }
    }

    /**
     * Raw AsyncTask: doInBackground returns the JsonHelper from the ad request, and onPostExecute
     * casts it back.
     */
    public class LoadAdsTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            // Copy the bundled offline map tiles once
            {
                try {
                    String reviewLocalFilePath = Configuration.getInstance().getOsmdroidBasePath().getAbsolutePath();
                    File outFile5 = new File(reviewLocalFilePath, "Rennobex.mbtiles");
                    // The copy is skipped once the file exists. A copy that fails halfway removes
                    // its partial file, so the next run copies again.
                    if (!outFile5.exists()) {
                        InputStream in5 = getAssets().open("Rennobex.mbtiles");
                        OutputStream out5 = new FileOutputStream(outFile5);
                        try {
                            // Copies in 1 KB chunks until read returns -1.
                            byte[] buffer1 = new byte[1024];
                            int read;
                            while ((read = in5.read(buffer1)) != -1) {
                                out5.write(buffer1, 0, read);
                            }
                            out5.flush();
                        } catch (Exception e) {
                            in5.close();
                            out5.close();
                            outFile5.delete();
                            throw e;
                        }
                        in5.close();
                        out5.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sent outside the try, so this result is returned even if a later step throws
            // CodedException or JSONException.
            JsonHelper json = ServerApi.instance.sendRequest("GET", null, "http://www.appserver.example/adview.json");
            try {
                // Every fetched ad's image URL is gathered for preloading together with stored
                // users' profile pictures, and the preload runs before the ad list replaces the
                // stored one.
                ArrayList<Advertisement> imageAds = ServerApi.instance.getAdvertisements();
                ArrayList<String> urlList = new ArrayList<String>();

                for (Advertisement ad : imageAds) {
                    String url = ServerApi.instance.getAdImageUrl(ad.id);
                    urlList.add(url);
                }

                ArrayList<User> users = FishTrackerApplication.database.getUsers();
                for (User user : users) {
                    // Skips null users and users without a profile picture name.
                    if (user != null)
                        if ((user.profilePic != null) && (user.profilePic.length() > 0)) {
                            String userImageUrl = ServerApi.instance.getProfileImageUrl(user.profilePic);
                            if (userImageUrl != null && userImageUrl.trim().length() > 0) {
                                urlList.add(userImageUrl);
                            }
                        }
                }
                imageLoader.preloadImages(urlList);

                FishTrackerApplication.database.replaceAdvertisements(imageAds);

                if (json.intValue == 1001 && json.stringValue != null) {
                    JSONObject jsonData = new JSONObject(json.stringValue);
                    String storeUpdatedDate = JsonHelper.optString(jsonData, "store_date");
                    String lastStoreUpdate = FishTrackerApplication.getStringPref("last_modified_store_date");

                    // Stores are refetched only when store_date differs from the saved value. For
                    // example, saved A and server B fetch and save stores, then store B. If
                    // fetchStores throws, the catch skips saving the date, so the next run tries
                    // again.
                    if (storeUpdatedDate != null && !storeUpdatedDate.equals(lastStoreUpdate)) {
                        ArrayList<Store> stores = ServerApi.instance.fetchStores();
                        FishTrackerApplication.database.saveStores(stores);
                    }

                    FishTrackerApplication.putStringPref("last_modified_store_date", storeUpdatedDate);

                }

            } catch (CodedException e) {
                e.printStackTrace();
            } catch (JSONException e) {

            }
            return json;
        }

        @Override
        public void onPostExecute(Object arg) {
            JsonHelper json = (JsonHelper) arg;
            // Uses the same 1001 test as doInBackground; any other value leaves HOMEADS and the
            // screen untouched.
            if (json.intValue == 1001) {
                // The old value is read before it is overwritten, so the comparison below can tell
                // whether the ad changed. commit writes synchronously.
                String oldAdsStr = prefs.getString("HOMEADS", null);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("HOMEADS", json.stringValue);
                editor.commit();

                try {
                    if (json.stringValue != null) {
                        JSONObject jsonObj = new JSONObject(json.stringValue);
                        String jsonborderupdated = JsonHelper.optString(jsonObj, "last_border_updated");
                        String lastBorcerUpdatedDate = FishTrackerApplication.getStringPref("last_modified_border_date");
                        // border_update is set only when last_border_updated is present and
                        // differs from the saved date; saved X and new Y set the flag. The new
                        // value is stored either way.
                        if (!(jsonborderupdated == null || jsonborderupdated.equals(lastBorcerUpdatedDate))) {
                            FishTrackerApplication.putBooleanPref("border_update", true);
                        }
                        FishTrackerApplication.putStringPref("last_modified_border_date", jsonborderupdated);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                String newAdsStr = json.stringValue;
                // An unchanged response skips the redraw and leaves the screen as onCreate drew
                // it.
                if (oldAdsStr == null || !oldAdsStr.equals(newAdsStr)) {
                    AdvertisementActivity.refreshAd(AdvertisementActivity.this);
                }
            }
        }
    }
}
