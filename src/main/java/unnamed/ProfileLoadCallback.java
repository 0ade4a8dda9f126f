package unnamed;

import android.graphics.Bitmap;

import com.rennobex.DeviceUpdateActivity;
import com.rennobex.models.User;

/**
 * Keeps the loaded profile picture as the user's avatar, so the screen shows it without loading
 * it again.
 */
public class ProfileLoadCallback implements ImageLoaderTask.LoadListener {
    public final User user;

    public ProfileLoadCallback(DeviceUpdateActivity activity, User user) {
        this.user = user;
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        // Sets the field only; each call overwrites the previous avatar, and a null bitmap clears
        // it.
        user.avatar = bitmap;
    }
}
