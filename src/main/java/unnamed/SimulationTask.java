package unnamed;

import com.rennobex.FishTrackerApplication;
import com.rennobex.RennobexService;

import java.util.TimerTask;

/**
 * Runs on the recording service's timer. In debug mode, with no receiver connected, it starts
 * the service's simulated receiver, which feeds a moving $GPRMC position every second; outside
 * debug mode it does nothing, so no made-up position ever reaches a real track.
 */
public class SimulationTask extends TimerTask {

    public final RennobexService service;
    public boolean started;

    public SimulationTask(RennobexService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // started is set before posting, so later timer runs never post a second ticker. Nothing
        // here resets it, so the ticker is posted at most once per task.
        if (FishTrackerApplication.debugMode && !service.connected && !started) {
            started = true;
            // The ticker runs on simHandler's thread, not on the timer's thread.
            service.simHandler.post(service.simTicker);
        }
    }
}
