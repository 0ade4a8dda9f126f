/*
 * Dims the map with a black overlay whose opacity follows a seek bar, shows the value as a
 * percentage and saves it as a preference.
 */
package unnamed;

import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennobex.FishTrackerApplication;

public class NightProgressListener
    implements SeekBar.OnSeekBarChangeListener
{

    public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        float f = (float)seekbar.getProgress() / 100F;
        // Color.alpha of opaque black is 255, so progress 50 gives round(0.5 × 255) = 128.
        int j = Math.round(f * (float)Color.alpha(0xff000000));
        label.setText((new StringBuilder()).append("").append(seekbar.getProgress()).append("%").toString());
        System.out.println((new StringBuilder()).append("jdoe:").append(j).toString());
        // At 10 or below the overlay turns fully transparent and 0 is stored, so small values
        // switch dimming off.
        if(seekbar.getProgress() <= 10)
        {
            owner.nightOverlay.setBackgroundColor(Color.argb(0, 0, 0, 0));
            FishTrackerApplication.putIntPref("night_progress", 0);
            if(owner.mapView == null)
                throw new NullPointerException();
        } else
        {
            owner.nightOverlay.setBackgroundColor(Color.argb(j, 0, 0, 0));
            // The raw percentage is saved, not the computed alpha.
            FishTrackerApplication.putIntPref("night_progress", seekbar.getProgress());
            if(owner.mapView == null)
                throw new NullPointerException();
        }
    }

    /**
     * Only onProgressChanged reacts to the seek bar.
     */
    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    public final TextView label;
    public final TrackMapFragment owner;

    public NightProgressListener(TrackMapFragment trackmapfragment, TextView textview)
    {
        owner = trackmapfragment;
        label = textview;
    }
}
