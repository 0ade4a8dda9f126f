package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A cyclone position (a row of the Cyclone table), from a cyclone alert command or a $PIRNSF
 * cyclone sentence. number is the radius of the alert area, label the direction of movement and
 * category the stage (MapMode.CYCLONE_ codes).
 */
public class CyclonePoint extends RoutePoint {

    public String name;
    public int number;
    public String label;
    public String category;
    public String windSpeed;
    public String waveHeight;
    public String clear;

    /**
     * Reads a cyclone alert command as FishManagerMessageActivity builds it:
     * t=3&l=lat&g=lng&r=radius&d=direction&w=wind speed[&s=stage]. Null when it holds no position.
     */
    public static CyclonePoint fromCommand(String command) {
        HashMap<String, String> params = new HashMap<String, String>();
        for (String part : command.split("&")) {
            // The limit of 2 keeps any '=' inside a value. Parts without '=' are dropped.
            String[] param = part.split("=", 2);
            if (param.length == 2) {
                // Values are trimmed, and a repeated key keeps its last value.
                params.put(param[0], param[1].trim());
            }
        }
        try {
            CyclonePoint point = new CyclonePoint();
            point.type = TYPE_CYCLONE;
            // A missing l or g hands null to parseDouble, which throws, so the whole command gives
            // null.
            point.latitude = Double.parseDouble(params.get("l"));
            point.longitude = Double.parseDouble(params.get("g"));
            // The cast drops the fraction of the radius: r=12.7 gives 12.
            point.number = (int) GeoFormat.parseDoubleSafe(params.get("r"));
            // String.valueOf turns a missing d into the text "null", not a null reference.
            point.label = String.valueOf(params.get("d"));
            point.windSpeed = params.get("w");
            // w and s stay null when absent.
            point.category = params.get("s");
            point.name = "Cyclone";
            // The time is when the command was parsed; the command itself carries none.
            point.time = System.currentTimeMillis();
            return point;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a cyclone sentence: $PIRNSF,CYC,name,number,label,lat,lng,wind speed,wave height,stage
     * with one group of the last seven fields per cyclone position. Malformed groups are skipped.
     */
    public static ArrayList<RoutePoint> fromSentence(String sentence) {
        ArrayList<RoutePoint> points = new ArrayList<RoutePoint>();
        // Everything from the first '*' on, the checksum part, is cut off before splitting.
        String[] fields = sentence.trim().split("\\*")[0].split(",");
        String name = fields.length > 2 ? fields[2] : "";
        // Groups start at field 3 and are read only when all seven of their fields exist, so a
        // trailing partial group is ignored. With 17 fields, groups start at 3 and 10.
        for (int i = 3; i + 6 < fields.length; i += 7) {
            try {
                CyclonePoint point = new CyclonePoint();
                point.type = TYPE_CYCLONE;
                point.name = name;
                point.number = Integer.parseInt(fields[i]);
                point.label = fields[i + 1];
                point.latitude = Double.parseDouble(fields[i + 2]);
                point.longitude = Double.parseDouble(fields[i + 3]);
                point.windSpeed = fields[i + 4];
                point.waveHeight = fields[i + 5];
                point.category = fields[i + 6];
                point.time = System.currentTimeMillis();
                points.add(point);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return points;
    }
}
