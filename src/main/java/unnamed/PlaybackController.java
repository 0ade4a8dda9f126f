package unnamed;

import android.view.View;

import java.util.ArrayList;

/**
 * Plays a track back: every step hands the next sample to the listener as a GeoEvent, so the
 * screen can move its map there, then waits before the next one. The steps run on the thread of
 * the given view. start restarts at the slowest pace and each speedUp halves the wait, down to
 * FASTEST_STEP; the playback stops by itself after the last sample.
 */
public class PlaybackController implements Runnable {
	public static final long SLOWEST_STEP = 4000L;
	public static final long FASTEST_STEP = 50L;

	public final ArrayList<TrackSample> points;
	public final MapStateListener listener;
	public final View view;
	public int position;
	public boolean running;
	public long stepMillis = SLOWEST_STEP;

	public PlaybackController(ArrayList<TrackSample> points, MapStateListener listener, View view) {
		this.points = points;
		this.listener = listener;
		this.view = view;
	}

	public void start() {
		// Removing a queued step first keeps a second start from running two chains of steps.
		view.removeCallbacks(this);
		running = true;
		// position is not reset: start resumes where stop left off, and after the end a new start
		// stops at once.
		stepMillis = SLOWEST_STEP;
		view.post(this);
	}

	public void stop() {
		running = false;
		view.removeCallbacks(this);
	}

	public void speedUp() {
		// From 4000: 2000, 1000, 500, 250, 125, 62, then 50.
		stepMillis = Math.max(FASTEST_STEP, stepMillis / 2);
	}

	@Override
	public void run() {
		// A step still queued after stop does nothing.
		if (!running) {
			return;
		}
		if (position >= points.size()) {
			running = false;
			return;
		}
		TrackSample sample = points.get(position++);
		GeoEvent event = new GeoEvent();
		event.latitude = sample.latitude;
		event.longitude = sample.longitude;
		event.time = sample.time;
		event.seconds = sample.seconds;
		event.distance = sample.distance;
		// With zero seconds the speed keeps its default; ×3.6 turns e.g. distance 100 over 10
		// seconds into 36.
		if (sample.seconds > 0) {
			event.speed = sample.distance / sample.seconds * 3.6;
		}
		listener.onMapEvent(event, true);
		// The wait is read at each step, so speedUp acts from the next one.
		view.postDelayed(this, stepMillis);
	}
}
