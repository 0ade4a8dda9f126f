/*
 * Plays three track samples through a PlaybackController on Robolectric's paused main looper. It
 * checks that stop halts further events and that ten speedUp calls leave the step at FASTEST_STEP.
 * It also checks that a restart resumes where playback stopped and ends on its own after the last
 * sample.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A track played back on the track screens' map. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackPlaybackTest {
    @Test
    public void playbackMovesThroughTheTrackInOrderUntilStoppedOrDone() {
        final ArrayList<GeoEvent> seen = new ArrayList<GeoEvent>();
        ArrayList<TrackSample> samples = new ArrayList<TrackSample>();
        for (int i = 0; i < 3; i++) {
            TrackSample sample = new TrackSample();
            // The samples sit at latitudes 10, 11 and 12, each 100 in distance over 10 seconds, so
            // every event's speed and position can be predicted.
            sample.latitude = 10 + i;
            sample.distance = 100;
            sample.seconds = 10;
            samples.add(sample);
        }
        PlaybackController player = new PlaybackController(samples, new MapStateListener() {
            @Override
            public void onMapEvent(GeoEvent event, boolean forward) {
                seen.add(event);
            }
        }, Robolectric.buildActivity(Activity.class).setup().get().getWindow().getDecorView());
        player.start();
        // idle runs only what is due now, so one event arrives before stop, and the 30 seconds
        // after stop add none.
        shadowOf(Looper.getMainLooper()).idle();
        player.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, seen.size());
        // 36.0 is 100 / 10 = 10 per second, times 3.6.
        assertEquals(36.0, seen.get(0).speed, 1e-9);

        player.start();
        for (int i = 0; i < 10; i++) {
            player.speedUp();
        }
        assertEquals(PlaybackController.FASTEST_STEP, player.stepMillis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(12.0, seen.get(seen.size() - 1).latitude, 0);
        // The restart goes on from the second sample, so two more events make three, the last at
        // latitude 12, and playback stops itself.
        assertEquals(3, seen.size());
        assertFalse(player.running);
    }
}
