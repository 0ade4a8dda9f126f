/*
 * Edits the user's profile of captain name, registration number and photo through ServerApi.
 * onCreate shows progress and starts LoadProfileTask, which fetches the user, fills the fields and
 * loads the stored picture. A camera capture is scaled to 512 pixels wide and kept in photo;
 * submit checks the form and runs SaveProfileTask, which uploads any new photo, then updates the
 * user and finishes the activity when the status is 1001. user, photo and photoPath are shared
 * between the tasks and the click and result callbacks, and submit relies on user having been
 * loaded.
 */
package com.rennobex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;
import com.rennobex.models.User;

import unnamed.CodedException;
import unnamed.DialogHelper;
import unnamed.ImageLoader;
import unnamed.JsonHelper;
import unnamed.LoadingIndicator;
import unnamed.ServerApi;

public class MechanicAccountActivity  extends LoadingIndicator implements View.OnClickListener {
    public ImageView profileImage;
    public ImageView cameraButton;
    public User user;
    public EditText captainNameField;
    public EditText regNoField;
    public Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_mechanic);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        profileImage = (ImageView)findViewById(R.id.profilePic);
        cameraButton = (ImageView)findViewById(R.id.cameraImage);
        cameraButton.setOnClickListener(this);
        submitButton = (Button)findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        captainNameField = (EditText) findViewById(R.id.captainName);
        regNoField = (EditText) findViewById(R.id.regNo);

        showProgress();

        LoadProfileTask loadProfileTask = new LoadProfileTask();
        loadProfileTask.execute();
    }

    public class LoadProfileTask extends AsyncTask<Void, String, User> {
        /**
         * 0 means no CodedException was caught; it is set on the background thread and read in
         * onPostExecute.
         */
        public int errorCode = 0;

        @Override
        public User doInBackground(Void... voids) {
            User acc = null;
            try {
                acc = ServerApi.instance.fetchUser();
            }
            catch (CodedException ex) {
                ex.printStackTrace();
                errorCode = ex.code;
            }
            return acc;
        }

        @Override
        public void onPostExecute(User acc) {
            hideProgress();
            // When a CodedException is caught, acc stays null, so fields are filled only when
            // errorCode is 0.
            if (errorCode == 0) {
                user = acc;
                captainNameField.setText(user.captainName);
                regNoField.setText(user.registrationNo);

                ImageLoader imageLoader = new ImageLoader(getApplicationContext());

                // The stored picture is fetched only when profilePic names a file, which is
                // appended to the download address.
                if (user.profilePic != null && user.profilePic.length() > 0) {
                    String imageUrl = "http://www.fishtrack.example:3001/api/Containers/profiles/download/" +
                            user.profilePic;

                    if (imageUrl != null && imageUrl.trim().length() > 0) {
                        imageLoader.displayImage(imageUrl, profileImage);
                    }
                }
            }
            else {
                handleHttpError(errorCode);
            }
        }
    }

    public class SaveProfileTask extends AsyncTask<Void, String, JsonHelper> {
        public int errorCode = 0;

        @Override
        public JsonHelper doInBackground(Void... voids) {
            JsonHelper status = null;
            // With a new photo, it is uploaded under a generated name, and on upload status 1001
            // that name is stored in profilePic before updateUser. An updateUser result of 0 turns
            // the status into 1000.
            if (photo != null) {
                // Name is consumer key, underscore, current milliseconds and .jpg, so each upload
                // gets a new name.
                photoPath =  FishTrackerApplication.getConsumerKey() +
                        "_" + System.currentTimeMillis() + ".jpg";
                status = ServerApi.instance.uploadImage(photo, photoPath,
                        "http://www.fishtrack.example:3001/api/Containers/profiles/upload");
                if (status.intValue == 1001) {
                    user.profilePic = photoPath;
                    if (ServerApi.instance.updateUser(user) == 0) {
                        status.intValue = 1000;
                    }
                }
            }
            else {
                // Without a new photo, only the user is updated: a result of 0 gives status 1000,
                // any other result gives 1001.
                if (ServerApi.instance.updateUser(user) == 0) {
                    status = new JsonHelper();
                    status.intValue = 1000;
                }
                else {
                    status = new JsonHelper();
                    status.intValue = 1001;
                }

            }
            return status;
        }

        @Override
        public void onPostExecute(JsonHelper status) {
            hideProgress();
            // Only status 1001 closes the activity; any other value is handed to handleHttpError
            // with errorCode.
            if (status.intValue == 1001) {
                saveAndFinish(MechanicAccountActivity.this);
            }
            else {
                handleHttpError(errorCode);
            }
        }
    }


    public Bitmap photo;
    public String photoPath;
    /**
     * Request code that onActivityResult matches to know the result is a camera capture.
     */
    static final int REQUEST_CAMERA = 3;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // The camera returns a small bitmap in the data extra.
            Bundle extras = data.getExtras();
            Bitmap tempPhoto = (Bitmap) extras.get("data");

            int h = tempPhoto.getHeight();
            int w = tempPhoto.getWidth();
            // Scales to width 512 and keeps the aspect ratio. Example: 1024x768 gives factor 0.5
            // and a 512x384 photo; 256x192 is enlarged by factor 2 to the same size.
            double factor = (double) 512 / w;
            h = (int) (factor * h);

            photo = Bitmap.createScaledBitmap(tempPhoto, 512, h, true);
            profileImage.setImageBitmap(photo);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == cameraButton) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("android.intent.extra.screenOrientation", 0);
            startActivityForResult(intent, REQUEST_CAMERA);
        }
        else if (view == submitButton) {
            boolean allFinished = true;
            // Either a new photo or an existing profilePic is required, and the captain name must
            // not be empty; only the first failed check is shown, and the registration number may
            // be empty.
            if (photo == null && (user.profilePic == null || user.profilePic.length() == 0)) {
                DialogHelper.showAlert(getString(R.string.label_error), getString(R.string.label_select_image), this);
                allFinished = false;
            }
            else if (TextUtils.isEmpty(captainNameField.getText())) {
                DialogHelper.showAlert(getString(R.string.label_error), getString(R.string.label_enter_captain_name), this);
                allFinished = false;
            }

            if (allFinished) {
                // Form values are copied into user before the task starts, because SaveProfileTask
                // sends user as it stands.
                user.captainName = captainNameField.getText().toString();
                user.registrationNo = regNoField.getText().toString();

                showProgress();
                SaveProfileTask saveProfileTask = new SaveProfileTask();
                saveProfileTask.execute();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // Once request 123 is granted, the camera is opened exactly as the camera button
                // does.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra("android.intent.extra.screenOrientation", 0);
                    startActivityForResult(intent, REQUEST_CAMERA);
                }
                return;
            }
        }
    }

    /**
     * Hides the progress indicator and closes the activity.
     */
    public static void saveAndFinish(MechanicAccountActivity act) {
        act.hideProgress();
        act.finish();
    }
}
