/*
 * Scans codes from the camera, reads a hardware id and a user login from the JSON in the first
 * detected code, and fetches that hardware record from the server. A valid record leaves the
 * activate button visible on the flipper's second page. Pressing it sends the user and the fetched
 * hardware id to the server, then opens TopTVUpActivity. The credit extra is carried into both the
 * relaunch and the next screen. The fields hardware and user are set by the scan path and then
 * read by the activation path, so activation depends on a completed fetch.
 */
package com.rennobex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.rennobex.hd.R;
import com.rennobex.models.Credit;
import com.rennobex.models.Hardware;

import java.io.IOException;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;
import unnamed.BaseActivity;
import unnamed.CodedException;
import androidx.core.content.ContextCompat;
import unnamed.ServerApi;

public class EMIQRCodeActivity extends BaseActivity implements View.OnClickListener {

    public SurfaceView surfaceView;
    public BarcodeDetector barcodeDetector;
    public CameraSource cameraSource;

    public int permissionRequestCode = 1;

    public Hardware hardware;
    public Credit credit;
    public String user;


    /**
     * Raw values of every code already handled. Each new camera frame re-detects the same code, so
     * without this set each frame would start another fetch. The set is never cleared, so the same
     * code is ignored for the rest of this activity's life, even one whose JSON failed to parse.
     */
    public HashSet<String> scannedValues = new HashSet<>();
    public Button activateButton;
    public ViewFlipper viewFlipper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr);
        credit = getIntent().getParcelableExtra("extra");
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        activateButton = (Button) findViewById(R.id.activate);
        activateButton.setOnClickListener(this);


        barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build();

        // Frames from this camera source go straight to barcodeDetector. The processor set below
        // receives its results.
        cameraSource = new CameraSource.Builder(this, barcodeDetector).setRequestedPreviewSize(1600, 1024)
                .setAutoFocusEnabled(true).build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // Without camera permission, start throws SecurityException, which is only
                    // printed. The preview then stays blank until onRequestPermissionsResult
                    // relaunches the activity.
                    cameraSource.start(surfaceView.getHolder());
                } catch (IOException ie) {
                    ie.printStackTrace();
                } catch (SecurityException se) {
                    se.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Only stops the preview here; the camera and detector are released in onDestroy.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {

            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Frames with no code are ignored. When several codes are in one frame, only the
                // item at index 0 is used.
                if (barcodes.size() != 0) {
                    // View.post moves the work to the UI thread, where scannedValues, the views
                    // and the progress indicator are touched.
                    activateButton.post(new Runnable() {    // Use the post method of the TextView
                        public void run() {
                            if (!scannedValues.contains(barcodes.valueAt(0).rawValue)) {
                                scannedValues.add(barcodes.valueAt(0).rawValue);
                                String code = barcodes.valueAt(0).rawValue;
                                // QR payload: {"id": <hardware id>, "user": <user login>}
                                JSONObject c = null;
                                try {
                                    // Non-JSON text, or a payload missing id or user, throws
                                    // JSONException. It is only printed and no progress is shown,
                                    // but the value is already in scannedValues.
                                    c = new JSONObject(code);
                                    int id = c.getInt("id");
                                    user = c.getString("user");
                                    showProgress();
                                    new HardwareFetchTask(id, user).execute();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraSource.release();
        barcodeDetector.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, is ignored.
        if (requestCode == permissionRequestCode && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Restarts the activity with the same credit so the camera source is built again
                // with the permission in place.
                finish();
                Intent i = new Intent(this, EMIQRCodeActivity.class);
                i.putExtra("extra", credit);
                startActivity(i);
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so permission is rechecked every
        // time. When a rationale is due, only a toast is shown and no new request is made.
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        boolean grantedPermission = result == PackageManager.PERMISSION_GRANTED;
        if (!grantedPermission) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, permissionRequestCode);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == activateButton) {
            // ActivateTask reads hardware.id and the scanned user, so it needs a finished
            // HardwareFetchTask.
            showProgress();
            new ActivateTask().execute(user);
        }

    }

    public class HardwareFetchTask extends AsyncTask<Integer, String, Hardware> {
        /**
         * Stays 0 on success; otherwise it holds the CodedException code and selects the error
         * branch in onPostExecute.
         */
        public int errorCode = 0;
        public int hardwareId = 0;

        public HardwareFetchTask(int hid, String user) {
            hardwareId = hid;

        }

        @Override
        public void onProgressUpdate(String... values) {

        }

        @Override
        public Hardware doInBackground(Integer... param) {
            Hardware hw = null;
            try {
                hw = ServerApi.api.fetchHardwareById(hardwareId);
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return hw;


        }

        @Override
        public void onPostExecute(Hardware result) {
            hideProgress();
            if (errorCode == 0) {
                viewFlipper.setDisplayedChild(1);
                // Treated as not valid when there is no record, when the id is 0, or when
                // saleChannel has any non-blank text. A saleChannel of spaces only counts as
                // empty. The record is still stored below, even when it is not valid.
                if(result == null || result.id == 0 || result.saleChannel.trim().length() > 0) {
                    activateButton.setVisibility(View.INVISIBLE);
                    TextView title = (TextView) findViewById(R.id.title);
                    title.setText("Not a valid.");
                }
                hardware = result;
            } else if (errorCode == 401) {
                handleHttpError(errorCode);
            } else {
                handleHttpError(errorCode);
            }

        }
    }

    public class ActivateTask extends AsyncTask<String, String, Hardware> {
        public int errorCode = 0;

        @Override
        public void onProgressUpdate(String... values) {

        }

        @Override
        public Hardware doInBackground(String... param) {
            Hardware hw = null;
            try {
                // param[0] is the user passed from onClick.
                hw = ServerApi.api.fetchHardware(param[0],
                        hardware.id);
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return hw;


        }

        @Override
        public void onPostExecute(Hardware result) {
            hideProgress();
            if (errorCode == 0) {
                // The scanner is finished before the next screen opens, so Back does not return to
                // it.
                finish();
                Intent i = new Intent(EMIQRCodeActivity.this, TopTVUpActivity.class);
                i.putExtra("extra", credit);
                startActivity(i);

            } else if (errorCode == 401) {
                handleHttpError(errorCode);
            } else {
                handleHttpError(errorCode);
            }


        }
    }


}
