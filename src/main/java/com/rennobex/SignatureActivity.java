/*
 * Lets the user draw on a SignaturePad, clear it, or save it. Saving rejects an empty pad, then
 * hands the bitmap to a background task that uploads it. On the success code the task returns the
 * file name to the caller with RESULT_OK and closes the screen. Any other result code goes to
 * handleHttpError and the activity stays open for another try.
 */
package com.rennobex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.rennobex.hd.R;

import unnamed.DialogHelper;
import unnamed.JsonHelper;
import unnamed.LoadingIndicator;
import unnamed.ServerApi;

/**
 * The fisherman signs on a pad; the signature is uploaded to the "profiles" container as
 * CONSUMERKEY_sign.jpg and that file name goes back to the caller under "filename".
 */
public class SignatureActivity extends LoadingIndicator implements View.OnClickListener {

    public SignaturePad signaturePad;
    public Button clearButton;
    public Button saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        signaturePad = (SignaturePad) findViewById(R.id.signature);
        clearButton = (Button) findViewById(R.id.cancel);
        clearButton.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            signaturePad.clear();
        } else if (v == saveButton) {
            if (signaturePad.isEmpty()) {
                DialogHelper.showAlert(getString(R.string.label_error), getString(R.string.label_sign_first), this);
            } else {
                showProgress();
                // The bitmap is taken on the UI thread at the click, so clearing the pad during
                // the upload does not change what is sent.
                new UploadSignatureTask(signaturePad.getSignatureBitmap()).execute();
            }
        }
    }

    public class UploadSignatureTask extends AsyncTask<Void, Void, JsonHelper> {
        public final Bitmap signature;
        /**
         * The name depends only on the consumer key, so every upload for the same key uses the
         * same name; for key 42 it is 42_sign.jpg.
         */
        public final String fileName = FishTrackerApplication.getConsumerKey() + "_sign.jpg";

        public UploadSignatureTask(Bitmap signature) {
            this.signature = signature;
        }

        @Override
        public JsonHelper doInBackground(Void... params) {
            return ServerApi.instance.uploadImage(signature, fileName, ServerApi.baseUrl + "/Containers/profiles/upload");
        }

        @Override
        public void onPostExecute(JsonHelper result) {
            hideProgress();
            // Only an intValue of 1001 counts as success; the caller receives the file name, not
            // the image.
            if (result.intValue == 1001) {
                setResult(RESULT_OK, new Intent().putExtra("filename", fileName));
                finish();
            } else {
                handleHttpError(result.intValue);
            }
        }
    }
}
