/*
 * Lets a buyer edit a Person profile received as the parcelable intent extra EXTRA and save it to
 * the server. onCreate copies the person's fields into the inputs, selects the matching state in
 * the spinner and loads the stored logo. Tapping either image opens a picker whose result is
 * decoded and scaled into selectedBitmap. Tapping submit validates the form and, if every check
 * passes, writes the inputs back into person and starts SaveProfileTask. That task uploads
 * selectedBitmap first when there is one, then saves the profile, and the activity finishes when
 * the returned intValue is 1001.
 */
package com.rennobex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;
import com.rennobex.models.Person;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.DialogHelper;
import unnamed.ImageLoader;
import unnamed.JsonHelper;
import unnamed.LoadingIndicator;
import unnamed.ServerApi;

public class AccountFishBuyerActivity extends LoadingIndicator implements View.OnClickListener {

    public ImageView cameraImageView;
    public EditText companyNameInput;
    public EditText phoneInput;
    public EditText streetInput;
    public EditText pinCodeInput;
    public EditText addressLine1Input;
    public EditText cityInput;
    public EditText landmarkInput;
    public EditText contactNameInput;
    public Spinner stateSpinner;


    public Button submitButton;
    public ImageView profilePicView;
    /**
     * Null until a picked image decodes; whether it is set decides in SaveProfileTask if an upload
     * happens.
     */
    public Bitmap selectedBitmap;
    public Person person;
    /**
     * File name given to the uploaded image, then stored as person.logoUrl.
     */
    public String imagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_fishbuyer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        this.setSupportActionBar(toolbar);

        profilePicView = (ImageView) findViewById(R.id.profilePic);
        cameraImageView = (ImageView) findViewById(R.id.cameraImage);
        cameraImageView.setOnClickListener(this);
        profilePicView.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.submit) ;
        submitButton.setOnClickListener(this);


        companyNameInput = (EditText) findViewById(R.id.companyName);
        streetInput = (EditText) findViewById(R.id.street);
        phoneInput = (EditText) findViewById(R.id.phoneNum);
        landmarkInput = (EditText) findViewById(R.id.landmark);
        addressLine1Input = (EditText) findViewById(R.id.addr1);
        contactNameInput = (EditText) findViewById(R.id.contactName);
        pinCodeInput = (EditText) findViewById(R.id.pinCode);
        cityInput = (EditText) findViewById(R.id.city);

        // The extra is required: every field read below dereferences person without a null check.
        person = (Person) getIntent().getParcelableExtra("EXTRA");

        companyNameInput.setText(person.companyName);
        streetInput.setText(person.street);
        phoneInput.setText(person.phone);
        contactNameInput.setText(person.firstName);
        pinCodeInput.setText(person.pincode);

        addressLine1Input.setText(person.addr1);
        cityInput.setText(person.region);
        landmarkInput.setText(person.landmark);


        stateSpinner = (Spinner) findViewById(R.id.state);
        String selState =  person.state;
        // Falls back to the first entry when no item equals the person's state, including when
        // that state is null; items are cast to String, so the spinner's adapter must hold
        // strings.
        int selIndex = 0;
        int count = stateSpinner.getCount();
        for (int i = 0; i < count; i++) {
            String value = (String) stateSpinner.getItemAtPosition(i);
            if (value.equals(selState)) {
                selIndex = i;
                break;
            }
        }

        stateSpinner.setSelection(selIndex);

        ImageLoader imgl = new ImageLoader(this.getApplicationContext());
        // Only a non-empty logoUrl is appended to the download path; without one, profilePicView
        // is left untouched.
        if(person.logoUrl != null && person.logoUrl.length() > 0) {
            String url = new StringBuilder().append("http://www.catchboard.example:3001/api/Containers/profiles/download/").append(person.logoUrl).toString();
            if(url != null && url.trim().length() > 0) {
                imgl.displayImage(url, profilePicView);
            }
        }

    }

    public final void openImagePicker() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 2 is what onActivityResult checks to recognise this picker's reply.
        startActivityForResult(Intent.createChooser(intent, "Select Image"), 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {

                if (data == null) {
                    DialogHelper.showAlert(getString(R.string.label_error), "Unable to load image", this);
                    return;
                }

                final Uri imageUri = data.getData();
                InputStream imageStream = null;
                try {
                    imageStream = getContentResolver().openInputStream(imageUri);
                    final Bitmap theImage = BitmapFactory.decodeStream(imageStream);
                    if (theImage == null) {
                        DialogHelper.showAlert(getString(R.string.label_error), "Unable to load image", this);
                        return;
                    }

                    double height = theImage.getHeight();
                    double width = theImage.getWidth();
                    // Scales to a fixed width of 512 while keeping the aspect ratio: a 1024 by 768
                    // image becomes 512 by 384, and a 256 by 256 one is enlarged to 512 by 512.
                    height = (512d / width) * height;
                    width = 512d;

                    // selectedBitmap is replaced only after a successful decode; each failure path
                    // above shows the same alert and keeps any earlier choice.
                    selectedBitmap = Bitmap.createScaledBitmap(theImage, (int) width, (int) height, true);
                    profilePicView.setImageBitmap(selectedBitmap);
                } catch (FileNotFoundException e) {
                    DialogHelper.showAlert(getString(R.string.label_error), "Unable to load image", this);
                } finally {
                    // The stream is closed whether decoding succeeds or not, and an IOException
                    // from close is ignored.
                    try {
                        if (imageStream != null) {
                            imageStream.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

        if (view == cameraImageView || view == profilePicView) {

            openImagePicker();
        } else if (view == submitButton) {

            // The checks stop at the first failure, so only one alert appears, in the order image,
            // company name, phone, street. An image is required only when the person has no stored
            // logoUrl, and the other inputs may be empty.
            boolean isValid = true;

            if (selectedBitmap == null && TextUtils.isEmpty(person.logoUrl)) {

                DialogHelper.showAlert(getString(R.string.label_error), getString(R.string.label_select_image), this);
                isValid = false;
            } else if (TextUtils.isEmpty(companyNameInput.getText())) {
                DialogHelper.showAlert(getString(R.string.label_error), getString(R.string.label_enter_company_name), this);
                isValid = false;
            } else if (TextUtils.isEmpty(phoneInput.getText())) {
                DialogHelper.showAlert(getString(R.string.label_error), getString(R.string.label_phone_num), this);
                isValid = false;
            }
            else if (TextUtils.isEmpty(streetInput.getText())) {
                DialogHelper.showAlert(getString(R.string.label_error), getString(R.string.label_enter_street), this);
                isValid = false;
            }

            if (isValid) {

                // Inputs go back into the same person object the task sends, with contact name
                // going to firstName and city to region, mirroring how onCreate filled them.
                person.state = stateSpinner.getSelectedItem().toString();
                person.companyName = companyNameInput.getText().toString();
                person.firstName = contactNameInput.getText().toString();
                person.addr1 = addressLine1Input.getText().toString();
                person.landmark = landmarkInput.getText().toString();
                person.pincode = pinCodeInput.getText().toString();
                person.region = cityInput.getText().toString();
                person.phone = phoneInput.getText().toString();
                person.street = streetInput.getText().toString();

                showProgress();
                new SaveProfileTask().execute();

            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, so a reply for code 123 that grants its first
        // permission opens the picker.
        if (requestCode == 123 && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openImagePicker();
        }
    }

    public static void finishActivity(AccountFishBuyerActivity that) {

        that.finish();

    }

    public class SaveProfileTask extends AsyncTask<Void, Void, JsonHelper> {

        public int resultCode = 0;

        @Override
        public JsonHelper doInBackground(Void... params) {

            JsonHelper jsonHelper = null;

            if (selectedBitmap != null) {

                // The consumer id and the current time in milliseconds are joined as text, so id
                // 42 at time 1234 gives 421234.jpg.
                imagePath = "" + FishTrackerApplication.getConsumerId() + System.currentTimeMillis() + ".jpg";
                jsonHelper = ServerApi.instance.uploadImage(selectedBitmap, imagePath, "http://www.catchboard.example:3001/api/Containers/profiles/upload");
                // On upload code 1001, logoUrl points at the new file before saving. A save
                // returning 0 then turns the code into 1000, so the task reports 1001 only when
                // the upload gave 1001 and the save returned non-zero; otherwise it keeps the
                // upload's own code.
                if (jsonHelper.intValue == 1001) {

                    // Upload Successful, update the local entry.
                    person.logoUrl = imagePath;
                    if(ServerApi.instance.saveProfile(person) == 0) {
                        jsonHelper.intValue = 1000;
                    }
                }
            } else {

                // Without a new image, only the save result is mapped: 0 becomes 1000 and any
                // other value becomes 1001.
                int result = ServerApi.instance.saveProfile(person);
                if(result ==  0) {
                    jsonHelper = new JsonHelper();
                    jsonHelper.intValue = 1000;
                } else {
                    jsonHelper = new JsonHelper();
                    jsonHelper.intValue = 1001;
                }
            }

            return jsonHelper;
        }

        @Override
        public void onPostExecute(JsonHelper result) {

            hideProgress();

            // Only 1001 closes the screen; any other code goes to handleHttpError with resultCode,
            // which this task never reassigns from 0.
            if (result.intValue == 1001) {
                finishActivity(AccountFishBuyerActivity.this);
            } else {
                handleHttpError(resultCode);
            }
        }
    }

}
