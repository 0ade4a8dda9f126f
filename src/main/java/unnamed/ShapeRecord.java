package unnamed;

import android.database.Cursor;

import com.rennobex.model.ShapePoint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A depth contour, route or marker group (a row of the Shape table) with its points. type 0 is a
 * contour, 1 a route, 3 a line, 4 and 5 markers; depth is the contour's value. children are the
 * shapes nested in this one; their ids are kept in the metadata column.
 */
public class ShapeRecord {

    public long id;
    public int type;
    public double depth;
    public double area;
    public String objId;
    public long parentId;
    public String name;
    public String description;
    public double length;
    public int nested;
    public boolean highlighted;
    /**
     * These three lists start empty, so the parsers can add to them without null checks. Only
     * fromJson fills children and only fromCursor fills childIds.
     */
    public ArrayList<ShapePoint> points = new ArrayList<ShapePoint>();
    public ArrayList<ShapeRecord> children = new ArrayList<ShapeRecord>();
    public ArrayList<Long> childIds = new ArrayList<Long>();

    public boolean isHighlighted() {
        return highlighted;
    }

    /** What the metadata column keeps: name, description, length, highlight and the child ids. */
    public JSONObject metadata() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", name);
            obj.put("description", description);
            obj.put("length", length);
            obj.put("highlight", highlighted);
            JSONArray ids = new JSONArray();
            for (ShapeRecord child : children) {
                ids.put(child.id);
            }
            // The ids come from children, not from childIds, so a record read by fromCursor writes
            // an empty list here unless its children were filled first. fromJson leaves each
            // child's id at 0.
            obj.put("childIds", ids);
        } catch (JSONException e) {
            // On failure the object keeps the keys put before the exception and is still returned.
            e.printStackTrace();
        }
        return obj;
    }

    public static ShapeRecord fromCursor(Cursor c) {
        ShapeRecord shape = new ShapeRecord();
        shape.id = c.getLong(c.getColumnIndex("_id"));
        shape.type = c.getInt(c.getColumnIndex("shapeType"));
        shape.depth = c.getDouble(c.getColumnIndex("value"));
        shape.area = c.getDouble(c.getColumnIndex("area"));
        shape.objId = c.getString(c.getColumnIndex("obj_id"));
        // parent_id is read as text and parsed as a double. The cast to long drops any fraction.
        shape.parentId = (long) GeoFormat.parseDoubleSafe(c.getString(c.getColumnIndex("parent_id")));
        String metadata = c.getString(c.getColumnIndex("metadata"));
        try {
            // A null or malformed column throws here. The catch leaves name and description null,
            // length 0, highlighted false and childIds empty.
            JSONObject obj = new JSONObject(metadata);
            shape.name = obj.optString("name", null);
            shape.description = obj.optString("description", null);
            shape.length = obj.optDouble("length", 0);
            shape.highlighted = obj.optBoolean("highlight");
            JSONArray ids = obj.optJSONArray("childIds");
            // A missing childIds key gives null, which the loop condition turns into zero
            // iterations.
            for (int i = 0; ids != null && i < ids.length(); i++) {
                // A non-numeric element throws and ends the loop. Ids before it are kept and later
                // ones are lost.
                shape.childIds.add(ids.getLong(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shape;
    }

    /**
     * One shape of a depth download's JSON file: {"type", "depth", "id", "parentId", "name",
     * "description", "highlight", "points": [[lat, lng], ...], "children": [shape, ...]}.
     */
    public static ShapeRecord fromJson(JSONObject json) throws JSONException {
        ShapeRecord shape = new ShapeRecord();
        // A missing type gives 0, so the shape counts as a contour.
        shape.type = json.optInt("type");
        shape.depth = json.optDouble("depth", 0);
        // The JSON "id" goes to objId. The row id field is left at 0.
        shape.objId = json.optString("id", null);
        shape.parentId = json.optLong("parentId");
        shape.name = json.optString("name", null);
        shape.description = json.optString("description", null);
        shape.highlighted = json.optBoolean("highlight");
        JSONArray points = json.optJSONArray("points");
        for (int i = 0; points != null && i < points.length(); i++) {
            // Each point must be an array with at least two numbers, or a JSONException leaves
            // fromJson. Entries after the second are ignored.
            JSONArray point = points.getJSONArray(i);
            shape.points.add(new ShapePoint(point.getDouble(0), point.getDouble(1)));
        }
        JSONArray children = json.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            // Children are parsed recursively with the same format, so every nesting level costs
            // one stack frame.
            shape.children.add(fromJson(children.getJSONObject(i)));
        }
        // The area uses only this shape's own points. Children do not add to or subtract from it.
        shape.area = area(shape.points);
        return shape;
    }

    /** A line of a depth download's CSV file: type,depth,lat,lng,lat,lng,... */
    public static ShapeRecord parseLine(String line) {
        // Example: "0,10.5,12.1,80.2,12.2,80.3" gives type 0, depth 10.5 and two points. A
        // non-integer type throws NumberFormatException, and a line without a second field throws
        // ArrayIndexOutOfBoundsException.
        String[] fields = line.trim().split(",");
        ShapeRecord shape = new ShapeRecord();
        shape.type = Integer.parseInt(fields[0].trim());
        shape.depth = GeoFormat.parseDoubleSafe(fields[1].trim());
        // Fields from index 2 on are read as lat,lng pairs.
        addPoints(shape, fields, 2);
        shape.area = area(shape.points);
        return shape;
    }

    /** A marker line of a depth download's CSV file: type,name,description,lat,lng,lat,lng,... */
    public static ShapeRecord parseMarkerLine(String line) {
        // A name or description that contains a comma is split across fields and shifts every
        // point after it.
        String[] fields = line.trim().split(",");
        ShapeRecord shape = new ShapeRecord();
        shape.type = Integer.parseInt(fields[0].trim());
        shape.name = fields.length > 1 ? fields[1].trim() : "";
        shape.description = fields.length > 2 ? fields[2].trim() : "";
        // Points start after the description. area is left at 0 for markers.
        addPoints(shape, fields, 3);
        return shape;
    }

    private static void addPoints(ShapeRecord shape, String[] fields, int start) {
        // i + 1 < length drops an unpaired last field. For example, 7 fields read from 2 give
        // pairs (2,3) and (4,5), and field 6 is ignored.
        for (int i = start; i + 1 < fields.length; i += 2) {
            shape.points.add(new ShapePoint(GeoFormat.parseDoubleSafe(fields[i].trim()),
                    GeoFormat.parseDoubleSafe(fields[i + 1].trim())));
        }
    }

    /** Area enclosed by the points in square degrees (shoelace formula). */
    private static double area(ArrayList<ShapePoint> points) {
        // Fewer than three points give 0: the loop does not run for none, and a single point's
        // term cancels itself.
        double sum = 0;
        for (int i = 0; i < points.size(); i++) {
            ShapePoint a = points.get(i);
            // The modulo pairs the last point with the first, so the ring closes without repeating
            // its first point. A repeated first point adds a zero term.
            ShapePoint b = points.get((i + 1) % points.size());
            sum += a.getLongitude() * b.getLatitude() - b.getLongitude() * a.getLatitude();
        }
        // Math.abs makes the winding direction irrelevant. For example, a 1° by 1° square gives a
        // sum of ±2 and an area of 1.
        return Math.abs(sum) / 2;
    }
}
