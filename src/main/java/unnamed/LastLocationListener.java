package unnamed;

import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.rennobex.LocationMobileService;
import com.rennobex.LocationUpdatesService;

/**
 * Takes the last known location the fused provider hands back when a location service starts,
 * so the service has a position before its first update arrives.
 */
public class LastLocationListener implements OnCompleteListener<Location> {

    public final LocationUpdatesService updatesService;
    public final LocationMobileService mobileService;

    public LastLocationListener(LocationUpdatesService service) {
        this.updatesService = service;
        // Exactly one of the two services is set, and onComplete relies on that.
        this.mobileService = null;
    }

    public LastLocationListener(LocationMobileService service) {
        this.updatesService = null;
        this.mobileService = service;
    }

    @Override
    public void onComplete(@NonNull Task<Location> task) {
        // isSuccessful is checked first because getResult throws on a failed task. A null location
        // leaves the stored one as it was.
        if (!task.isSuccessful() || task.getResult() == null) {
            return;
        }
        if (updatesService != null) {
            updatesService.lastLocation = task.getResult();
        } else {
            mobileService.lastLocation = task.getResult();
        }
    }
}
