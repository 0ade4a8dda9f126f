package unnamed;

import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennobex.FishTrackerApplication;

/**
 * Sets how dark the night overlay over the map is from the brightness seek bar, and stores the
 * value as the night_progress preference.
 */
public class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final TrackMapFragment2 owner;
    public final TextView label;

    public BrightnessSeekListener(TrackMapFragment2 owner, TextView label) {
        this.owner = owner;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label shows the raw percentage even when the overlay is off at 10 or below.
        this.label.setText(progress + "%");
        // Up to 10 percent turns the overlay off and stores 0; above that, 0..100 maps to alpha
        // 0..255, so 40 gives 102.
        if (progress <= 10) {
            FishTrackerApplication.putIntPref("night_progress", 0);
            this.owner.nightOverlay.setBackgroundColor(Color.argb(0, 0, 0, 0));
        } else {
            FishTrackerApplication.putIntPref("night_progress", progress);
            // 11 gives round(28.05) = 28 and 100 gives 255.
            this.owner.nightOverlay.setBackgroundColor(Color.argb(Math.round(progress / 100f * 255), 0, 0, 0));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
