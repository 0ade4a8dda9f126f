/*
 * Collects a new worker's details and photo, uploads the photo, then saves the worker record on
 * the server. onCreate binds the form and reads the worker's phone number from the launching
 * intent's "EXTRA" string. onActivityResult scales a picked or captured photo to 512 pixels wide
 * and stores it in image. The add button checks the inputs, then starts UploadImageTask. On server
 * code 1001, UploadImageTask builds a Worker from the form and starts SaveWorkerTask, whose result
 * either closes the screen or shows an error. The fields image, imageName and phone carry state
 * between these steps.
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.DialogHelper;
import unnamed.CodedException;
import unnamed.LoadingIndicator;
import unnamed.JsonHelper;
import unnamed.ServerApi;
import unnamed.Translations;
import unnamed.Worker;

public class AddWorkerActivity extends LoadingIndicator implements View.OnClickListener{
    /**
     * Holds the photo scaled in onActivityResult; onClick refuses to save while it is null, and
     * UploadImageTask sends it.
     */
    public Bitmap image;
	public ImageView productImage;
	public EditText houseNo, crewName, place;
	public Spinner stateSpinner;
	/**
	 * phone is read in onCreate and used in both the image name and the Worker; imageName is set
	 * in UploadImageTask.doInBackground and later copied into the Worker.
	 */
	public String phone,imageName;
	public Button addButton;
	/**
	 * Names the picker to reopen once permission request 123 is granted; onClick sets "Take Photo"
	 * before launching the camera.
	 */
	public String pendingAction = "";

	/**
	 * Posts the Worker off the main thread. A CodedException's code is kept in errorCode, and
	 * onPostExecute uses it to choose between onSaveResult and handleHttpError.
	 */
	public class SaveWorkerTask extends AsyncTask<Void, Void, Integer> {
        public int errorCode = 0;
        
		public Worker worker = null;

		public SaveWorkerTask(Worker worker){
			super();
			this.worker = worker;
		}
		protected Integer doInBackground(Void... params) {
			int id = 0;
			try {
				// The intValue of the server's reply is taken as the new record's id.
				id = ServerApi.instance.addWorker(worker).intValue;
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}	       
			return id;
		}

		protected void onPostExecute(Integer id) {
			// The progress indicator is hidden before either result path runs.
			hideProgress();
			if(errorCode == 0){
				onSaveResult(id);
			}else{
				handleHttpError(errorCode);
			}
		}
	}
	
	private void onSaveResult(Integer id){
		// A non-positive id counts as a failed save, so an alert is shown and the form stays open
		// with its input; a positive id closes the screen.
		if(id <= 0){
			DialogHelper.showAlert(getString(R.string.label_error), getString(R.string.unable_to_process), this);
		}else{
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_edit);		
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
        productImage = (ImageView)findViewById(R.id.productImage);
        // Tapping the image opens the camera through onClick.
        productImage.setOnClickListener(this);
        
		place = (EditText)findViewById(R.id.place);
		place.setHint(Translations.getInstance().translateToCurrentLanguage(R.string.label_place));
		stateSpinner = (Spinner)findViewById(R.id.state);
		houseNo = (EditText)findViewById(R.id.phoneNum);
		houseNo.setHint(Translations.getInstance().translateToCurrentLanguage(R.string.label_house_no));
		crewName = (EditText)findViewById(R.id.name);
		crewName.setHint(Translations.getInstance().translateToCurrentLanguage(R.string.label_crew));
		addButton = (Button)findViewById(R.id.add);
		
		addButton.setOnClickListener(this);
		productImage.setOnClickListener(this);
		
		Intent receivedIntent = getIntent();
    	// This number is shown read-only below and identifies the worker in the image name and the
    	// saved record.
    	phone = receivedIntent.getStringExtra("EXTRA");
    	
    	TextView phoneTV = (TextView)findViewById(R.id.phone);
    	phoneTV.setText(phone);
    	
    	TextView stateTV = (TextView)findViewById(R.id.stateLbl);
    	stateTV.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_state));
	}

	/**
	 * Uploads image and, only after the server answers 1001, builds the Worker from the form's
	 * current contents, so no record is saved without its photo.
	 */
	public class UploadImageTask extends AsyncTask<Void, Void, JsonHelper> {
        public int errorCode = 0;
        
		protected JsonHelper doInBackground(Void... params) {
			JsonHelper response = null;
			// The name joins the phone, an underscore and the current millisecond time; for
			// example, phone "123" at time 42 gives "123_42.jpg".
			imageName = phone + "_" + System.currentTimeMillis() + ".jpg";
			response = ServerApi.instance.uploadImage(image,imageName,"http://www.upload.example:3001/api/Containers/workers/upload");
	       
			return response;
		}

		protected void onPostExecute(JsonHelper response) {
			hideProgress();
			// 1001: image uploaded, now save the worker record
			if(response.intValue == 1001){
				Worker worker = new Worker();
				worker.houseNo = houseNo.getText().toString();
				worker.name = crewName.getText().toString();
				worker.phone = phone;
				// The state is the spinner item's text; onClick allows saving only when the
				// selection is not at position 0.
				worker.state = stateSpinner.getSelectedItem().toString();
				worker.place = place.getText().toString();
				worker.imageName = imageName;
				
				SaveWorkerTask task = new SaveWorkerTask(worker);
		    	task.execute();
			}else{
				handleHttpError(errorCode);
			}
			
			
		}
	}
	@Override
	public void onClick(View v) {
		boolean canSave = false;
		if(v == addButton){
			// only the first missing input is reported
			if(image == null){
				DialogHelper.showAlert(getString(R.string.label_error), getString(R.string.label_select_image), this);
			}else if(TextUtils.isEmpty(crewName.getText())){
            	crewName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.notes_ind, 0, 0, 0);
            }else if(TextUtils.isEmpty(houseNo.getText())){
            	houseNo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.notes_ind, 0, 0, 0);
            }else if(TextUtils.isEmpty(place.getText())){
            	place.setCompoundDrawablesWithIntrinsicBounds(R.drawable.notes_ind, 0, 0, 0);
            }else if(stateSpinner.getSelectedItemPosition()!=0){
				canSave = true;
            }
			if(canSave){
				// This indicator is hidden again in UploadImageTask.onPostExecute.
				showProgress();
				UploadImageTask task = new UploadImageTask();
		    	task.execute();
			}
		}
		if(v == productImage){
			// Kept so onRequestPermissionsResult can relaunch the camera if it is called.
			pendingAction = "Take Photo";
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// Request code 3 is handled by the camera-thumbnail branch of onActivityResult.
			startActivityForResult(cameraIntent, 3);
		}
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);  
		
		// Code 1 is the gallery chooser opened from onRequestPermissionsResult; the photo is read
		// from the returned content URI.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK){		
			if (data == null) {
				DialogHelper.showAlert(getString(R.string.label_error), "Unable to load image", this);	
				return;
			}
			
			Uri selectedImageUri = data.getData();
			InputStream imageStream = null;
			try {
				imageStream = getContentResolver().openInputStream(selectedImageUri);
				// decodeStream returns null for content it cannot decode.
				Bitmap bitImage = BitmapFactory.decodeStream(imageStream);
				if (bitImage == null) {
					DialogHelper.showAlert(getString(R.string.label_error), "Unable to load image", this);
					return;
				}
				
				double actualHeight = bitImage.getHeight();
				double actualWidth = bitImage.getWidth();
				
				// Scales to a fixed width of 512 and keeps the aspect ratio; for example, 1024x768
				// gives (512/1024)*768 = 384 as the height.
				double scaledHeight = (512/actualWidth)*actualHeight;
				
				image = Bitmap.createScaledBitmap(bitImage, 512, (int)scaledHeight, true);

				ImageView imageView = new ImageView(this);
				imageView.setPadding(5, 3, 3, 3);
				imageView.setImageBitmap(image);
				imageView.requestLayout();
				productImage.setImageBitmap(image);
				imageView.requestLayout();
			} catch (FileNotFoundException e) {
				DialogHelper.showAlert(getString(R.string.label_error), "Unable to load image", this);
			}finally{
				// The stream is closed on every path, including the early return, and a failure to
				// close is ignored.
				if(imageStream != null){
					try {
						imageStream.close();
					} catch (IOException e) {
					}
				}
			}
			
		}
		// For code 2, only a missing result is reported.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK){		
			if (data == null) {
				DialogHelper.showAlert(getString(R.string.label_error), "Unable to load image", this);	
				return;
			}
		}
		// The camera returns its thumbnail Bitmap in the "data" extra.
		if (requestCode == 3 && resultCode == Activity.RESULT_OK){		
			// data and its "data" extra are checked before use, as for codes 1 and 2.
			if (data == null || data.getExtras() == null || data.getExtras().get("data") == null) {
				DialogHelper.showAlert(getString(R.string.label_error), "Unable to load image", this);
				return;
			}
			Bitmap bitImage = (Bitmap) data.getExtras().get("data");	
			double actualHeight = bitImage.getHeight();
			double actualWidth = bitImage.getWidth();
			
			// Same scaling as the gallery path; for example, a 160x120 thumbnail becomes 512x384.
			double scaledHeight = (512/actualWidth)*actualHeight;
			image = Bitmap.createScaledBitmap(bitImage, 512, (int)scaledHeight, true);
			ImageView imageView = new ImageView(this);
			imageView.setPadding(5, 3, 3, 3);
			imageView.setImageBitmap(image);
			imageView.requestLayout();
			imageView.requestLayout();
			productImage.setImageBitmap(image);
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. The pending action is relaunched with request
        // codes 3 or 1, which onActivityResult handles.
        if (requestCode == 123) {
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, continue with the pending action
                if(pendingAction.equals("Take Photo")){
					Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(cameraIntent, 3);
				}
				if(pendingAction.equals("Choose from Library")){
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent,"Select Image"), 1);
				}
            }
        }
    }	
}
