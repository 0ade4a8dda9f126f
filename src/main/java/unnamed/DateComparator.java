/*
 * Orders Expedition objects chronologically by start date, earliest first, after parsing each ISO
 * start date to epoch milliseconds with DateUtils2.
 */
package unnamed;

import com.rennobex.ExpeditionListActivity;
import com.rennobex.ReportActivity;

import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator {

    public DateComparator(ReportActivity activity) {

    }

    public DateComparator(ExpeditionListActivity activity) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        int compareResult = 0;
        Expedition track1 = (Expedition) o1;
        Expedition track2 = (Expedition) o2;

        // If either date fails to parse, the stack trace is printed and the pair compares as equal
        // (0).
        try {

            Date startDate1 = new Date(DateUtils2.parseIsoMillis(track1.startDate));
            Date startDate2 = new Date(DateUtils2.parseIsoMillis(track2.startDate));

            compareResult = Double.compare(startDate1.getTime(), startDate2.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return compareResult;

    }
}
