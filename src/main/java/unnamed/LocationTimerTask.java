package unnamed;

import com.rennobex.FishTrackerApplication;
import com.rennobex.LocationUpdatesService;

import java.util.TimerTask;

/**
 * Runs on the location service's timer: each run stores the last known position as a position
 * record, so the log shows where the phone was even while it does not move.
 */
public class LocationTimerTask extends TimerTask {

    public final LocationUpdatesService service;

    public LocationTimerTask(LocationUpdatesService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Without a position yet, nothing is stored on this run.
        if (service.lastLocation == null) {
            return;
        }
        PositionRecord record = new PositionRecord();
        record.type = PositionRecord.TYPE_POSITION;
        // The wall-clock time of this run, not of the fix.
        record.timestamp = System.currentTimeMillis();
        record.createdAt = record.timestamp;
        record.latitude = service.lastLocation.getLatitude();
        record.longitude = service.lastLocation.getLongitude();
        // Runs on the timer's own thread. Holding the list's lock keeps add, save and clear
        // together, so any records already queued are saved with this one and the list ends empty.
        synchronized (service.records) {
            service.records.add(record);
            FishTrackerApplication.database.saveRecordPoints(service.records);
            service.records.clear();
        }
    }
}
