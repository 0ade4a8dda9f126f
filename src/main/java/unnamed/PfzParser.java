package unnamed;

import java.util.ArrayList;

/**
 * Reads the potential fishing zones of a $PIRNSF zone-table sentence: HexTableParser decodes the
 * table, and each entry becomes a zone point.
 */
public class PfzParser {

    public static ArrayList<PfzPoint> parse(String sentence) {
        // The result follows the order of the decoded entries.
        ArrayList<PfzPoint> spots = new ArrayList<PfzPoint>();
        for (RoutePoint point : HexTableParser.parseEntries(sentence)) {
            // Only id, position, type and time are copied; the depth and distance ranges stay 0.
            PfzPoint spot = new PfzPoint();
            spot.id = point.id;
            spot.latitude = point.latitude;
            spot.longitude = point.longitude;
            spot.type = point.type;
            spot.time = point.time;
            spots.add(spot);
        }
        return spots;
    }
}
