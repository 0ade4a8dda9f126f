/*
 * Creates or edits a product. Fields are filled from a Product in the "EXTRA" intent extra, or
 * left blank for a new product in the category given by "EXTRA_CATEGORY". The image can come from
 * the gallery (request 1), a store chosen in BidStoreActivity (request 2) or the camera (request
 * 3), and each path sets selectedBitmap. Submit checks the form, copies it into product and runs
 * SubmitProductTask. If the image was replaced, UploadProductTask then uploads selectedBitmap for
 * the saved product, and clearCacheAndFinish removes the cached image URL and closes the screen.
 * The company type decides whether stock is entered as a checkbox or as a quantity.
 */
package com.rennobex;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.rennobex.hd.R;
import com.rennobex.models.Product;
import com.rennobex.models.Store;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.CodedException;
import unnamed.DialogHelper;
import unnamed.ImageLoaderTask;
import unnamed.JsonHelper;
import unnamed.LoadingIndicator;
import unnamed.ProductPhotoClickListener;
import unnamed.ServerApi;

public class ProductEditActivity extends LoadingIndicator implements View.OnClickListener{

    public EditText nameInput, priceInput;
    public EditText codeInput;
    public EditText videoUrlInput;
    public EditText descInput;
    public CheckBox stockCheckBox;
    public ImageView productImage;
    public Button submitButton, storeButton;
    /**
     * Set only by the gallery, store and camera paths. The image downloaded for an existing
     * product does not set it, so saving that product without a new image skips the upload.
     */
    public boolean imageChanged = false;
    public Product product;
    public int categoryId;
    public EditText stockQtyInput, discountInput;
    /**
     * Must be non-null before submit. It is also filled by the background download of an existing
     * product's image, which can finish some time after the screen opens.
     */
    public Bitmap selectedBitmap;
    /**
     * Matched in onRequestPermissionsResult against "Take Photo" and "Choose from Library". Any
     * other value, including the initial empty string, starts neither action.
     */
    public String pendingOption = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_edit);

        nameInput = findViewById(R.id.productName);
        priceInput = findViewById(R.id.productPrice);
        codeInput = findViewById(R.id.productCode);
        descInput = findViewById(R.id.productDesc);
        stockCheckBox = findViewById(R.id.stock);
        productImage = findViewById(R.id.productImage);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        storeButton = findViewById(R.id.store);
        stockQtyInput = findViewById(R.id.stockQty);
        videoUrlInput = findViewById(R.id.videoURL);
        discountInput = findViewById(R.id.discount);

        storeButton.setOnClickListener(this);
        productImage.setOnClickListener(this);

        product = getIntent().getParcelableExtra("EXTRA");
        categoryId = getIntent().getIntExtra("EXTRA_CATEGORY", 0);
        // Checked by default for a new product. For an existing product the status check below
        // overrides it.
        stockCheckBox.setChecked(true);

        if(product != null){
            nameInput.setText(product.name);
            priceInput.setText("" + product.price);
            codeInput.setText(product.productCode);
            descInput.setText(product.shortDescription);

            // A stock or discount of zero leaves its field empty instead of showing "0".
            if(product.stock > 0){
                stockQtyInput.setText("" + product.stock);
            }

            videoUrlInput.setText(product.videoUrl);
            if(product.discount > 0){
                discountInput.setText("" + product.discount);
            }

            // Only the status "active" checks the box. Any other value, null included, unchecks
            // it.
            if("active".equals(product.status)){
                stockCheckBox.setChecked(true);
            }else{
                stockCheckBox.setChecked(false);
            }

            try{
                ImageLoaderTask lt = new ImageLoaderTask(productImage, new ImageLoaderTask.LoadListener() {
                    @Override
                    public void onLoaded(Bitmap bmp) {
                        selectedBitmap = bmp;
                    }
                });
                String imgurl = "http://www.tracker.example:3001/api/Containers/products/download/" + product.id + ".jpg";
                lt.execute(imgurl);
            }catch (Exception e){

            }
        }

        // A null company is handled like any non-"b2b" type, so the checkbox is shown and the
        // quantity field is hidden.
        if("b2b".equals(ServerApi.company == null ? null : ServerApi.company.companyType)){
            stockCheckBox.setVisibility(View.GONE);
            stockQtyInput.setVisibility(View.VISIBLE);
        }else{
            stockCheckBox.setVisibility(View.VISIBLE);
            stockQtyInput.setVisibility(View.GONE);
        }
    }

    public final void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1 sends the chosen content to the gallery branch of onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select Image"), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            if(data == null){
                DialogHelper.showMessage(getString(R.string.label_error), "Unable to load image", this);
                return;
            }

            Uri imageUri = data.getData();

            InputStream inputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(imageUri);
                Bitmap selectedImageBitmap = BitmapFactory.decodeStream(inputStream);
                if (selectedImageBitmap == null) {
                    DialogHelper.showMessage(getString(R.string.label_error), "Unable to load image", this);
                    return;
                }

                double rows = selectedImageBitmap.getHeight();
                double columns = selectedImageBitmap.getWidth();

                // The bitmap is resized to 512 px wide with its aspect ratio kept. A 2048 x 1536
                // picture becomes 512 x 384, and a smaller 256 x 100 one is enlarged to 512 x 200.
                int width = 512;
                int scaledHeight = (int) (width/columns * rows);

                selectedBitmap = Bitmap.createScaledBitmap(selectedImageBitmap, width, scaledHeight, true);

                imageChanged = true;
                productImage.setImageBitmap(selectedBitmap);

            } catch (FileNotFoundException e) {
                DialogHelper.showMessage(getString(R.string.label_error), "Unable to load image", this);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {

                    }
                }
            }
        }else if(requestCode == 2 && resultCode == RESULT_OK){
            if (data == null) {
                DialogHelper.showMessage(getString(R.string.label_error), "Unable to load image", this);
                return;
            }

            // A store pick replaces the form's name and description and downloads the store's
            // image into selectedBitmap. imageChanged is set at once, before that download
            // completes.
            Store item = data.getParcelableExtra("EXTRA");

            imageChanged = true;
            descInput.setText(item.shortDesc);
            nameInput.setText(item.name);

            try {
                ImageLoaderTask lt = new ImageLoaderTask(productImage, new ImageLoaderTask.LoadListener() {
                    @Override
                    public void onLoaded(Bitmap bmp) {
                        selectedBitmap = bmp;
                    }
                });
                String imgurl = "http://www.tracker.example:3001/api/Containers/stores/download/" + item.id + ".jpg";
                lt.execute(imgurl);
            }catch (Exception e){

            }
        }else if(requestCode == 3 && resultCode == RESULT_OK){
            // For the camera result the bitmap is read from the "data" extra. It is scaled to 512
            // px wide in the same way as a gallery image.
            Bitmap image = (Bitmap) data.getExtras().get("data");

            double rows = image.getHeight();
            double columns = image.getWidth();

            int width = 512;
            int scaledHeight = (int) (width/columns * rows);

            selectedBitmap = Bitmap.createScaledBitmap(image, width, scaledHeight, true);

            imageChanged = true;
            productImage.setImageBitmap(selectedBitmap);
        }
    }

    @Override
    public void onClick(View v) {

        if(v == submitButton){
            boolean isValid = true;
            // The checks run in order and only the first failure is shown, e.g. an empty name
            // hides a missing price.
            if(TextUtils.isEmpty(nameInput.getText())){
                DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_enter_name), this);
                isValid = false;
            }else if(TextUtils.isEmpty(priceInput.getText())){
                DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_enter_price), this);
                isValid = false;
            }else if(selectedBitmap == null){
                DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_select_image), this);
                isValid = false;
            }

            if(isValid == false){
                return;
            }
            // A new product takes categoryId from the intent. An existing product keeps its own
            // category.
            if(product == null){
                product = new Product();
                product.categoryId = categoryId;
            }
            product.name = nameInput.getText().toString();
            product.defaultName = product.name;
            try {
                // A price that fails to parse, such as "12a", stops the submit. By then the name
                // has already been written into product.
                product.price = Double.parseDouble(priceInput.getText().toString());
            } catch (NumberFormatException e) {
                DialogHelper.showMessage(getString(R.string.label_error), getString(R.string.label_enter_price), this);
                return;
            }
            product.productCode = codeInput.getText().toString();
            product.shortDescription = descInput.getText().toString();
            product.videoUrl = videoUrlInput.getText().toString();

            // Empty or non-integer stock input leaves product.stock as it was. When the field is
            // hidden, the earlier stock value is kept.
            try {
                product.stock = Integer.parseInt(stockQtyInput.getText().toString());
            }catch (Exception e){}

            // An empty discount resets it to 0. Non-empty text that is not an integer, such as
            // "12.5", leaves the earlier discount unchanged.
            try {
                product.discount = Integer.parseInt(discountInput.getText().toString());
            }catch (Exception e){
                if(TextUtils.isEmpty(discountInput.getText())){
                    product.discount = 0;
                }
            }

            if(stockCheckBox.isChecked()){
                product.status = "active";
            }else{
                product.status = "inactive";
            }

            showProgress();
            new SubmitProductTask(product).execute();
        }

        if(v == productImage){
            // Image Picker
            String[] options = getResources().getStringArray(R.array.pick_photo_options);
            AlertDialog.Builder builder = new AlertDialog.Builder(ProductEditActivity.this);
            builder.setTitle("Add Photo!");
            builder.setItems(options, new ProductPhotoClickListener(this));
            builder.show();
        }else if(v == storeButton){
            Intent intent = new Intent(this, BidStoreActivity.class);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 123 is the permission request code, and only the first grant result is checked. The
        // pending option then starts the camera (result code 3) or the gallery picker.
        if (requestCode == 123) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (pendingOption.equals("Take Photo")) {

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePictureIntent, 3);

                } else if (pendingOption.equals("Choose from Library")) {
                    openImagePicker();
                }

            }
        }
    }

    /**
     * Saves the product fields. The product returned by the server is passed on to the upload
     * step.
     */
    public class SubmitProductTask extends AsyncTask<Void, Void, Product> {
        public int errorCode = 0;
        public Product product = null;
        public SubmitProductTask(Product products){
            this.product = products;
        }

        @Override
        public Product doInBackground(Void... params) {
            Product value = null;
            try {
                value = ServerApi.instance.saveProduct(product);
            } catch (CodedException n) {
                n.printStackTrace();
                errorCode = n.code;
            }
            return value;
        }

        @Override
        public void onPostExecute(final Product result) {
            hideProgress();

            // If the image is unchanged the screen closes right after the save. Otherwise the
            // progress indicator stays up through the upload.
            if(errorCode == 0){
                if(!imageChanged){
                    finish();
                }else{
                    showProgress();
                    new UploadProductTask(result).execute();
                }
            }else{
                handleHttpError(errorCode);
            }
        }
    }

    public class UploadProductTask extends AsyncTask<Void, Void, JsonHelper> {
        public int errorCode = 0;
        public Product product = null;
        public UploadProductTask(Product products){
            this.product = products;
        }

        @Override
        public JsonHelper doInBackground(Void... params) {
            // Uploads the activity's current selectedBitmap, not a copy taken when the save began.
            JsonHelper value = ServerApi.instance.uploadProductImage(selectedBitmap, product);
            return value;
        }

        @Override
        public void onPostExecute(final JsonHelper result) {
            hideProgress();
            // Only an intValue of 1001 counts as a successful upload. Any other value goes to
            // handleHttpError with this task's errorCode.
            if(result.intValue == 1001){
                clearCacheAndFinish(ProductEditActivity.this);
            }else{
                handleHttpError(errorCode);
            }
        }
    }

    /**
     * Builds the download URL from the activity's own product id, not the task's result. It
     * removes that key from the application-wide bitmap cache, then finishes the activity.
     */
    public static void clearCacheAndFinish(ProductEditActivity self) {
        String imgUrl = "http://www.tracker.example:3001/api/Containers/products/download/" + self.product.id + ".jpg";
        System.out.println("=======================" + imgUrl);
        FishTrackerApplication.bitmapCache.remove(imgUrl);
        self.finish();
    }
}
