package unnamed;

import com.rennobex.RennobexService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A point sent to the boat in a message of the GPS receiver ($PIRNSF sentence) or a broadcast
 * command: a potential fishing zone (PfzPoint) or a cyclone position (CyclonePoint). type 1 is
 * a fish zone, 2 a tuna zone, TYPE_CYCLONE a cyclone; time is when the point expires or was
 * observed, in millis.
 */
public class RoutePoint {

    public static final int TYPE_CYCLONE = MapMode.ALERT_CYCLONE;

    /**
     * "hh" with "a" is the 12-hour clock, e.g. 13:05 prints "01:05 PM", in the device's default
     * time zone and locale.
     */
    public static SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy hh:mm a");

    public long id;
    public double latitude;
    public double longitude;
    public int type;
    public long time;

    /** The text shown for the point: the date it expires. */
    public String getTitle() {
        // The trailing space is part of the title.
        return dateFormatter.format(new Date(time)) + " ";
    }

    /**
     * Tells what a $PIRNSF sentence carries: the zone table that HexTableParser reads (marked by
     * "8B") or a cyclone ("$PIRNSF,CYC,..."); null for anything else.
     */
    public static ItemCategory detectCategory(String sentence, RennobexService service) {
        String[] fields = sentence.trim().split(",");
        // The cyclone test comes first, so a CYC sentence that contains "8B" is still a cyclone.
        if (fields.length > 1 && "CYC".equals(fields[1])) {
            return ItemCategory.CycloneMessage;
        }
        // "8B" is looked for anywhere in the sentence, not in one field.
        if (sentence.indexOf("8B") >= 0) {
            return ItemCategory.PfzMessage;
        }
        return null;
    }

}
