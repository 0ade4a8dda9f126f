package unnamed;

import android.view.View;

import java.util.List;

/**
 * Plays a loaded track back on a vessel monitor screen: each step hands the next event to the
 * screen, after keeping its position as locationText. The first step comes a second after the
 * panel is made, then playbackSpeed steps a second (1, 2, 4, 8 or 16) until the track ends or the
 * playback is paused. The steps run on the given view's thread.
 */
public class TrackInfoPanel implements Runnable {
    /**
     * 1000 / 16 gives a 62 ms step at the top speed.
     */
    public static final int MAX_SPEED = 16;

    public final List<GeoEvent> events;
    public final TrackPositionListener listener;
    public final View view;
    public int position;
    public int playbackSpeed = 1;
    public String locationText = "";
    public boolean paused;

    public TrackInfoPanel(List<GeoEvent> events, TrackPositionListener listener, View view) {
        this.events = events;
        this.listener = listener;
        this.view = view;
        // Posting from the constructor starts playback without any further call; the first step
        // runs a second later.
        view.postDelayed(this, 1000);
    }

    @Override
    public void run() {
        // A paused or finished run returns without posting again, so the chain stops. Only a new
        // post, with paused cleared, restarts it.
        if (paused || position >= events.size()) {
            return;
        }
        // position advances before the listener runs, so it always names the next event.
        GeoEvent event = events.get(position++);
        locationText = GeoFormat.formatDegreesMinutes(event.latitude, true) + "\n" + GeoFormat.formatDegreesMinutes(event.longitude, false);
        listener.onPositionChanged(event, true);
        // A speed change affects the step after this one. For example, at speed 4 the next step
        // comes 250 ms later.
        view.postDelayed(this, 1000 / playbackSpeed);
    }

    public void increaseSpeed() {
        // Doubling from 1 keeps the speed at 1, 2, 4, 8 or 16 and never above MAX_SPEED.
        if (playbackSpeed < MAX_SPEED) {
            playbackSpeed *= 2;
        }
    }

    public void decreaseSpeed() {
        // Halving stops at 1, so the step never exceeds one second.
        if (playbackSpeed > 1) {
            playbackSpeed /= 2;
        }
    }

    public void pause() {
        paused = true;
        // removeCallbacks drops a step that is already queued; paused stops one that is already
        // running.
        view.removeCallbacks(this);
    }
}
