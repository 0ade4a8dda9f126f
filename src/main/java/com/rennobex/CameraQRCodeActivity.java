/*
 * Scans a QR code to look up a hardware item and activate it for the sales channel received under
 * the "extra" intent extra. The camera preview starts when the surface is created and feeds a
 * barcode detector, whose results are posted to the main thread. Each new code value is parsed as
 * JSON, and its "id" is sent to LoadScannedHardwareTask. That task flips the view to the result
 * page and hides the activate button when the hardware is missing or its saleChannel is non-blank.
 * Pressing activate runs LoadChannelHardwareTask, which closes the screen on success, and onStart
 * requests the camera permission when it is not yet granted.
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
import java.net.HttpURLConnection;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.CodedException;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import unnamed.ServerApi;

public class CameraQRCodeActivity extends BaseActivity implements View.OnClickListener{

	public SurfaceView surfaceView;
	public BarcodeDetector barcodeDetector;
	public CameraSource cameraSource;
	public Hardware hardware;
	public	SalesChannel salesChannel;
	/**
	 * Identifies this screen's camera permission request when onRequestPermissionsResult is
	 * called.
	 */
	public int permissionRequestCode = 1;

	public ViewFlipper viewFlipper;
	public Button activateButton;
	/**
	 * Remembers every raw value already handled, so a code held in front of the camera triggers
	 * only one lookup even though the detector reports it on each frame.
	 */
	public HashSet<String> scannedCodes = new HashSet<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr);

		salesChannel = getIntent().getParcelableExtra("extra");
		surfaceView = (SurfaceView)findViewById(R.id.surface_view);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

		activateButton = (Button) findViewById(R.id.activate);
		activateButton.setOnClickListener(this);

		barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build();
		cameraSource = new CameraSource
				.Builder(this, barcodeDetector)
				.setRequestedPreviewSize(1600, 1024)
				.setAutoFocusEnabled(true)
				.build();
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// Without the camera permission, start throws SecurityException, which is only
					// logged; the preview stays blank until the activity is relaunched after the
					// grant.
					cameraSource.start(surfaceView.getHolder());
				} catch (IOException ie) {
					ie.printStackTrace();
				}
				catch (SecurityException se) {
					se.printStackTrace();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Stops the preview when the surface goes away; the camera and detector are
				// released in onDestroy.
				cameraSource.stop();
			}
		});
		barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
			@Override
			public void release() {

			}

			@Override
			public void receiveDetections(Detector.Detections<Barcode> detections) {
				// Detections arrive off the main thread, so the work is posted through the button
				// to run on the UI thread; only the first detected item is used.
				final SparseArray<Barcode> items = detections.getDetectedItems();
				if(items.size() != 0) {
					activateButton.post(new Runnable() {
						@Override
						public void run() {
							// The set is read and written only on the UI thread, so it needs no
							// locking.
							if (scannedCodes.contains(items.valueAt(0).rawValue) == false) {
								scannedCodes.add(items.valueAt(0).rawValue);
								String val = items.valueAt(0).rawValue;
								try {
									// A value that is not a JSON object with an integer "id"
									// throws JSONException, which is logged; the value stays in
									// scannedCodes, so it is not retried.
									JSONObject json = new JSONObject(val);
									int id = json.getInt("id");
									showProgress();
									LoadScannedHardwareTask loadTask = new LoadScannedHardwareTask();
									loadTask.execute(id);
								} catch (JSONException je) {
									je.printStackTrace();
								}
							}
						}
					});
				}
			}
		});
	}

	public class LoadScannedHardwareTask extends AsyncTask<Integer, String, Hardware> {

		public	int errorCode = 0;

		@Override
		public Hardware doInBackground(Integer... t) {
			Hardware result = null;
			try {
				result = ServerApi.api.fetchHardwareById(t[0]);
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}

			return result;
		}

		@Override
		public void onProgressUpdate(String... t) {
		}

		@Override
		public void onPostExecute(Hardware result) {
			hideProgress();
			if (errorCode == 0) {
				viewFlipper.setDisplayedChild(1);
				// The checks run in order, so result is known to be non-null before saleChannel is
				// read; a zero id or a non-blank saleChannel also hides the button and shows the
				// unavailable message.
				if (result == null || result.id == 0 || result.saleChannel.trim().length() > 0) {
					activateButton.setVisibility(View.INVISIBLE);
					TextView title = (TextView)findViewById(R.id.title);
					title.setText("Offer is not available now.");
				}
				// Stored even when null or unavailable; onClick reads its id for activation.
				hardware = result;
			} else if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				handleHttpError(errorCode);
			} else {
				handleHttpError(errorCode);
			}
		}
	}

	public class LoadChannelHardwareTask extends AsyncTask<Integer, String, Hardware> {

		public	int errorCode = 0;

		@Override
		public Hardware doInBackground(Integer... t) {
			Hardware result = null;
			try {
				// Activation sends the sales channel's id and type together with the scanned
				// hardware id.
				result = ServerApi.api.activateHardware(salesChannel.id, salesChannel.type, t[0]);
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}

			return result;
		}

		@Override
		public void onProgressUpdate(String... t) {
		}

		@Override
		public void onPostExecute(Hardware result) {
			hideProgress();
			if (errorCode == 0) {
				finish();
			} else if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				handleHttpError(errorCode);
			} else {
				handleHttpError(errorCode);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cameraSource.release();
		barcodeDetector.release();
	}

	@Override
	public void onClick(View view) {
		if (view == activateButton) {
			showProgress();
			LoadChannelHardwareTask loadTask = new LoadChannelHardwareTask();
			// hardware is set only by LoadScannedHardwareTask, so this relies on a completed
			// lookup.
			loadTask.execute(hardware.id);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults) {
		if (requestCode == permissionRequestCode) {
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// On a grant the screen finishes and relaunches itself with the same sales
					// channel, so a new surface calls cameraSource.start with the permission in
					// place.
					salesChannel = getIntent().getParcelableExtra("extra");
					this.finish();
					Intent intent = new Intent(CameraQRCodeActivity.this, CameraQRCodeActivity.class);
					intent.putExtra("extra", salesChannel);
					startActivity(intent);
				} else {
					Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		boolean hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
		if (hasPermission == false) {
			// When Android advises showing a rationale, only a toast is shown and no request is
			// made; otherwise the permission dialog opens and its answer arrives in
			// onRequestPermissionsResult.
			boolean showRational = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
			if (showRational) {
				Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
			}
		}
	}

}
