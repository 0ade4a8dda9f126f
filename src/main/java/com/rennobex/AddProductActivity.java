/*
 * Creates or edits a product: price, discount, video URL, names in eight languages and photos
 * shown in four slots plus a strip. onCreate fills the form from a Product passed as "EXTRA",
 * reserving a null entry in selectedBitmaps and an index in existingImageIndices for each of the
 * first four server images, which loadImage later fills. Picked images are scaled and appended.
 * Submit validates, gives each new image a generated file name in product.imageUrls, and saves
 * through SubmitProductTask; handleProductSaved then uploads the new images with UploadImagesTask
 * when images changed, or finishes. selectedBitmaps and product.imageUrls are matched by index
 * throughout.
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
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;
import com.rennobex.models.Product;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import unnamed.CodedException;
import unnamed.DialogHelper;
import unnamed.ImageLoaderTask;
import unnamed.JsonHelper;
import unnamed.LoadingIndicator;
import unnamed.ProductImageDialogListener;
import unnamed.ServerApi;

public class AddProductActivity extends LoadingIndicator implements OnClickListener {

    public Product product;
    public EditText amountInput;
    public EditText discountInput;
    public EditText videoUrlInput;
    public EditText englishNameInput;
    public EditText tamilNameInput;
    public EditText malayalamNameInput;
    public EditText teluguNameInput;
    public EditText kannadaNameInput;
    public EditText hindiNameInput;
    public EditText marathiNameInput;
    public EditText gujaratiNameInput;
    /**
     * Set once any image is picked; it decides whether submit names new files and whether the save
     * is followed by an upload.
     */
    public boolean imagesChanged = false;

    public Bitmap latestBitmap;
    public Button submitButton;

    public ImageView photoView1;
    public ImageView photoView2;
    public ImageView photoView3;
    public ImageView photoView4;

    public LinearLayout imagesLayout;
    /**
     * One entry per image, in the same order as product.imageUrls; entries for existing images
     * stay null until their download completes.
     */
    public ArrayList<Bitmap> selectedBitmaps = new ArrayList<>();
    /**
     * Positions in selectedBitmaps that already exist on the server, so they are neither renamed
     * nor uploaded.
     */
    public Set<Integer> existingImageIndices = new HashSet<>();
    /**
     * Read from the "extra1" extra (0 when absent) and used as companyId only when a new Product
     * is created.
     */
    public int categoryId;

    /**
     * Saves the product off the UI thread; errorCode staying 0 means success, and the result goes
     * to handleProductSaved.
     */
    public class SubmitProductTask extends AsyncTask<Void, Void, Product> {

        public int errorCode = 0;
        @Override
        public Product doInBackground(Void... voids) {
            try {
                return ServerApi.instance.saveProduct(product);
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return null;
        }

        @Override
        public void onPostExecute(Product product) {
            hideProgress();
            if(errorCode == 0) {
                handleProductSaved(AddProductActivity.this, product);
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    /**
     * Uploads each new bitmap under the file name at the same index in product.imageUrls, using
     * the product id in the upload URL.
     */
    public class UploadImagesTask extends AsyncTask<Void, Void, JsonHelper> {

        public int errorCode = 0;
        @Override
        public JsonHelper doInBackground(Void... voids) {
            int count = 0;
            JsonHelper result = null;
            for (Bitmap bitmap: selectedBitmaps) {
                // images that already exist on the server are not uploaded again
                if(!existingImageIndices.contains(count)) {
                    String fileName = product.imageUrls.get(count);
                    String apiUrl = String.format("http://www.store.example:3001/api/Containers/%d/upload", product.id);
                    result = ServerApi.instance.uploadImage(bitmap, fileName, apiUrl);
                    // Any value other than 1001 stops the loop, leaving that failing result to be
                    // returned.
                    if(result.intValue != 1001) {
                        break;
                    }
                }
                count++;
            }

            // Null when every bitmap was already on the server, since no upload ran.
            return result;
        }

        @Override
        public void onPostExecute(JsonHelper result) {
            hideProgress();
            // errorCode is never set in this task, so both error branches pass 0.
            if (result == null) {
                handleHttpError(errorCode);
            } else if (result.intValue == 1001) {
                finish();
            } else {
                handleHttpError(errorCode);
            }
        }
    }

    public static void startImagePicker(AddProductActivity activity) {
        activity.openImagePicker();
    }

    /**
     * The product returned by the server replaces the local one, so the upload uses its id and its
     * imageUrls; a null result shows a generic error instead.
     */
    public static void handleProductSaved(AddProductActivity activity, Product product) {
        if (product != null) {
            activity.product = product;
            if(activity.imagesChanged) {
                activity.showProgress();
                activity.new UploadImagesTask().execute();
            } else {
                activity.finish();
            }
        } else {
            DialogHelper.showMessage(activity.getString(R.string.label_error), activity.getString(R.string.unable_to_process), activity);
        }
    }

    /**
     * Submitting needs a picked image or an existing product, as onClick checks.
     */
    public final void updateSubmitButton() {
        // Expected to reflect the current images and product whenever either changes.
        submitButton.setEnabled(selectedBitmaps.size() > 0 || product != null);
    }

    public final void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Image"), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is a gallery pick; request 3 below is a camera capture; each appends one image
        // scaled to 256 pixels wide.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (null == data) {
                DialogHelper.showMessage(getString(R.string.label_error), "Unable to load image", this);
                return;
            }

            InputStream inputStream = null;
            try {
                Uri uri = data.getData();
                inputStream = getContentResolver().openInputStream(uri);
                Bitmap image = BitmapFactory.decodeStream(inputStream);
                if (image == null) {
                    DialogHelper.showMessage(getString(R.string.label_error), "Unable to load image", this);
                    return;
                }
                double h = image.getHeight();
                double w = image.getWidth();
                // Width is fixed at 256 with the aspect ratio kept: 1000x750 gives 256 / 1000 *
                // 750 = 192.
                int newHeight = (int)((float)256 / w * h);
                latestBitmap = Bitmap.createScaledBitmap(image, 256, newHeight, true);
                imagesChanged = true;
                // Appended after any reserved slots for existing images, so its index lines up
                // with the file name submit adds at the end of imageUrls.
                selectedBitmaps.add(latestBitmap);

                refreshPhotoViews();
            } catch (FileNotFoundException e) {
                DialogHelper.showMessage(getString(R.string.label_error), "Unable to load image", this);
            } finally {
                // Runs on every exit, including the early return for an undecodable image.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // eat it
                    }
                }
            }
        } else if(requestCode == 3 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            // The camera returns its bitmap under the "data" extra.
            Bitmap image = (Bitmap) extras.get("data");
            double h = image.getHeight();
            double w = image.getWidth();
            int newHeight = (int)((float)256 / w * h);
            latestBitmap = Bitmap.createScaledBitmap(image, 256, newHeight, true);
            imagesChanged = true;
            selectedBitmaps.add(latestBitmap);
            refreshPhotoViews();
        }
    }

    @Override
    public void onClick(View view) {
        boolean valid = true;
        if (view == submitButton) {
            // Matches updateSubmitButton: a new product needs at least one picked image.
            if (selectedBitmaps.size() == 0 && product == null) {
                valid = false;
                DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_select_image), this);
            }

            if (valid) {
                try {
                    // Only checks the price here; it is parsed again into product.price once every
                    // check has passed.
                    Double.parseDouble(amountInput.getText().toString());
                } catch (NumberFormatException e) {
                    valid = false;
                    DialogHelper.showMessage(getString(R.string.label_error), "Invalid price", this);
                }
            }

            if (valid) {
                // hideProgress is called in SubmitProductTask.onPostExecute.
                showProgress();

                if (product == null) {
                    product = new Product();
                    product.companyId = categoryId;
                }

                if(imagesChanged) {
                    Random rand = new Random();
                    int count = 0;
                    for (Bitmap bitmap: selectedBitmaps) {
                        int index = count++;
                        // Names only positions past the end of imageUrls: editing a product with 2
                        // images and picking 1 gives index 2 >= 2, so one name is added, and a
                        // repeat submit adds none.
                        if(!existingImageIndices.contains(index) && index >= product.imageUrls.size()) {
                            // The name combines the consumer id, the nano time and a random number
                            // from 0 to 9999, with a .jpg suffix.
                            String fileName = com.rennobex.FishTrackerApplication.getConsumerId() + "_" + System.nanoTime() + "_" + rand.nextInt(10000) + ".jpg";
                            product.imageUrls.add(fileName);
                        }
                    }

                }

                product.defaultName = englishNameInput.getText().toString();
                product.tamilName = tamilNameInput.getText().toString();
                product.malayalamName = malayalamNameInput.getText().toString();
                product.teluguName = teluguNameInput.getText().toString();
                product.kannadaName = kannadaNameInput.getText().toString();
                product.hindiName = hindiNameInput.getText().toString();
                product.marathiName = marathiNameInput.getText().toString();
                product.gujaratiName = gujaratiNameInput.getText().toString();
                product.price = Double.parseDouble(amountInput.getText().toString());
                // An empty discount leaves product.discount as it was.
                if(!TextUtils.isEmpty(discountInput.getText())) {
                    product.discount = Integer.parseInt(discountInput.getText().toString());
                }
                product.videoUrl = videoUrlInput.getText().toString();
                // Every save from this screen marks the product active.
                product.status = "active";


                new SubmitProductTask().execute();
            }
        } else if(view == photoView1 || view == photoView2 || photoView3 == view || view == photoView4) {
            final ImageView iv = (ImageView) view;
            String[] list = getResources().getStringArray(R.array.pick_photo_options);
            // A tag means the slot already holds an image, so the option list that includes delete
            // is shown instead.
            if(iv.getTag() != null) {
                list = getResources().getStringArray(R.array.pick_photo_options_delete);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Add Photo!");
            // ProductImageDialogListener receives the chosen option together with the tapped slot.
            builder.setItems(list, new ProductImageDialogListener(this, iv));
            builder.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_product_edit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // A Product passed as "EXTRA" switches the screen into edit mode; without it, the form
        // starts empty.
        product = intent.getParcelableExtra("EXTRA");
        categoryId = intent.getIntExtra("extra1", 0);
        imagesLayout = findViewById(R.id.images);
        amountInput = (EditText) findViewById(R.id.amount);
        discountInput = (EditText) findViewById(R.id.discount);
        videoUrlInput = (EditText) findViewById(R.id.videoURL);
        englishNameInput = (EditText) findViewById(R.id.english);
        tamilNameInput = (EditText) findViewById(R.id.tamil);
        malayalamNameInput = (EditText) findViewById(R.id.malayalam);
        teluguNameInput = (EditText) findViewById(R.id.telugu);
        kannadaNameInput = (EditText) findViewById(R.id.kannada);
        hindiNameInput = (EditText) findViewById(R.id.hindi);
        marathiNameInput = (EditText) findViewById(R.id.marathi);
        gujaratiNameInput = (EditText) findViewById(R.id.gujarati);
        photoView1 = (ImageView) findViewById(R.id.add1);
        photoView2 = (ImageView) findViewById(R.id.add2);
        photoView3 = (ImageView) findViewById(R.id.add3);
        photoView4 = (ImageView) findViewById(R.id.add4);
        photoView1.setOnClickListener(this);
        photoView2.setOnClickListener(this);
        photoView3.setOnClickListener(this);
        photoView4.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        if(this.product != null) {
            amountInput.setText("" + product.price);
            discountInput.setText("" + product.discount);

            englishNameInput.setText(product.defaultName);
            tamilNameInput.setText(product.tamilName);
            malayalamNameInput.setText(product.malayalamName);
            teluguNameInput.setText(product.teluguName);
            kannadaNameInput.setText(product.kannadaName);
            hindiNameInput.setText(product.hindiName);
            marathiNameInput.setText(product.marathiName);
            gujaratiNameInput.setText(product.gujaratiName);

            videoUrlInput.setText(product.videoUrl);

            // Only the first four server images get a slot view; each reserves a null entry in
            // selectedBitmaps, which loadImage fills after the download.
            if(product.imageUrls.size() > 0) {
                String url = null;
                if(product.imageUrls.size() >= 1) {
                    url = ServerApi.getImageUrl(product.id, product.imageUrls.get(0));
                    loadImage(photoView1, url, true);
                    existingImageIndices.add(0);
                    selectedBitmaps.add(null);
                }

                if(product.imageUrls.size() >= 2) {
                    url = ServerApi.getImageUrl(product.id, product.imageUrls.get(1));
                    loadImage(photoView2, url, true);
                    existingImageIndices.add(1);
                    selectedBitmaps.add(null);
                }

                if(product.imageUrls.size() >= 3) {
                    url = ServerApi.getImageUrl(product.id, product.imageUrls.get(2));
                    loadImage(photoView3, url, true);
                    existingImageIndices.add(2);
                    selectedBitmaps.add(null);
                }

                if(product.imageUrls.size() >= 4){
                    url = ServerApi.getImageUrl(product.id, product.imageUrls.get(3));
                    loadImage(photoView4, url, true);
                    existingImageIndices.add(3);
                    selectedBitmaps.add(null);
                }

                // Every server image, including any past the fourth, is added to the strip, which
                // only displays it.
                for(String imgUrl : product.imageUrls){
                    url = ServerApi.getImageUrl(product.id, imgUrl);
                    ImageView iv = new ImageView(this);
                    iv.setPadding(5,3,3,3);
                    loadImage(iv, url, false);
                    iv.requestLayout();
                    imagesLayout.addView(iv);
                }
            }
        }
    }

    /**
     * When source is true, the view is one of the four slots: the loaded bitmap becomes its tag
     * and replaces the reserved null entry at that slot's index.
     */
    public final void loadImage(final ImageView imageView, String url, final boolean source) {
        try {
            ImageLoaderTask task = new ImageLoaderTask(imageView, new ImageLoaderTask.LoadListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                    if(source) {
                        imageView.setTag(bitmap);
                        // stored at the slot reserved for it, in step with imageUrls
                        int slot = imageView == photoView1 ? 0 : imageView == photoView2 ? 1 : imageView == photoView3 ? 2 : 3;
                        selectedBitmaps.set(slot, bitmap);
                    }
                }
            });
            // Any exception from creating or starting the task is ignored, so that view stays
            // without an image.
            task.execute(url);
        } catch (Exception e) {
            // eat it
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 123 is handled; a grant opens the gallery picker.
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            }
        }
    }

    /**
     * Rebuilds the strip from selectedBitmaps and refreshes the first four slots; a null entry (an
     * existing image not yet loaded) clears that slot's image and tag.
     */
    public final void refreshPhotoViews() {
        imagesLayout.removeAllViews();
        // Counts from 1, so entries past the fourth appear only in the strip.
        int last = 1;
        for (Bitmap bitmap : selectedBitmaps) {
            ImageView iv = new ImageView(this);
            iv.setPadding(5,3,3,3);
            iv.setImageBitmap(bitmap);
            iv.requestLayout();
            imagesLayout.addView(iv);
            iv.requestLayout();
            if(last == 1) {
                photoView1.setImageBitmap(bitmap);
                photoView1.setTag(bitmap);
            } else if(last == 2) {
                photoView2.setImageBitmap(bitmap);
                photoView2.setTag(bitmap);
            } else if(last == 3) {
                photoView3.setImageBitmap(bitmap);
                photoView3.setTag(bitmap);
            } else if(last == 4) {
                photoView4.setImageBitmap(bitmap);
                photoView4.setTag(bitmap);
            }
            last++;
        }
    }
}
