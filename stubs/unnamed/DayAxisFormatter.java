package unnamed;

import com.rennobex.HomeTVActivity;

import java.util.ArrayList;

/**
 * Chart stand-in (MPAndroidChart is not served): labels HomeTVActivity's weekly bars (x = index
 * of the day) with the day numbers it lists.
 */
public class DayAxisFormatter extends HourAxisFormatter {

    public DayAxisFormatter(HomeTVActivity activity, ArrayList<String> days) {
        super(activity, days);
    }
}
