/*
 * Lets a seller create or edit a product under a service. It fills the name, price, discount and
 * video fields from an incoming product, shows four image slots plus a thumbnail strip, and
 * collects new photos from the gallery or camera. The bitmaps list and existingImageIndexes
 * together record which positions hold images already on the server and which hold new ones.
 * SaveProductTask saves the product and refreshes its service, then onProductLoaded either
 * finishes or starts UploadImagesTask. That task uploads only the new bitmaps, naming each one
 * with the saved product's imageUrls entry at the same position.
 */
package com.rennobex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;
import com.rennobex.models.Product;
import com.rennobex.models.Service;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.CancelSaveListener;
import unnamed.CodedException;
import unnamed.DialogHelper;
import unnamed.ImageLoaderTask;
import unnamed.JsonHelper;
import unnamed.LoadingIndicator;
import unnamed.PhotoOptionListener;
import unnamed.SaveProductListener;
import unnamed.ServerApi;

public class AddSaleProductActivity extends LoadingIndicator implements View.OnClickListener {

    public Button submitButton;
    public Service service;
    public LinearLayout imageContainer;
    public EditText amountInput;
    public EditText discountInput;
    public EditText videoUrlInput;
    public EditText nameEnglishInput;
    public EditText nameTamilInput;
    public EditText nameMalayalamInput;
    public EditText nameTeluguInput;
    public EditText nameKannadaInput;
    public EditText nameHindiInput;
    public EditText nameMarathiInput;
    public EditText nameGujaratiInput;
    /**
     * Null when creating a new product, in which case onCreate leaves the fields empty and submit
     * requires at least one image; onProductLoaded replaces it with the product returned by the
     * server.
     */
    public Product product;
    public ImageView image1View;
    public ImageView image2View;
    public ImageView image3View;
    public ImageView image4View;
    public Bitmap lastBitmap;
    /**
     * Set only when a gallery or camera photo is accepted in onActivityResult; onProductLoaded
     * reads it to decide between uploading and finishing.
     */
    public boolean hasNewImage = false;

    /**
     * Position i lines up with product.imageUrls index i: server images take the first positions
     * as null placeholders until loaded, and new photos are appended after them.
     */
    public ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Positions in bitmaps whose image is already on the server, so UploadImagesTask skips them.
     */
    public Set<Integer> existingImageIndexes = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_seller_product_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        service = intent.getParcelableExtra("extra1");
        product = intent.getParcelableExtra("EXTRA");

        imageContainer = findViewById(R.id.images);
        amountInput = findViewById(R.id.amount);
        discountInput = findViewById(R.id.discount);
        videoUrlInput = findViewById(R.id.videoURL);
        nameEnglishInput = findViewById(R.id.english);
        nameTamilInput = findViewById(R.id.tamil);
        nameMalayalamInput = findViewById(R.id.malayalam);
        nameTeluguInput = findViewById(R.id.telugu);
        nameKannadaInput = findViewById(R.id.kannada);
        nameHindiInput = findViewById(R.id.hindi);
        nameMarathiInput = findViewById(R.id.marathi);
        nameGujaratiInput = findViewById(R.id.gujarati);
        image1View = findViewById(R.id.add1);
        image2View = findViewById(R.id.add2);
        image3View = findViewById(R.id.add3);
        image4View = findViewById(R.id.add4);

        image1View.setOnClickListener(this);
        image2View.setOnClickListener(this);
        image3View.setOnClickListener(this);
        image4View.setOnClickListener(this);

        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        if (product != null) {
            // Concatenating with an empty string turns the numeric price into text for the
            // EditText.
            amountInput.setText("" + product.price);
            discountInput.setText("" + product.discount);
            nameEnglishInput.setText(product.defaultName);
            nameTamilInput.setText(product.tamilName);
            nameMalayalamInput.setText(product.malayalamName);
            nameTeluguInput.setText(product.teluguName);
            nameKannadaInput.setText(product.kannadaName);
            nameHindiInput.setText(product.hindiName);
            nameMarathiInput.setText(product.marathiName);
            nameGujaratiInput.setText(product.gujaratiName);
            videoUrlInput.setText(product.videoUrl);

            if (product.imageUrls.size() > 0) {

                if (product.imageUrls.size() >= 1) {
                    String url = ServerApi.getImageUrl(product.id, product.imageUrls.get(0));

                    loadImage(image1View, url, true);
                    existingImageIndexes.add(0);
                    // The null placeholder is added right away, before the asynchronous load
                    // finishes, so the later bitmaps.set(0, ...) in loadImage has a position to
                    // write to.
                    bitmaps.add(null);
                }
                if (product.imageUrls.size() >= 2) {
                    String url = ServerApi.getImageUrl(product.id, product.imageUrls.get(1));

                    loadImage(image2View, url, true);
                    existingImageIndexes.add(1);
                    bitmaps.add(null);
                }
                if (product.imageUrls.size() >= 3) {
                    String url = ServerApi.getImageUrl(product.id, product.imageUrls.get(2));

                    loadImage(image3View, url, true);
                    existingImageIndexes.add(2);
                    bitmaps.add(null);
                }
                if (product.imageUrls.size() >= 4) {
                    String url = ServerApi.getImageUrl(product.id, product.imageUrls.get(3));

                    loadImage(image4View, url, true);
                    existingImageIndexes.add(3);
                    bitmaps.add(null);
                }

                // Thumbnails cover every URL, including any beyond the fourth, and pass tagImage
                // false so they never touch bitmaps or the slot tags.
                for (String imageUrl : product.imageUrls) {
                    String url = ServerApi.getImageUrl(product.id, imageUrl);

                    final ImageView imageView = new ImageView(this);
                    imageView.setPadding(5,3,3,3);
                    loadImage(imageView, url, false);

                    imageView.requestLayout();
                    imageContainer.addView(imageView);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            boolean isInputsValid = true;
            // An image is required only for a new product; when editing, an empty bitmaps list
            // still passes. The checks are exclusive, so only the first failure is shown.
            if (bitmaps.size() == 0 && product == null) {
                DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_select_image), this);
                isInputsValid = false;
            } else if (TextUtils.isEmpty(nameEnglishInput.getText())) {
                DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_enter_valid_name), this);
                isInputsValid = false;
            }

            if (isInputsValid) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.label_are_you_sure);
                builder.setTitle(new StringBuilder().append("PLAN: ").append(service.name).toString());
                builder.setCancelable(true);

                builder.setPositiveButton
                        (R.string.label_yes,
                                new SaveProductListener(this));

                builder.setNegativeButton
                        (R.string.label_no,
                                new CancelSaveListener(this));

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        } else if (v == image1View || v == image2View || v == image3View || v == image4View) {
            final ImageView imageView = (ImageView) v;

            String[] itemsList = getResources().getStringArray(R.array.pick_photo_options);

            // A tag is set once the slot shows an image (by loadImage or refreshImages), which
            // switches to the option list that includes delete.
            if (imageView.getTag() != null) {
                itemsList = getResources().getStringArray(R.array.pick_photo_options_delete);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Add Photo!");

            builder.setItems(itemsList, new PhotoOptionListener(this, imageView));
            builder.show();
        }
    }

    public class SaveProductTask extends AsyncTask<Void, Integer, Product> {

        public int errorCode = 0;

        @Override
        public Product doInBackground(Void... voids) {
            Product res = null;
            try {
                // refreshService runs only if saveProduct does not throw; a thrown CodedException
                // leaves res null and its code in errorCode.
                res = ServerApi.instance.saveProduct(product);
                ServerApi.instance.refreshService(service.id);
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return res;
        }

        @Override
        public void onPostExecute(Product res) {
            hideProgress();
            // A null result with errorCode 0 still goes to onProductLoaded, which shows the
            // unable-to-process message.
            if (errorCode == 0) {
                onProductLoaded(AddSaleProductActivity.this, res);
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    /*
    Upload images to servers
    Sequentially go through each selected Bitmap
    Check if the current Bitmap is newly added or it was already existing

    Skip already uploaded images
    */
    public class UploadImagesTask extends AsyncTask<Void, Integer, JsonHelper> {

        public int errorCode = 0;

        @Override
        public JsonHelper doInBackground(Void... voids) {
            JsonHelper jsonHelper = null;
            int index = 0;
            // The index advances on both the skip and upload paths, so it always equals the
            // current position in bitmaps.
            for (Bitmap bitmap : bitmaps) {
                if (existingImageIndexes.contains(index)) {
                    index++;
                    continue;
                }
                // The filename is taken from the saved product at the same position, so its
                // imageUrls must have an entry for every bitmap position that is uploaded.
                String filename = product.imageUrls.get(index++);
                jsonHelper = ServerApi.instance.uploadImage(bitmap, filename,
                        String.format("http://api.shop.example:3001/api/Containers/%d/upload", Integer.valueOf(product.id)));
                // Any value other than 1001 stops the loop, leaving the remaining bitmaps unsent,
                // and that response is returned.
                if (jsonHelper.intValue != 1001) {
                    // sending file failed
                    break;
                }
            }
            return jsonHelper;
        }

        @Override
        public void onPostExecute(JsonHelper jsonHelper) {

            hideProgress();
            // Null is returned only when no bitmap was uploaded, i.e. every position was an
            // existing image.
            if (jsonHelper == null) {
                handleHttpError(errorCode);
            } else {
                if (jsonHelper.intValue == 1001) {
                    finish();
                } else {
                    handleHttpError(errorCode);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the gallery chooser started by startImagePicker.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            if (data == null) {
                //Display an error
                DialogHelper.showMessage(getString(R.string.label_error), "Unable to load image", this);
                return;
            }

            Uri selectedImage = data.getData();
            InputStream imageStream = null;
            try {
                imageStream = getContentResolver().openInputStream(selectedImage);
                Bitmap originalImage = BitmapFactory.decodeStream(imageStream);
                // decodeStream returns null when the content is not a decodable image.
                if (originalImage == null) {
                    DialogHelper.showMessage(getString(R.string.label_error), "Unable to load image", this);
                    return;
                }

                double height = originalImage.getHeight();
                double width = originalImage.getWidth();
                int IMG_WIDTH = 256;

                int newWidth = IMG_WIDTH;
                // Width is fixed at 256 and height keeps the aspect ratio, computed in double
                // because width is a double: a 1024x768 image gives 256 / 1024 * 768 = 192.
                int newHeight = (int) (IMG_WIDTH / width * height);
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(
                        originalImage, newWidth, newHeight, true);

                lastBitmap = resizedBitmap;
                hasNewImage = true;

                // Appending keeps new photos after the existing-image placeholders, so their
                // positions are never in existingImageIndexes.
                bitmaps.add(resizedBitmap);
                refreshImages();
            } catch (FileNotFoundException e) {
                //Display an error
                DialogHelper.showMessage(getString(R.string.label_error), "Unable to load image", this);
            } finally {
                // Closing happens in finally so the stream is released on the success,
                // decode-failure and not-found paths alike.
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                        // Ignore this error
                    }
                }
            }

        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // Request code 3 returns the picture as a Bitmap in the "data" extra rather than as a
            // Uri.
            Bundle extras = data.getExtras();
            Bitmap originalImage = (Bitmap) extras.get("data");

            double height = originalImage.getHeight();
            double width = originalImage.getWidth();
            int IMG_WIDTH = 256;

            int newWidth = IMG_WIDTH;
            int newHeight = (int) (IMG_WIDTH / width * height);
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(
                    originalImage, newWidth, newHeight, true);

            lastBitmap = resizedBitmap;
            hasNewImage = true;

            bitmaps.add(resizedBitmap);
            refreshImages();
        }
    }

    /**
     * Static so nested tasks can hand back the saved product; it stores the result before
     * UploadImagesTask runs because that task reads the new product's id and imageUrls.
     */
    public static void onProductLoaded(AddSaleProductActivity activity, Product res) {
        if (res != null) {
            activity.product = res;
            if (activity.hasNewImage) {
                activity.showProgress();
                activity.new UploadImagesTask().execute();
            } else {
                activity.finish();
            }
        } else {
            DialogHelper.showMessage(activity.getString(R.string.label_error),
                    activity.getString(R.string.unable_to_process), activity);
        }
    }

    public final void hideKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View focused = getCurrentFocus();
        if (focused != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public static void openGallery(AddSaleProductActivity activity) {
        activity.startImagePicker();
    }

    public final void startImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Code 1 routes the picked image to the gallery branch of onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select Image"), 1);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only request code 123 is handled: a grant opens the picker, while a denial or empty
        // result does nothing.
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startImagePicker();
            }
        }
    }

    /**
     * Loads a server image into imageView off the main thread. When tagImage is true, the bitmap
     * is also tagged on the view and stored in bitmaps at its slot position, so it counts as an existing image.
     */
    public final void loadImage(final ImageView imageView, String url, final boolean tagImage) {
        try {
            ImageLoaderTask loaderTask = new ImageLoaderTask(imageView, new ImageLoaderTask.LoadListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                    if (tagImage) {
                        imageView.setTag(bitmap);
                        // Only the four slot images that came from the server are stored in
                        // bitmaps, at the slot position reserved for them, matching imageUrls.
                        int slot = imageView == image1View ? 0 : imageView == image2View ? 1
                                : imageView == image3View ? 2 : 3;
                        bitmaps.set(slot, bitmap);
                    }
                }
            });
            loaderTask.execute(url);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the thumbnail strip from bitmaps and refills the four slot views in order; for
     * example with five entries, five thumbnails are shown, the first four also fill slots 1 to 4,
     * and the fifth appears only in the strip.
     */
    public final void refreshImages() {
        // Remove all from container
        imageContainer.removeAllViews();

        // Add all
        int index = 1;
        for (Bitmap bitmap : bitmaps) {
            final ImageView imageView = new ImageView(this);
            imageView.setPadding(5,3,3,3);
            imageView.setImageBitmap(bitmap);
            imageView.requestLayout();
            imageContainer.addView(imageView);
            imageView.requestLayout();

            // A server image that has not finished loading is still null here, so its slot is
            // cleared and untagged until loadImage sets it.
            if (index == 1) {
                image1View.setImageBitmap(bitmap);
                image1View.setTag(bitmap);
            } else if (index == 2) {
                image2View.setImageBitmap(bitmap);
                image2View.setTag(bitmap);
            } else if (index == 3) {
                image3View.setImageBitmap(bitmap);
                image3View.setTag(bitmap);
            } else if (index == 4) {
                image4View.setImageBitmap(bitmap);
                image4View.setTag(bitmap);
            }
            index++;
        }
    }

}
