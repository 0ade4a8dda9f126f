/*
 * Handles a three-item photo dialog for AddOfferActivity. Item 0 records "Take Photo" as the
 * pending action and starts the camera capture intent with request code 3. Item 1 records "Choose
 * from Library" and opens the image picker. Item 2 dismisses the dialog, and any other index does
 * nothing.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.rennobex.AddOfferActivity;

public class BidOfferPhotoDialogListener implements DialogInterface.OnClickListener {

    public final AddOfferActivity activity;

    public BidOfferPhotoDialogListener(final AddOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        DateUtils2.isJellyBeanOrNewer();
        if (which == 0) {
            activity.pendingPermissionAction = "Take Photo";
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // start the image capture Intent
            activity.startActivityForResult(takePictureIntent, 3);
        } else if (which == 1) {
            activity.pendingPermissionAction = "Choose from Library";
            activity.openImagePicker();
        } else if (which == 2) {
            dialog1.dismiss();
        }
    }

}
