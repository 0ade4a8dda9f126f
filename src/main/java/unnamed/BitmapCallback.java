/*
 * Receives a loaded bitmap and stores it as the avatar of the user passed to the constructor. The
 * activity argument is not kept.
 */
package unnamed;

import android.graphics.Bitmap;

import com.rennobex.PersonUpdateActivity;
import com.rennobex.models.User;

public class BitmapCallback implements ImageLoaderTask.LoadListener {
    public final User user;

    public BitmapCallback(PersonUpdateActivity activity, User user) {
        this.user = user;
    }

    @Override
    public void onLoaded(Bitmap bm) {
        this.user.avatar = bm;
    }
}
