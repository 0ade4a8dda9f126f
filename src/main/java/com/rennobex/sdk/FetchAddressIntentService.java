package com.rennobex.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of the location passed in the intent using a Geocoder.
 */
public class FetchAddressIntentService extends IntentService {

    public FetchAddressIntentService() {
        super(FetchAddressIntentService.class.getSimpleName());
    }

    @Override
    public void onHandleIntent(Intent intent) {

        final Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        // The caller must supply a Location under this key, and the ResultReceiver that takes the
        // result under "RECEIVER".
        final Location location = (Location) intent.getParcelableExtra("LOCATION_DATA_EXTRA");
        final ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra("RECEIVER");

        List<Address> addresses = null;

        try {
            // Asks for at most one result. Failures are swallowed, leaving addresses null and
            // taking the empty-result branch.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1); // Only a single address.
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
        }

        if (addresses == null || addresses.size() == 0) {
            final Bundle bundle = new Bundle();
            bundle.putString("RESULT_DATA_KEY", "");
            // No address: the empty result goes with the failure code.
            receiver.send(1, bundle);
        } else {
            Address address = addresses.get(0);
            final ArrayList<String> addressFragments = new ArrayList<>();

            // Fetch the address lines and join them.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            String addression = TextUtils.join(System.getProperty("line.separator"), addressFragments);
            final Bundle bundle = new Bundle();
            bundle.putString("RESULT_DATA_KEY", addression);
            // The address goes with the success code.
            receiver.send(0, bundle);
        }
    }
}
