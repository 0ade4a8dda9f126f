/*
 * Scans barcodes from the camera and, on the first one seen, updates the status of the service
 * ticket passed in the intent. The surface callback starts the camera source once the preview
 * surface exists and stops it when the surface goes away. The camera feeds the barcode detector,
 * whose processor posts detections to the UI thread. There the first posted detection shows its
 * raw value, sets statusTaskStarted and starts SendStatusTask, whose success closes the screen.
 */
package com.rennobex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.rennobex.hd.R;
import com.rennobex.models.ServiceTicket;

import java.io.IOException;

import unnamed.CategoryApi;
import unnamed.ApiException;
import unnamed.BaseActivity;

/**
 *  This activity decodes a QR code into string.
 */
public class QRCodeActivity extends BaseActivity{
	public SurfaceView surfaceView;
	public TextView barcodeValueView;
	public BarcodeDetector barcodeDetector;
	public CameraSource cameraSource;
	public ServiceTicket ticket;
	/**
	 * Read and written only inside runnables posted to the UI thread, so the check and the set
	 * cannot race. It is never reset, so later scans in the same activity are ignored.
	 */
	private boolean statusTaskStarted;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode);

		ticket = (ServiceTicket) getIntent().getParcelableExtra(
				"extra");

		surfaceView=(SurfaceView)findViewById(R.id.surface_view);
		barcodeValueView = (android.widget.TextView) findViewById(R.id.barcode_value);  // Barcode value as a string

		barcodeDetector =
			    new BarcodeDetector.Builder(this)
			        .setBarcodeFormats(Barcode.ALL_FORMATS)
			        .build();

		// Camera frames go straight into barcodeDetector; the preview size is a request that the
		// camera may adjust.
		cameraSource =
		    new CameraSource.Builder(this, barcodeDetector)
		        .setRequestedPreviewSize(1600, 1024)
		        .setAutoFocusEnabled(true)
		        .build();


		surfaceView
		.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				cameraSource.stop();
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				
				try {
					// An IOException, or a SecurityException from a missing camera permission, is
					// only logged, which leaves the preview blank.
					cameraSource.start(surfaceView.getHolder());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				
			}
		});

		barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {

			@Override
			public void release() {

			}

			@Override
			public void receiveDetections(Detector.Detections<Barcode> detections) {
				// Detections arrive off the UI thread, so the array is captured as final and the
				// view is touched only inside the posted runnable.
				final SparseArray<Barcode> detectedItems = detections.getDetectedItems();
			    if (detectedItems.size() != 0) {
			    	
			    	barcodeValueView.post(new Runnable() {    // Use the post method of the TextView
			    		public void run() {
			    			if (statusTaskStarted) {
			    				return;
			    			}
			    			statusTaskStarted = true;
			    			System.out.println("devuser:" + detectedItems.size());
			    			barcodeValueView.setText(
			    					detectedItems.valueAt(0).rawValue); // Update the TextView
				    		showProgress();
							// Only the first posted detection starts a SendStatusTask.
							SendStatusTask task = new SendStatusTask();
							task.execute();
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

	public class SendStatusTask extends AsyncTask<Void, String, Void> {

		public int errorCode = 0;

		@Override
		public Void doInBackground(Void... voids) {
			try {
				String status = "started";
				// Toggles the ticket: "started" becomes "closed", and any other status, including
				// null, becomes "started".
				if ("started".equals(ticket.status)) {
					status = "closed";
				}
				CategoryApi.instance.updateTicketStatus(ticket.id, status);
			} catch (ApiException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			hideProgress();
			// errorCode 0 means the update went through; otherwise the ApiException code is passed
			// on to handleHttpError.
			if (errorCode == 0) {
				closeScreen(QRCodeActivity.this);
			} else if(errorCode == 401){
				handleHttpError(errorCode);
			} else {
				handleHttpError(errorCode);
			}
		}

		@Override
		public void onProgressUpdate(String... values) {

		}
	}
	
	public static void closeScreen(QRCodeActivity qrCodeActivity) {
		qrCodeActivity.finish();
		
	}

}
