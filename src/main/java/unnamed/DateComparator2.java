/*
 * Orders expeditions by start date, earliest first, turning each ISO start date string into epoch
 * milliseconds through DateUtils2. The constructor ignores the task it receives.
 */
package unnamed;

import com.rennobex.ExpeditionSuspiciousListActivity;

import java.util.Comparator;
import java.util.Date;

public class DateComparator2 implements Comparator<Expedition> {
    public DateComparator2(ExpeditionSuspiciousListActivity.LoadExpeditionsTask loadExpeditionsTask) {
    }

    @Override
    public int compare(Expedition expedition, Expedition expedition2) {
        int i = 0;
        try {
            Date parse = new Date(DateUtils2.parseIsoMillis(expedition.startDate));
            Date parse2 = new Date(DateUtils2.parseIsoMillis(expedition2.startDate));
            i = Double.compare(parse.getTime(), parse2.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }
}
