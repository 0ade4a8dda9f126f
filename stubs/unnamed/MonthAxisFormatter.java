package unnamed;

import com.rennobex.HomeTVActivity;

import java.util.ArrayList;

/**
 * Chart stand-in (MPAndroidChart is not served): labels HomeTVActivity's monthly bars (x = month
 * index) with the month names it lists.
 */
public class MonthAxisFormatter extends HourAxisFormatter {

    public MonthAxisFormatter(HomeTVActivity activity, ArrayList<String> months) {
        super(activity, months);
    }
}
