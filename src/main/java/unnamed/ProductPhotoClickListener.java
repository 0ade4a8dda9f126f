/*
 * Handles a three-option photo dialog for product editing. Option 0 starts camera capture, option
 * 1 opens the image picker, and option 2 closes the dialog. The first two store the chosen label
 * in activity.pendingOption before acting.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.rennobex.ProductEditActivity;

public class ProductPhotoClickListener
	implements DialogInterface.OnClickListener {
	public final ProductEditActivity activity;
	public ProductPhotoClickListener(ProductEditActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		DateUtils2.isJellyBeanOrNewer();
		if (which == 0) {
			activity.pendingOption = "Take Photo";
			final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// Request code 3 is what the activity's result callback receives for this capture.
			activity.startActivityForResult(captureIntent, 3);

		}
		else if (which == 1) {
			activity.pendingOption = "Choose from Library";
			activity.openImagePicker(); // opens gallery
		}
		else if (which == 2) {
			dialog.dismiss();
		}
	}
}
