package unnamed;

import com.rennobex.HomeTVActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Chart stand-in (MPAndroidChart is not served): labels HomeTVActivity's yearly bars, which run
 * from the earliest year it lists (x = 0) one year per bar.
 */
public class YearAxisFormatter extends DefaultValueFormatter {

    public final ArrayList<Integer> years;

    public YearAxisFormatter(HomeTVActivity activity, ArrayList<Integer> years) {
        this.years = years;
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (years.isEmpty() || index != value || index < 0 || index > Collections.max(years) - Collections.min(years)) {
            return "";
        }
        return String.valueOf(Collections.min(years) + index);
    }
}
