package unnamed;

import android.graphics.Bitmap;

import com.rennobex.TopUpLicenseActivity;
import com.rennobex.models.Person;

/**
 * Keeps the loaded picture as the person's logo bitmap; the activity argument is not kept.
 */
public class PersonImageCallback implements ImageLoaderTask.LoadListener {
    public final Person person;

    public PersonImageCallback(TopUpLicenseActivity activity, Person person) {
        this.person = person;
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        // Replaces any earlier logo bitmap; a null result is stored as well.
        person.logoBitmap = bitmap;
    }
}
