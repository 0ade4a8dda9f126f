package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.rennobex.AddSaleProductActivity;
import com.rennobex.hd.R;

import java.util.ArrayList;

/**
 * Handles the menu for one photo slot of the sale product form. An empty slot offers camera (0),
 * library (1) and cancel (2); a slot holding a photo offers delete (0) and cancel (1).
 */
public class PhotoOptionListener implements DialogInterface.OnClickListener {

    public final AddSaleProductActivity activity;
    public final ImageView imageView;

    public PhotoOptionListener(AddSaleProductActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null tag marks an empty slot; a filled slot carries its bitmap as the tag.
        Object tag = imageView.getTag();
        if (tag == null) {
            if (which == 0) {
                // The activity reads the camera's result under request code 3.
                activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 3);
            } else if (which == 1) {
                AddSaleProductActivity.openGallery(activity);
            } else {
                dialog.dismiss();
            }
        } else if (which == 0) {
            // The tag must be in bitmaps, since the index found is used to remove by position.
            int index = activity.bitmaps.indexOf(tag);
            activity.bitmaps.remove(index);
            // An image already on the server loses its name too, and the later ones move up.
            if (activity.existingImageIndexes.remove(index) && index < activity.product.imageUrls.size()) {
                activity.product.imageUrls.remove(index);
            }
            // Indexes above the removed one drop by one: removing 1 from {0, 2, 3} gives {0, 1,
            // 2}.
            ArrayList<Integer> existing = new ArrayList<Integer>(activity.existingImageIndexes);
            activity.existingImageIndexes.clear();
            for (int i : existing) {
                activity.existingImageIndexes.add(i > index ? i - 1 : i);
            }
            ImageView[] slots = {activity.image1View, activity.image2View, activity.image3View, activity.image4View};
            // All four slots are reset to the empty look and tag before refreshImages runs, so no
            // slot keeps a stale tag.
            for (ImageView slot : slots) {
                slot.setTag(null);
                slot.setBackgroundResource(R.drawable.border);
                slot.setImageResource(R.drawable.ic_add_black_48dp);
            }
            activity.refreshImages();
        } else {
            dialog.dismiss();
        }
    }
}
