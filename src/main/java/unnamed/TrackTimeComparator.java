/*
 * Sorts Expedition objects by end date, earliest first.
 */
package unnamed;

import com.rennobex.ExpeditionSuspiciousListActivity;

import java.util.Comparator;
import java.util.Date;

public class TrackTimeComparator implements Comparator {
    public TrackTimeComparator(ExpeditionSuspiciousListActivity.LoadExpeditionsTask task) {
    }

    @Override
    public int compare(Object first, Object second) {
        Expedition firstExpedition = (Expedition) first;
        Expedition secondExpedition = (Expedition) second;
        int result;

        try {
            // Both endDate strings are parsed as ISO timestamps to milliseconds and compared
            // numerically. If either fails to parse, the stack trace is printed and the pair
            // compares as equal, so its relative order is left to the sort.
            Date firstDate = new Date(DateUtils2.parseIsoMillis(firstExpedition.endDate));
            Date secondDate = new Date(DateUtils2.parseIsoMillis(secondExpedition.endDate));
            result = Double.compare(firstDate.getTime(), secondDate.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }

        return result;
    }
}
