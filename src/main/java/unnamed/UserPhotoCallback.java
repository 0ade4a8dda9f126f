/*
 * Stores a loaded bitmap as the given user's avatar; the activity passed to the constructor is not
 * kept.
 */
package unnamed;

import android.graphics.Bitmap;

import com.rennobex.ChannelActivateActivity;
import com.rennobex.models.User;

public class UserPhotoCallback implements BitmapLoader.LoadListener {
    public final User user;

    public UserPhotoCallback(ChannelActivateActivity channelActivateActivity, User user) {
        this.user = user;
    }

    @Override
    public void onBitmapLoaded(Bitmap bmp) {
        this.user.avatar = bmp;
    }
}
