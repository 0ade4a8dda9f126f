/*
 * Keeps no state; the constructor discards the Uri list it receives.
 */
package unnamed;

import android.net.Uri;

import java.util.List;

public class UriListWrapper {
    public UriListWrapper(List<Uri> list) {
    }
}
