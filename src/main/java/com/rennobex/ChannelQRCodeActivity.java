/*
 * Scans a QR code with the camera, looks up the hardware it names, and lets the user activate that
 * hardware for the sales channel passed in the launching intent. onCreate wires a CameraSource to
 * a SurfaceView and to a BarcodeDetector. The detector's processor parses each new code as JSON
 * and starts HardwareByIdTask with its "id". That task stores the result in hardware and flips to
 * the second view. Pressing the activate button then runs HardwareByChannelTask with hardware.id
 * and the channel, and closes the screen on success; onStart asks for the camera permission and
 * onRequestPermissionsResult relaunches the screen once it is granted.
 */
package com.rennobex;

import android.Manifest;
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
import com.rennobex.models.Hardware;
import com.rennobex.models.SalesChannel;

import java.io.IOException;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.CodedException;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import unnamed.ServerApi;

public class ChannelQRCodeActivity extends BaseActivity implements View.OnClickListener {

    public SurfaceView surfaceView;
    public BarcodeDetector barcodeDetector;
    public CameraSource cameraSource;
    public SalesChannel salesChannel;
    public Hardware hardware;
    public ViewFlipper viewFlipper;
    public Button activateButton;
    /**
     * Request code passed to requestPermissions in onStart and matched in
     * onRequestPermissionsResult; results carrying any other code are ignored.
     */
    public int permissionRequestCode = 1;
    /**
     * Raw values already acted on. A code that stays in frame is detected again and again, and
     * this set lets each distinct value start at most one lookup for the life of the activity, so
     * rescanning the same code does nothing.
     */
    public HashSet<String> scannedCodes = new HashSet<>();

    @Override
    public void onClick(View v) {
        if (v == activateButton) {
            showProgress();
            // Relies on hardware having been set by HardwareByIdTask; the progress shown here is
            // hidden again in HardwareByChannelTask.onPostExecute.
            new HardwareByChannelTask().execute(hardware.id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr);

        // The channel from the "extra" parcelable supplies the id and type sent on activation, and
        // it is forwarded again if the screen is relaunched after a permission grant.
        salesChannel = getIntent().getParcelableExtra("extra");
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        activateButton = (Button) findViewById(R.id.activate);
        activateButton.setOnClickListener(this);

        barcodeDetector = new BarcodeDetector.Builder(ChannelQRCodeActivity.this).setBarcodeFormats(0).build();
        // The camera feeds its frames to barcodeDetector, with a 1600x1024 preview requested and
        // autofocus enabled.
        cameraSource = (new CameraSource.Builder(ChannelQRCodeActivity.this, barcodeDetector))
                .setRequestedPreviewSize(1600, 1024)
                .setAutoFocusEnabled(true)
                .build();
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The camera can start only once the surface exists. Without the CAMERA
                    // permission this throws SecurityException, which is caught and logged, and
                    // the preview stays blank until the relaunch in onRequestPermissionsResult.
                    cameraSource.start(surfaceView.getHolder());
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the preview when the surface goes away; the camera and detector are
                // released separately in onDestroy.
                cameraSource.stop();
            }
        });
        barcodeDetector.setProcessor(new Detector.Processor() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections detections) {
                final SparseArray<Barcode> detectedItems = detections.getDetectedItems();
                if (detectedItems.size() != 0) {
                    // receiveDetections runs off the main thread, and posting to the button moves
                    // the work to the UI thread, so scannedCodes, showProgress and the task start
                    // are all handled there.
                    activateButton.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first barcode detected in the frame is considered.
                            if (!scannedCodes.contains(detectedItems.valueAt(0).rawValue)) {
                                scannedCodes.add(detectedItems.valueAt(0).rawValue);

                                String code = detectedItems.valueAt(0).rawValue;
                                try {
                                    // The code must be a JSON object with an integer "id": for
                                    // example {"id": 17} starts a lookup of hardware 17. Non-JSON
                                    // text, or JSON without "id", throws JSONException, which is
                                    // only logged; the value stays in scannedCodes, so it is not
                                    // retried.
                                    JSONObject obj = new JSONObject(code);
                                    int hardwareId = obj.getInt("id");
                                    showProgress();
                                    new HardwareByIdTask().execute(hardwareId);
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
        if (requestCode == permissionRequestCode && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // After a grant the activity finishes and restarts itself with the same channel,
                // so onCreate rebuilds the camera pipeline and the surface callback starts it with
                // the permission in place.
                salesChannel = getIntent().getParcelableExtra("extra");
                finish();
                Intent intent = new Intent(this, ChannelQRCodeActivity.class);
                intent.putExtra("extra", salesChannel);
                startActivity(intent);

            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start. If CAMERA is missing and the system says a rationale should be
        // shown, only a toast appears and no request is made; otherwise the permission dialog is
        // requested.
        boolean permissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!permissionGranted) {
            boolean showRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            if (showRequestPermissionRationale) {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
            }
        }
    }

    public class HardwareByChannelTask extends AsyncTask<Integer, String, Hardware> {

        /**
         * Stays 0 unless the server call throws CodedException, in which case it holds e.code;
         * onPostExecute treats 0 as success.
         */
        public int errorCode = 0;

        @Override
        public Hardware doInBackground(Integer... params) {
            Hardware h = null;
            try {
                // Activates the scanned hardware (params[0]) for the channel's id and type.
                h = ServerApi.instance.activateHardware(salesChannel.id, salesChannel.type, params[0]);
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return h;
        }
        public void onProgressUpdate(String... progress) {
        }
        public void onPostExecute(Hardware hw) {
            hideProgress();

            if (errorCode == 0) {
                // On success the screen closes; the returned Hardware is not used here.
                finish();
            } else {
                // Every error code, 401 included, goes to handleHttpError.
                switch (errorCode) {
                    case 401:
                        handleHttpError(errorCode);
                        break;
                    default:
                        handleHttpError(errorCode);
                        break;
                }
            }
        }
    }

    public class HardwareByIdTask extends AsyncTask<Integer, String, Hardware> {

        public int errorCode = 0;

        @Override
        public Hardware doInBackground(Integer... params) {
            Hardware h = null;
            try {
                // params[0] is the id parsed from the scanned QR code.
                h = ServerApi.instance.fetchHardwareById(params[0]);
            } catch (CodedException e) {
                e.printStackTrace();
                errorCode = e.code;
            }
            return h;
        }
        public void onProgressUpdate(String... progress) {
        }
        public void onPostExecute(Hardware hw) {
            hideProgress();

            if (errorCode == 0) {
                // Switches the ViewFlipper to its second child.
                viewFlipper.setDisplayedChild(1);

                // The offer counts as unavailable when no hardware came back, its id is 0, or its
                // saleChannel is non-blank after trimming (for example "  " counts as blank, " A1"
                // does not). In that case the activate button is hidden and the title text is
                // replaced.
                if (hw == null || hw.id == 0 || hw.saleChannel.trim().length() > 0) {
                    activateButton.setVisibility(View.INVISIBLE);
                    ((TextView) findViewById(R.id.title)).setText("Offer is not available now.");
                }

                // Stored even when null or unavailable; onClick reads hardware.id from this field.
                hardware = hw;
            } else {
                switch (errorCode) {
                    case 401:
                        handleHttpError(errorCode);
                        break;
                    default:
                        handleHttpError(errorCode);
                        break;
                }
            }
        }
    }
}
