/*
 * Acts on a choice in a photo slot's dialog, branching on whether the slot's ImageView carries a
 * tag. For an empty slot, it launches the camera with request code 3 or the image picker. For a
 * filled slot, deleting removes the tagged image from the activity's selection and resets all four
 * slots. For an existing product, it also removes the matching image URL and submits the product
 * again.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.rennobex.AddProductActivity;
import com.rennobex.hd.R;

/**
 * Handles the menu for one photo slot: take a photo, choose one from the library or cancel; for a
 * slot that holds a photo, delete it or cancel.
 */
public class ProductImageDialogListener  implements DialogInterface.OnClickListener {

    public final AddProductActivity activity;
    public final ImageView imageView;

    public ProductImageDialogListener(AddProductActivity a, ImageView v) {
        this.activity = a;
        this.imageView = v;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DateUtils2.isJellyBeanOrNewer();
        boolean bContinue = true;
        Object tag = imageView.getTag();
        // Without a tag, choice 0 opens the camera and 1 the picker. With a tag, choice 0 removes that image.
        if (tag == null) {
            if (which == 0) {
                // The captured photo comes back through the activity's result callback under
                // request code 3.
                activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 3);
            } else if (which == 1) {
                AddProductActivity.startImagePicker(activity);
            } else if (which == 2) {
                dialog.dismiss();
            }
        } else {
            if (which == 0) {
                activity.selectedBitmaps.remove(imageView.getTag());
                // Clears tags and images on all four slots before refreshPhotoViews, so no slot
                // keeps a tag for an image that has been removed.
                activity.photoView1.setTag(null);
                activity.photoView2.setTag(null);
                activity.photoView3.setTag(null);
                activity.photoView4.setTag(null);
                activity.photoView1.setBackgroundResource(R.drawable.border);
                activity.photoView2.setBackgroundResource(R.drawable.border);
                activity.photoView3.setBackgroundResource(R.drawable.border);
                activity.photoView4.setBackgroundResource(R.drawable.border);
                activity.photoView1.setImageResource(R.drawable.ic_add_black_48dp);
                activity.photoView2.setImageResource(R.drawable.ic_add_black_48dp);
                activity.photoView3.setImageResource(R.drawable.ic_add_black_48dp);
                activity.photoView4.setImageResource(R.drawable.ic_add_black_48dp);
                activity.refreshPhotoViews();
                // URL removal and resubmission apply only when editing an existing product.
                if (activity.product != null) {
                    // Slot n maps to URL index n-1, and the URL is removed only if the list is
                    // that long. For example, tapping slot 3 with two URLs removes nothing, sets
                    // bContinue to false and skips the submit.
                    if ((imageView == activity.photoView1) && (activity.product.imageUrls.size() >= 1)) {
                        activity.product.imageUrls.remove(0);
                    }
                    else if ((imageView == activity.photoView2) && (activity.product.imageUrls.size() >= 2)) {
                        activity.product.imageUrls.remove(1);
                    }
                    else if ((imageView == activity.photoView3) && (activity.product.imageUrls.size() >= 3)) {
                        activity.product.imageUrls.remove(2);
                    }
                    else if ((imageView == activity.photoView4) && (activity.product.imageUrls.size() >= 4)) {
                        activity.product.imageUrls.remove(3);
                    }else
                        bContinue = false;

                    if (bContinue) {
                        activity.updateSubmitButton();
                        // The qualified creation binds the new task to this activity instance; it
                        // runs after the URL list has been trimmed.
                        activity.new SubmitProductTask().execute();
                    }

                }

            } else if (which == 1)
                dialog.dismiss();
        }
    }
}
