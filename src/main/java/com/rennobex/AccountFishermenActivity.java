/*
 * Shows and edits a fisherman's profile. onCreate wires the form, translates its labels and starts
 * LoadProfileTask behind a progress indicator, and that task fills the fields and images from the
 * fetched User. Taps on the picture open a gallery chooser, and the result, scaled to 512 pixels
 * wide, is kept in bitmap. The signature button starts SignatureActivity, and the file name it
 * returns becomes user.userUrl. Submit checks the required fields, copies every field back into
 * the shared user object and runs SubmitProfileTask, which uploads any new picture before updating
 * the user; until loading succeeds, user is null and submit does nothing.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;
import com.rennobex.models.User;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.CodedException;
import unnamed.DialogHelper;
import unnamed.JsonHelper;
import unnamed.LoadingIndicator;
import unnamed.ImageLoader;
import unnamed.ServerApi;
import unnamed.Translations;

public class AccountFishermenActivity extends LoadingIndicator implements
		View.OnClickListener {
	/**
	 * Profile fetched by LoadProfileTask and then edited in place by onClick, onActivityResult and
	 * SubmitProfileTask, so this one object is what gets sent to the server.
	 */
	public User user;
	public EditText boatNameInput;
	public EditText captainNameInput;
	public EditText regNoInput;
	public EditText phoneInput;
	public EditText boatIdInput;
	public EditText ownerNameInput;
	public EditText villageInput;
	public EditText streetInput;
	public EditText doorNoInput;
	public ImageView profilePic;
	public ImageView cameraImage;
	public Button submitButton;
	/**
	 * New picture chosen in this session, already scaled to 512 pixels wide; while null, no upload
	 * happens and the stored profile picture name is kept.
	 */
	public Bitmap bitmap;
	public Button signatureButton;
	public ImageView signImage;
	/**
	 * Server file name given to the picture being uploaded, set by SubmitProfileTask just before
	 * the upload call.
	 */
	public String imagePath;
	public Button changePasswordButton;
	public Button sharedTracksButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_fishermen);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.app_name);
		setSupportActionBar(toolbar);
		profilePic = (ImageView) findViewById(R.id.profilePic);
		profilePic.setOnClickListener(this);
		cameraImage= (ImageView) findViewById(R.id.cameraImage);
		cameraImage.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
		signatureButton = (Button) findViewById(R.id.signature);
		signatureButton.setOnClickListener(this);
		
		changePasswordButton = (Button) findViewById(R.id.changepassword);
		changePasswordButton.setText(Translations.getInstance()
				.translateToCurrentLanguage(R.string.menu_change_password));
		changePasswordButton.setOnClickListener(this);
		
		sharedTracksButton = (Button) findViewById(R.id.shared_tracks);
		sharedTracksButton.setText(Translations.getInstance()
				.translateToCurrentLanguage(R.string.label_shared_track));
		sharedTracksButton.setOnClickListener(this);

		captainNameInput = (EditText) findViewById(R.id.captainName);
		boatNameInput = (EditText) findViewById(R.id.boatName);
		regNoInput = (EditText) findViewById(R.id.regNo);
		phoneInput = (EditText) findViewById(R.id.phone);
		boatIdInput = (EditText) findViewById(R.id.boatID);
		ownerNameInput = (EditText) findViewById(R.id.ownerName);
		villageInput = (EditText) findViewById(R.id.village);
		streetInput = (EditText) findViewById(R.id.street);
		doorNoInput = (EditText) findViewById(R.id.doorNo);
		signImage = (ImageView) findViewById(R.id.sign);
		
		TextView lblCaptainName = (TextView) findViewById(R.id.lblCaptainName);
		TextView lblBoatName = (TextView) findViewById(R.id.lblBoatName);
		TextView lblBoatRegNo = (TextView) findViewById(R.id.lblBoatRegNo);
		TextView lblPhone = (TextView) findViewById(R.id.lblPhone);
		TextView lblBoatNo = (TextView) findViewById(R.id.lblBoatNo);
		TextView lblBoatOwnerName = (TextView) findViewById(R.id.lblBoatOwnerName);
		TextView lblDoorNo = (TextView) findViewById(R.id.lblDoorNo);
		TextView lblStreet = (TextView) findViewById(R.id.lblStreet);
		TextView lblVillage = (TextView) findViewById(R.id.lblVillage);
		
		// Label texts come from Translations at runtime rather than from the layout, so they
		// follow the language chosen in the app.
		lblCaptainName.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_crew));
		lblBoatName.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_boat_name));
		lblBoatRegNo.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_register_no));
		lblPhone.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_username));
		
		lblBoatNo.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_boat_no));
		lblBoatOwnerName.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_boat_owner));
		lblDoorNo.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_door_no));
		lblStreet.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_street));
		lblVillage.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_village));
		
		
		// The indicator stays up until LoadProfileTask.onPostExecute hides it, whether the fetch
		// succeeds or fails.
		showProgress();
		new LoadProfileTask().execute();
	}

	/**
	 * Load profile
	 */
	public class LoadProfileTask extends AsyncTask<Void, Void, User> {
		/**
		 * Stays 0 unless fetchUser throws; onPostExecute checks this code, not a null result, to
		 * choose between filling the form and handleHttpError.
		 */
		public int errorCode;

		@Override
		public User doInBackground(Void... params) {
			User profile = null;
			try {
				profile = ServerApi.instance.fetchUser();
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			return profile;
		}

		@SuppressWarnings("unused")
		@Override
		public void onPostExecute(User result) {
			hideProgress();
			if (errorCode == 0) {
				// dismiss dialog and show result
				user = result;
				
				boatNameInput.setText(user.boatName);
				captainNameInput.setText(user.captainName);
				regNoInput.setText(user.registrationNo);
				phoneInput.setText(user.phone);
				// A boat ID already stored on the server is shown read-only, while a null, empty
				// or whitespace-only one leaves the field editable so it can be entered.
				if (user.boatId != null && user.boatId.trim().length() != 0) {
					boatIdInput.setText(user.boatId);
					boatIdInput.setEnabled(false);
				} else {
					boatIdInput.setEnabled(true);
				}
				ownerNameInput.setText(user.displayName);
				doorNoInput.setText(user.doorNo);
				villageInput.setText(user.village);
				streetInput.setText(user.street);
				ImageLoader loader = new ImageLoader(getApplicationContext());
				String url = user.profilePic;
				// The stored value is only a file name, so the server's profile download path is
				// put in front of it; an empty name skips loading and leaves the layout's image.
				if (url != null && url.length() > 0) {
					url = "http://www.server.example:3001/api/Containers/profiles/download/" + user.profilePic;
					if (url != null && url.trim().length() > 0)
						loader.displayImage(url, profilePic);
				}
				// The signature image is fetched the same way from the same download path, with
				// userUrl as its file name.
				ImageLoader loader1 = new ImageLoader(getApplicationContext());
				url = user.userUrl;
				if (url != null && url.length() > 0) {
					url = "http://www.server.example:3001/api/Containers/profiles/download/" + user.userUrl;
					if (url != null && url.trim().length() > 0)
						loader1.displayImage(url, signImage);
				}
			} else {
				// show error
				handleHttpError(errorCode);
			}
		}
	}

	/**
	 * Hides the progress shown before the submit, then finishes so the previous screen returns.
	 */
	public static void closeAfterSave(AccountFishermenActivity activity) {
		activity.hideProgress();
		activity.finish();
	}

	public final void openImagePicker() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 2 equals REQUEST_GET_IMAGE_CODE, so the picked image is handled by the
		// gallery branch of onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "Select Image"), 2);
	}
	@Override
	public void onClick(View v) {
		// Both the picture itself and the camera icon open the same chooser.
		if (v == cameraImage || v == profilePic) {
			openImagePicker();
		} else if (v == submitButton && user != null) {
			boolean shouldSubmit = true;
			// Checks run in order and only the first failing one is shown; a picture is required
			// only when none was picked now and the profile has none stored.
			if (bitmap == null && TextUtils.isEmpty(user.profilePic)) {
				// show user to take picture
				DialogHelper.showAlert(getString(R.string.label_error),
						getString(R.string.label_select_image), this);
				shouldSubmit = false;
			} else if (TextUtils.isEmpty(captainNameInput.getText())) {
				DialogHelper.showAlert(getString(R.string.label_error),
						getString(R.string.label_enter_captain_name), this);
				shouldSubmit = false;
			} else if (TextUtils.isEmpty(boatNameInput.getText())) {
				DialogHelper.showAlert(getString(R.string.label_error),
						getString(R.string.label_enter_boat_name), this);
				shouldSubmit = false;
			} else if (TextUtils.isEmpty(ownerNameInput.getText())) {
				DialogHelper.showAlert(getString(R.string.label_error),
						getString(R.string.label_enter_boat_owner_name), this);
				shouldSubmit = false;
			}
			// All fields are copied, including optional ones left blank, which go to the server as
			// empty strings.
			if (shouldSubmit) {
				user.boatName = boatNameInput.getText().toString();
				user.captainName = captainNameInput.getText().toString();
				user.registrationNo = regNoInput.getText().toString();
				user.phone = phoneInput.getText().toString();
				user.boatId = boatIdInput.getText().toString();
				user.street = streetInput.getText().toString();
				user.village = villageInput.getText().toString();
				user.doorNo = doorNoInput.getText().toString();
				user.displayName = ownerNameInput.getText().toString();

				showProgress();
				SubmitProfileTask task = new SubmitProfileTask();
				task.execute();
			}
		}
		else if (v == signatureButton) {
			// Request code 1 is matched by the signature branch of onActivityResult.
			startActivityForResult(new Intent(this, SignatureActivity.class), 1);
		} else if (v == changePasswordButton) {
			startActivity(new Intent(this, ChangePinActivity.class));
		} else if (v == sharedTracksButton) {
			startActivity(new Intent(this, SharedTrackListActivity.class));
		} 

	}

	private static final int REQUEST_CAMERA_CODE = 3;
	private static final int REQUEST_GET_IMAGE_CODE = 2;

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		if (requestCode == REQUEST_CAMERA_CODE
				&& resultCode == Activity.RESULT_OK) {
			Bundle extras = imageReturnedIntent.getExtras();
			Bitmap imageBitmap = (Bitmap) extras.get("data");
			// Width is fixed at 512 and height keeps the aspect ratio, so a 1024 by 768 thumbnail
			// gives 512 / 1024 * 768 = 384, a 512 by 384 bitmap.
			int height = (int) (((double) (512) / (double) imageBitmap
					.getWidth()) * imageBitmap.getHeight());
			bitmap = Bitmap
					.createScaledBitmap(imageBitmap, 512, height, true);
			profilePic.setImageBitmap(bitmap);
		} else if (requestCode == REQUEST_GET_IMAGE_CODE
				&& resultCode == Activity.RESULT_OK) {
			// check if application contains a new image
			if (imageReturnedIntent == null) {
				DialogHelper.showAlert(getString(R.string.label_error),
						"Unable to load image", this);
				return;
			}
			Uri selectedImage = imageReturnedIntent.getData();
			InputStream imageStream = null;
			try {
				imageStream = getContentResolver().openInputStream(
						selectedImage);
				// decodeStream gives null for content it cannot decode as an image, which gets the
				// same alert as a file that cannot be opened.
				Bitmap bmp = BitmapFactory.decodeStream(imageStream);
				if (bmp == null) {
					DialogHelper.showAlert(getString(R.string.label_error),
							"Unable to load image", this);
					return;
				}
				// Same scaling as the camera branch, with the height truncated: a 3000 by 4000
				// photo gives 512 / 3000 * 4000 = 682.67, so 512 by 682.
				int height = (int) (((double) (512) / (double) bmp
						.getWidth()) * bmp.getHeight());
				bitmap = Bitmap.createScaledBitmap(bmp, 512, height, true);
				profilePic.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				DialogHelper.showAlert(getString(R.string.label_error),
						"Unable to load image", this);
			} finally {
				// The finally block closes the stream on every path, including the early return
				// after a failed decode; errors on close are ignored.
				if (imageStream != null) {
					try {
						imageStream.close();
					} catch (IOException e) {
					}
				}
			}
		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

			// SignatureActivity returns the signature's file name in the filename extra, and it is
			// stored at once so the next submit sends it.
			String userUrl = imageReturnedIntent.getExtras().getString(
					"filename");
			user.userUrl = userUrl;

			ImageLoader loader1 = new ImageLoader(getApplicationContext());
			String url = user.userUrl;
			if (url != null && url.length() > 0) {
				url = "http://www.server.example:3001/api/Containers/profiles/download/" + user.userUrl;
				if (url != null && url.trim().length() > 0)
					loader1.displayImage(url, signImage);
			}

		}

	}

	/**
	 * Request code that onRequestPermissionsResult answers by opening the image chooser when
	 * permission is granted.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 34;

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_CAMERA: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0) {
				// Only the first entry is checked, so each request is treated as asking for a
				// single permission.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openImagePicker();
				} else {
					Toast.makeText(this, "Permission denied",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		}
	}

	/**
	 * Saves the profile off the main thread, and the intValue of the returned JsonHelper decides
	 * in onPostExecute whether the screen closes.
	 */
	public class SubmitProfileTask extends AsyncTask<Void, Void, JsonHelper> {
		public int errorCode = 0;

		@Override
		public JsonHelper doInBackground(Void... params) {
			JsonHelper res = null;
			// With a new picture, the upload runs first, and the profile is updated only when the
			// upload result's intValue is 1001, after the new name has been written into
			// user.profilePic.
			if (bitmap != null) {
				// upload the image
				imagePath = FishTrackerApplication.getConsumerKey()
						+ "_" + System.currentTimeMillis() + ".jpg";
				res = ServerApi.instance.uploadImage(bitmap, imagePath,
						"http://www.server.example:3001/api/Containers/profiles/upload");
				if (res.intValue == 1001) {
					// update this image name in the profile
					user.profilePic = imagePath;
					// now submit profile
					if (ServerApi.instance.updateUser(user) == 0) {
						// When updateUser returns 0 the code becomes 1000; any other return keeps
						// the 1001 from the upload.
						res.intValue = 1000;
					}
				}
			} else {
				// just update profile
				if (ServerApi.instance.updateUser(user) == 0) {
					res = new JsonHelper();
					res.intValue = 1000;
				} else {
					res = new JsonHelper();
					res.intValue = 1001;
				}
			}
			return res;
		}

		@SuppressWarnings("unused")
		@Override
		public void onPostExecute(JsonHelper result) {
			hideProgress();
			// 1001 marks a successful save
			if (result.intValue == 1001) {
				// go back
				closeAfterSave(AccountFishermenActivity.this);
			} else {
				// show error
				handleHttpError(errorCode);
			}
		}
	}
}
