/*
 * Contract for objects that save their state into a Parcelable and restore from one.
 */
package unnamed;

import android.os.Parcelable;

public interface StateSavable {
    void restoreState(Parcelable state);

    Parcelable saveState();
}
