/*
 * Handles the three-choice photo dialog on the offer screen: choice 0 starts the camera, choice 1
 * opens the activity's image picker, and choice 2 closes the dialog; before opening either source,
 * the chosen label is stored on the activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.rennobex.AddOfferActivity;

public class AddOfferPhotoListener implements DialogInterface.OnClickListener {
	public final AddOfferActivity activity;
	public AddOfferPhotoListener(AddOfferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int selectedOption) {
		DateUtils2.isJellyBeanOrNewer();
		if (selectedOption == 0) {
			activity.pendingPermissionAction = "Take Photo";
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The activity's result handling receives the captured photo under request code 3, so
			// the two must agree.
			activity.startActivityForResult(camera, 3);
		} else if (selectedOption == 1) {
			activity.pendingPermissionAction = "Choose from Library";
			activity.openImagePicker();
		} else if (selectedOption == 2) {
			dialog.dismiss();
		}
	}
}
