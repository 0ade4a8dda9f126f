package unnamed;

import java.util.ArrayList;

/**
 * Reads a record the receiver frames with "??@@": its type code (3 for a cyclone, as in the alert
 * commands), its order in a series, and then the cyclone fields of a $PIRNSF,CYC sentence
 * (name, then number, label, latitude, longitude, wind speed, wave height and stage for each
 * position). Null when the record is malformed.
 */
public class ItemParser {

    public static ItemRecord parse(String record) {
        // The limit of 3 keeps every comma after the second in the last field. For example,
        // "3,1,A,B" splits into "3", "1" and "A,B".
        String[] fields = record.trim().split(",", 3);
        if (fields.length < 3) {
            return null;
        }
        try {
            ItemRecord item = new ItemRecord();
            item.typeCode = Integer.parseInt(fields[0].trim());
            item.sortOrder = Integer.parseInt(fields[1].trim());
            item.meta = item.typeCode == MapMode.ALERT_CYCLONE ? ItemCategory.CycloneMessage : ItemCategory.PfzMessage;
            // The prefix rebuilds a cyclone sentence so fromSentence reads the remaining fields.
            // Each point is cast to CyclonePoint below.
            ArrayList<RoutePoint> points = CyclonePoint.fromSentence("$PIRNSF,CYC," + fields[2]);
            for (RoutePoint point : points) {
                item.items.add((CyclonePoint) point);
            }
            if (!item.items.isEmpty()) {
                // The label is the first position's name. With no positions it stays as
                // constructed.
                item.label = item.items.get(0).name;
            }
            return item;
        } catch (NumberFormatException e) {
            // Non-numeric type or order codes give null, as does any NumberFormatException raised
            // while reading the points.
            return null;
        }
    }
}
