package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * ImageLoaderTask under the name some screens use, with a listener told through onBitmapLoaded:
 * loads the image at a URL into the view, then hands the bitmap on.
 */
public class BitmapLoader extends ImageLoaderTask {

    public interface LoadListener extends ImageLoaderTask.LoadListener {
        void onBitmapLoaded(Bitmap bitmap);

        @Override
        default void onLoaded(Bitmap bitmap) {
            onBitmapLoaded(bitmap);
        }
    }

    public BitmapLoader(ImageView imageView, LoadListener listener) {
        super(imageView, listener);
    }
}
