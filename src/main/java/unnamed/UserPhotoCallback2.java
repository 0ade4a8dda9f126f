/*
 * Image load callback that stores the loaded bitmap as the given user's avatar; the activity
 * argument is not kept.
 */
package unnamed;

import android.graphics.Bitmap;

import com.rennobex.TopUpSubActivity;
import com.rennobex.models.User;

public class UserPhotoCallback2 implements ImageLoaderTask.LoadListener {

    public final User user;

    public UserPhotoCallback2(final TopUpSubActivity activity, final User user) {
        this.user = user;
    }

    @Override
    public void onLoaded(Bitmap b) {
        user.avatar = b;
    }

}
