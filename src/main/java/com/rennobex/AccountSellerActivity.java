/*
 * Shows and edits the seller's company profile. onCreate binds the form and starts LoadCompanyTask
 * behind a progress indicator, and showCompany then fills the fields and logo from the result. The
 * camera icon opens a gallery chooser, and the picked image, scaled to 512 pixels wide, is kept in
 * bitmap. Submit checks the logo, name and phone, copies the fields into mCompany and runs
 * SubmitCompanyTask, which uploads any new logo and then updates the company, closing the screen
 * when the result's intValue is 1001. mCompany is set only after loading finishes without an error
 * code.
 */
package com.rennobex;

import android.content.Intent;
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

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;
import com.rennobex.models.Company;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.CodedException;
import unnamed.DialogHelper;
import unnamed.JsonHelper;
import unnamed.LoadingIndicator;
import unnamed.ImageLoader;
import unnamed.ServerApi;

public class AccountSellerActivity extends LoadingIndicator implements View.OnClickListener {
    /**
     * Set by showCompany, either to the fetched company or to a new empty one; submit does nothing
     * while it is null.
     */
    public Company mCompany;
    public EditText mCompanyName;
    public EditText mCompanyNumber;
    public EditText mDiscount;
    public ImageView mLogoImage;
    public ImageView mCameraImageView;
    public Button submitButton;
    /**
     * Logo picked in this session, scaled to 512 pixels wide; while null, no upload happens and
     * the stored logo name is kept.
     */
    public Bitmap bitmap;
    public String imagePath;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_seller);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        this.mLogoImage = (ImageView) findViewById(R.id.profilePic);
        this.mCameraImageView = (ImageView) findViewById(R.id.cameraImage);
        this.mCameraImageView.setOnClickListener(this);
        this.submitButton = (Button) findViewById(R.id.submit);
        this.submitButton.setOnClickListener(this);
        this.mCompanyName = (EditText) findViewById(R.id.companyName);
        this.mDiscount = (EditText) findViewById(R.id.discount);
        this.mCompanyNumber = (EditText) findViewById(R.id.phoneNum);
        // Hidden again in LoadCompanyTask.onPostExecute on both success and error.
        showProgress();
        new LoadCompanyTask().execute(new Void[0]);
    }

    /**
     * Only finishes, because SubmitCompanyTask.onPostExecute has already hidden the progress
     * indicator before calling this.
     */
    public static void closeAfterSave(AccountSellerActivity activity) {
        activity.finish();
    }

    public void onClick(View v) {
        // Every view except the camera icon takes the submit path, which acts only for the submit
        // button once mCompany exists; the camera icon falls through to the chooser below.
        if (v != this.mCameraImageView) {
            boolean shouldSubmit;
            if (v == this.submitButton && this.mCompany != null) {
                shouldSubmit = true;
                // Only the first failing check is shown; a logo is required only when none was
                // picked and none is stored.
                if (this.bitmap == null && TextUtils.isEmpty(this.mCompany.logo)) {
                    DialogHelper.showAlert(getString(R.string.label_error), getString(R.string.label_select_image), this);
                    shouldSubmit = false;
                } else if (TextUtils.isEmpty(this.mCompanyName.getText())) {
                    DialogHelper.showAlert(getString(R.string.label_error), getString(R.string.label_enter_company_name), this);
                    shouldSubmit = false;
                } else if (TextUtils.isEmpty(this.mCompanyNumber.getText())) {
                    DialogHelper.showAlert(getString(R.string.label_error), getString(R.string.label_phone_num), this);
                    shouldSubmit = false;
                }
                if (shouldSubmit) {
                    this.mCompany.name = this.mCompanyName.getText().toString();
                    this.mCompany.phoneNum = this.mCompanyNumber.getText().toString();
                    // Discount is optional, and a value parseInt rejects, such as 12a, is printed
                    // and leaves allowRewardPoints at its loaded value.
                    if (!TextUtils.isEmpty(this.mDiscount.getText())) {
                        try {
                            this.mCompany.allowRewardPoints = Integer.parseInt(this.mDiscount.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    showProgress();
                    new SubmitCompanyTask().execute(new Void[0]);
                }
            }
            return;
        }
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction("android.intent.action.GET_CONTENT");
        // Request code 3 equals REQUEST_GET_IMAGE_CODE, the only request code that
        // onActivityResult handles.
        startActivityForResult(Intent.createChooser(i, "Select Image"), 3);
    }

    private static final int REQUEST_CAMERA_CODE = 123;
    private static final int REQUEST_GET_IMAGE_CODE = 3;

    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        Throwable th;
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // -1 is the value of Activity.RESULT_OK.
        if (requestCode == REQUEST_GET_IMAGE_CODE && resultCode == -1) {
            if (imageReturnedIntent == null) {
                DialogHelper.showAlert(getString(R.string.label_error), "Unable to load image", this);
                return;
            }
            InputStream imageStream = null;
            try {
                imageStream = getContentResolver().openInputStream(imageReturnedIntent.getData());
                Bitmap bmp = BitmapFactory.decodeStream(imageStream);
                if (bmp == null) {
                    DialogHelper.showAlert(getString(R.string.label_error), "Unable to load image", this);
                } else {
                    // Width is fixed at 512 and height keeps the aspect ratio: an 800 by 600 logo
                    // gives 512 / 800 * 600 = 384, so 512 by 384.
                    this.bitmap = Bitmap.createScaledBitmap(bmp, 512, (int) ((512.0d / ((double) bmp.getWidth())) * ((double) bmp.getHeight())), true);
                    this.mLogoImage.setImageBitmap(this.bitmap);
                }
                // The stream is closed by hand on each path: after decoding, after a missing file,
                // and before any other throwable is passed on.
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                    }
                }
            } catch (FileNotFoundException e2) {
                DialogHelper.showAlert(getString(R.string.label_error), "Unable to load image", this);
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e3) {
                    }
                }
            } catch (Throwable th2){
                th = th2;
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e4){
                    }
                }
                // rethrowUnchecked lets the caught Throwable go on unchanged, even a checked one,
                // without a throws clause on this method.
                throw rethrowUnchecked(th);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // On a grant, where 0 is PackageManager.PERMISSION_GRANTED, this starts the system
            // camera with request code 3, so its result comes back through the same branch of
            // onActivityResult as a gallery pick.
            case REQUEST_CAMERA_CODE:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    cameraIntent.putExtra("android.intent.extra.screenOrientation", 0);
                    startActivityForResult(cameraIntent, REQUEST_GET_IMAGE_CODE);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Static so the load task can call it with the outer activity; a null result is replaced by an
     * empty Company, so submit still has an object to fill while the fields keep their layout
     * content.
     */
    public static void showCompany(AccountSellerActivity activity, Company company) {
        if (company != null) {
            activity.mCompany = company;
            activity.mCompanyName.setText(company.name);
            // The int reward points are turned into text, so a value of 0 shows as 0 rather than
            // an empty field.
            activity.mDiscount.setText(new StringBuilder("").append(company.allowRewardPoints).toString());
            activity.mCompanyNumber.setText(company.phoneNum);
            ImageLoader loader = new ImageLoader(activity.getApplicationContext());
            String url = activity.mCompany.logo;
            // logo holds only a file name, so the server's logos download path is put in front; an
            // empty name skips loading.
            if (url != null && url.length() > 0) {
                url = new StringBuilder("http://www.server.example:3001/api/Containers/logos/download/").append(activity.mCompany.logo).toString();
                if (url != null && url.trim().length() > 0) {
                    loader.displayImage(url, activity.mLogoImage);
                }
            }
        } else {
            activity.mCompany = new Company();
        }
    }

    public class LoadCompanyTask extends AsyncTask<Void, Void, Company> {
        /**
         * Stays 0 unless getCompanyProfile throws, and in that case onPostExecute calls
         * handleHttpError instead of showing the company.
         */
        public int errorCode;

        LoadCompanyTask() {
        }

        public Company doInBackground(Void... params) {
            Company company = null;
            try {
                return ServerApi.instance.getCompanyProfile();
            } catch (CodedException e) {
                e.printStackTrace();
                this.errorCode = e.code;
                return company;
            }
        }

        public void onPostExecute(Company result) {
            AccountSellerActivity.this.hideProgress();
            if (this.errorCode == 0) {
                AccountSellerActivity.showCompany(AccountSellerActivity.this, result);
            } else {
                AccountSellerActivity.this.handleHttpError(this.errorCode);
            }
        }
    }

    public class SubmitCompanyTask extends AsyncTask<Void, Void, JsonHelper> {
        public int errorCode = 0;

        SubmitCompanyTask() {
        }

        public JsonHelper doInBackground(Void... params) {
            JsonHelper res = null;
            // A new logo is uploaded first, named from the consumer ID and the current
            // milliseconds with no separator, and only an upload result of 1001 stores that name
            // in mCompany.logo and goes on to updateCompany.
            if (AccountSellerActivity.this.bitmap != null) {
                AccountSellerActivity accountSellerActivity = AccountSellerActivity.this;
                StringBuilder stringBuilder = new StringBuilder();
                accountSellerActivity.imagePath = stringBuilder.append(FishTrackerApplication.getConsumerId()).append(System.currentTimeMillis()).append(".jpg").toString();
                res = ServerApi.instance.uploadImage(AccountSellerActivity.this.bitmap, AccountSellerActivity.this.imagePath, "http://www.server.example:3001/api/Containers/logos/upload");
                if (res.intValue == 1001) {
                    AccountSellerActivity.this.mCompany.logo = AccountSellerActivity.this.imagePath;
                    // A 0 from updateCompany turns the code into 1000; any other return keeps
                    // 1001.
                    if (ServerApi.instance.updateCompany(AccountSellerActivity.this.mCompany) == 0) {
                        res.intValue = 1000;
                    }
                }
            } else if (ServerApi.instance.updateCompany(AccountSellerActivity.this.mCompany) == 0) {
                res = new JsonHelper();
                res.intValue = 1000;
            } else {
                res = new JsonHelper();
                res.intValue = 1001;
            }
            return res;
        }

        public void onPostExecute(JsonHelper result) {
            AccountSellerActivity.this.hideProgress();
            // 1001 marks a successful save
            if (result.intValue == 1001) {
                AccountSellerActivity.closeAfterSave(AccountSellerActivity.this);
            } else {
                AccountSellerActivity.this.handleHttpError(this.errorCode);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable obj) throws T {
        throw (T) obj;
    }
}
