/*
 * Builds and submits a bid (an offer) for a store chosen on another screen. onCreate binds the
 * form, defaults the unit to grams and, when a Bid arrives as the "EXTRA" extra, fills the form
 * from it. onActivityResult receives a gallery image (request 1), a store choice (request 2) or a
 * camera image (request 3) and updates selectedStore, selectedBitmap and the preview. On submit,
 * onClick validates the sizes, copies the form into bid and runs SubmitOfferTask, which saves
 * through ServerApi off the UI thread and finishes the activity when no error code was recorded.
 */
package com.rennobex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;
import com.rennobex.model.WayTrack;
import com.rennobex.models.Bid;
import com.rennobex.models.Store;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.AddOfferPhotoListener;
import unnamed.CodedException;
import unnamed.DialogHelper;
import unnamed.LoadingIndicator;
import unnamed.ServerApi;

public class AddOfferActivity extends LoadingIndicator implements OnClickListener   {

    /**
     * Null for a new offer until the first valid submit creates one; later submits reuse it, so a
     * retry sends the same object again.
     */
    public Bid bid;
    /**
     * Comes from the store picker's result or from bid.store when editing; submit is refused while
     * it is null.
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
    /**
     * The gallery or camera image scaled to 512 pixels wide and shown in productImageView.
     */
    public Bitmap selectedBitmap;

    /**
     * Option label that onRequestPermissionsResult compares against; the empty default matches
     * neither label, so a grant then does nothing.
     */
    public String pendingPermissionAction = "";

    /**
     * Saves the bid off the UI thread and reports back on it; errorCode staying 0 after
     * doInBackground is what marks success.
     */
    public class SubmitOfferTask extends AsyncTask<Void, Void, Bid> {

        public int errorCode = 0;
        public Bid bid = null;

        public SubmitOfferTask(Bid bid) {
            this.bid = bid;
        }

        @Override
        public Bid doInBackground(Void... voids) {
            try {
                return ServerApi.instance.saveBid(bid);
            } catch (CodedException e) {
                e.printStackTrace();
                // The code is kept for onPostExecute, and null is returned as the result.
                errorCode = e.code;
            }
            return null;
        }

        @Override
        public void onPostExecute(Bid bid) {
            // Ends the progress shown by onClick just before execute, on both the success and the
            // error paths.
            hideProgress();
            // The returned bid is not checked, so only the error code picks the branch.
            if(errorCode == 0) {
                handleOfferSaved(AddOfferActivity.this, bid);
            } else {
                handleHttpError(errorCode);
            }
        }
    }


    /**
     * Ignores the saved bid and just closes the screen.
     */
    public static void handleOfferSaved(AddOfferActivity activity, Bid bid) {
        activity.closeActivity();
    }

    public final void closeActivity() {
        finish();
    }

    /**
     * Shows the pick_photo_options choices; AddOfferPhotoListener receives the tapped item.
     */
    private void launchImagePicker() {
        String[] list = getResources().getStringArray(R.array.pick_photo_options);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(list, new AddOfferPhotoListener(this));
        builder.show();
    }

    private void openCameraFromDevice() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Request code 3; onActivityResult reads the camera's bitmap from the "data" extra.
        startActivityForResult(pictureIntent, 3);
    }

    public final void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1; onActivityResult decodes the picked content URI.
        startActivityForResult(Intent.createChooser(intent, "Select Image"), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (null == data) {
                DialogHelper.showMessage(getString(R.string.label_error), "Unable to load image", this);
                return;
            }

            InputStream inputStream = null;
            try {
                Uri uri = data.getData();
                // Throws FileNotFoundException when the URI cannot be opened, which shows the same
                // error message as a missing intent.
                inputStream = getContentResolver().openInputStream(uri);
                Bitmap image = BitmapFactory.decodeStream(inputStream);
                // decodeStream yields null for data that is not a decodable image.
                if (image == null) {
                    DialogHelper.showMessage(getString(R.string.label_error), "Unable to load image", this);
                    return;
                }
                double h = image.getHeight();
                double w = image.getWidth();
                // Keeps the aspect ratio at a fixed width of 512: a 1024x768 image gives 512 /
                // 1024 * 768 = 384, and fractions are truncated.
                int newHeight = (int)((float)512 / w * h);
                selectedBitmap = Bitmap.createScaledBitmap(image, 512, newHeight, true);
                productImageView.setImageBitmap(selectedBitmap);
            } catch (FileNotFoundException e) {
                DialogHelper.showMessage(getString(R.string.label_error), "Unable to load image", this);
            } finally {
                // Runs on every exit, including the early return for an undecodable image, so the
                // stream is closed.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // eat it
                    }
                }
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (null == data) {
                DialogHelper.showMessage(getString(R.string.label_error), "Unable to load image", this);
                return;
            }
            // The picker returns the chosen Store as the "EXTRA" parcelable; its name and icon
            // take the place of the product photo.
            selectedStore = data.getParcelableExtra("EXTRA");
            productNameView.setText(selectedStore.name);
            productImageView.setImageResource(WayTrack.getIconForKey(selectedStore.shortDesc));

        } else if(requestCode == 3 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            // The camera returns its bitmap under the "data" key, scaled below with the same rule
            // as gallery images.
            Bitmap image = (Bitmap) extras.get("data");
            double h = image.getHeight();
            double w = image.getWidth();
            int newHeight = (int)((float)512 / w * h);
            selectedBitmap = Bitmap.createScaledBitmap(image, 512, newHeight, true);
            productImageView.setImageBitmap(selectedBitmap);
        }

    }

    @Override
    public void onClick(View view) {
        if (view == submitButton) {
            boolean valid = true;
            if (selectedStore == null) {
                valid = false;
                DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_select_product), this);
            } else {
                // Both sizes start at 0, so a blank or non-numeric field counts as missing; if min
                // fails to parse, max is not parsed either.
                int size1 = 0;
                int size2 = 0;
                try {
                    size1 = Integer.parseInt(minSizeInput.getText().toString());
                    size2 = Integer.parseInt(maxSizeInput.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For example, min "10" and max "" fails here, while min 10 with max 5 fails the
                // next check; 5 and 10 passes.
                if(size1 == 0 || size2 == 0) {
                    valid = false;
                    DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_enter_valid_min_max), this);
                } else if(size1 > size2) {
                    valid = false;
                    DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_invalid_data_min_max), this);
                }
            }

            if (valid) {
                // When editing, the Bid from the intent is updated in place rather than replaced.
                if(bid == null) {
                    bid = new Bid();
                }
                bid.storeId = selectedStore.id;
                // The same two inputs hold counts or gram weights depending on the radio; parsing
                // again cannot fail because validation already parsed both.
                if(countRadio.isChecked()) {
                    bid.unit = "count";
                    bid.fishSizeMin = Integer.parseInt(minSizeInput.getText().toString());
                    bid.fishSizeMax = Integer.parseInt(maxSizeInput.getText().toString());
                } else if(gmsRadio.isChecked()) {
                    bid.unit = "gms";
                    bid.fishWeightMin = Integer.parseInt(minSizeInput.getText().toString());
                    bid.fishWeightMax = Integer.parseInt(maxSizeInput.getText().toString());
                }
                try {
                    // A blank or non-numeric quantity leaves bid.quantity as it was; the price
                    // below is handled the same way.
                    bid.quantity = Integer.parseInt(stockQtyInput.getText().toString());
                } catch (Exception e)  {
                    // ignore
                }

                try {
                    bid.amount = Double.parseDouble(priceInput.getText().toString());
                } catch (Exception e)  {
                    // ignore
                }

                showProgress();

                // A fresh task each time, because an AsyncTask instance can only be executed once.
                new SubmitOfferTask(bid).execute();
            }
        } else if(view == productImageView) {
            launchImagePicker();
        } else if(view == storeButton) {
            Intent intent = new Intent(this, BidStoreActivity.class);
            // Request code 2; the result is read in onActivityResult.
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_edit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        productNameView = (TextView) findViewById(R.id.productName);

        priceInput = (EditText) findViewById(R.id.productPrice);
        minSizeInput = (EditText) findViewById(R.id.minSize);
        maxSizeInput = (EditText) findViewById(R.id.maxSize);
        gmsRadio = (RadioButton) findViewById(R.id.gms);
        gmsRadio.setChecked(true);
        countRadio = (RadioButton) findViewById(R.id.count);

        productImageView = (ImageView) findViewById(R.id.productImage);
        productImageView.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        storeButton = (Button) findViewById(R.id.store);

        stockQtyInput = (EditText) findViewById(R.id.stockQty);
        storeButton.setOnClickListener(this);

        Intent intent = getIntent();
        // A Bid passed as "EXTRA" switches the form into edit mode; without it, the form starts
        // empty with grams selected.
        bid = intent.getParcelableExtra("EXTRA");
        if (bid != null) {
            selectedStore = bid.store;

            priceInput.setText("" + bid.amount);
            // Quantity is shown only when positive, so a zero stays blank.
            if(bid.quantity > 0) {
                stockQtyInput.setText("" + bid.quantity);
            }
            if(bid.amount > 0) {
                priceInput.setText("" + bid.amount);
            }
            // The unit decides which min/max pair fills the inputs; any other unit leaves grams
            // checked and both inputs empty.
            if("gms".equals(bid.unit)) {
                gmsRadio.setChecked(true);
                maxSizeInput.setText(""+bid.fishWeightMax);
                minSizeInput.setText(""+bid.fishWeightMin);
            } else if("count".equals(bid.unit)) {
                countRadio.setChecked(true);
                maxSizeInput.setText(""+bid.fishSizeMax);
                minSizeInput.setText(""+bid.fishSizeMin);
            }
            if(selectedStore != null) {
                productImageView.setImageResource(WayTrack.getIconForKey(selectedStore.shortDesc));
                productNameView.setText(selectedStore.name);
            }

        }

        stockQtyInput.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(pendingPermissionAction.equals("Take Photo")) {
                    openCameraFromDevice();
                } else if(pendingPermissionAction.equals("Choose from Library")){
                    openImagePicker();
                }
            }
        }
    }
}
