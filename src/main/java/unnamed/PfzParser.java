package unnamed;

import java.util.ArrayList;

/**
 * Reads the potential fishing zones of a $PIRNSF zone-table sentence: HexTableParser decodes the
 * table, and each entry becomes a zone point.
 */
public class PfzParser {

    public static ArrayList<NearestSpot> parse(String sentence) {
        ArrayList<NearestSpot> spots = new ArrayList<NearestSpot>();
        for (RoutePoint point : HexTableParser.parseEntries(sentence)) {
            NearestSpot spot = new NearestSpot();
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
