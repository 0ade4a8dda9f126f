package unnamed;

import android.graphics.Bitmap;

import com.rennobex.UserActivity;
import com.rennobex.models.User;

/**
 * Keeps the loaded profile picture as the user's avatar; the activity argument is not kept.
 */
public class ProfileImageListener implements ImageLoaderTask.LoadListener {
    public final User user;

    public ProfileImageListener(UserActivity activity, User user) {
        this.user = user;
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        // Sets the field only; each call overwrites the previous avatar, a null bitmap included.
        user.avatar = bitmap;
    }
}
