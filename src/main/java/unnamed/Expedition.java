/*
 * Holds one expedition record and builds it from a server JSON object. fromJson reads the
 * top-level scalar fields, then parses the "summary" field, whose value is itself JSON text, into
 * grid cells, start and end times, fuel and catch counts, summing area and time across the cells.
 * The owner and the event records are read afterwards, each from its own nested object. Invalid
 * summary text stops summary parsing at the failing point but keeps what was read, while a bad
 * event entry skips only that entry.
 */
package unnamed;

import com.rennobex.model.WayTrack;
import com.rennobex.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Expedition {

    public int id;
    public int userId;
    public User owner;
    public String tokenNumber;
    public String startDate;
    public String endDate;
    public String status;
    public String notes;
    public String reasons;
    public String livestreamPath;
    public String expeditionId;
    public int noOfPersons;
    public int totalCatch;
    /**
     * These lists start empty and are only appended to by fromJson.
     */
    public ArrayList<GridCell> grids = new ArrayList<GridCell>();
    public ArrayList<CatchCount> catches = new ArrayList<CatchCount>();
    public ArrayList<GeoEvent> events = new ArrayList<GeoEvent>();
    /**
     * Read from the nested summary's "sTm" and "eTm" keys.
     */
    public long startTime;
    public long endTime;
    public int fuel;
    public int totalGridCount;
    public long createdAt;
    public long updatedAt;
    /**
     * Sum of every parsed cell's distance, built in fromJson.
     */
    public double totalArea;
    /** Kept in the local expedition table: when tracking for it began and the last record sent. */
    public long sinceTime;
    public long lastRecordedPoint;

    /**
     * fromJson fills the fields; an expedition built directly keeps the Java defaults and empty
     * lists.
     */
    public Expedition() {

    }

    public static Expedition fromJson(JSONObject jo) {
        Expedition expedition = new Expedition();
        expedition.id = JsonHelper.optInt(jo, "id");
        int isWrong = JsonHelper.optInt(jo, "isWrong");
        int tokenId = JsonHelper.optInt(jo, "tokenId");
        expedition.userId = JsonHelper.optInt(jo, "userId");
        expedition.tokenNumber = JsonHelper.optString(jo, "tokenNum");
        expedition.startDate = JsonHelper.optString(jo, "startDate");
        expedition.endDate = JsonHelper.optString(jo, "endDate");
        expedition.livestreamPath = JsonHelper.optString(jo, "livestreampath");
        expedition.status = JsonHelper.optString(jo, "status");
        expedition.notes = JsonHelper.optString(jo, "notes");
        expedition.reasons = JsonHelper.optString(jo, "reasons");
        expedition.noOfPersons = JsonHelper.optInt(jo, "noOfPersons");
        expedition.totalCatch = JsonHelper.optInt(jo, "totalCatch");
        expedition.expeditionId = JsonHelper.optString(jo, "expeditionId");

        String creationDate = JsonHelper.optString(jo, "creationDate");


        try {
            // The summary arrives as a string of JSON, so it is parsed a second time here; a
            // JSONException anywhere in this block skips everything after it in the summary.
            JSONObject summary = new JSONObject(JsonHelper.optString(jo, "summary"));
            JSONArray expGrids = JsonHelper.optJSONArray(summary, "expGrids");
            if (expGrids != null) {
                for (int i = 0; i < expGrids.length(); i++) {
                    JSONObject jso = expGrids.getJSONObject(i);
                    GridCell cell = GridCell.fromJson(jso);

                    expedition.grids.add(cell);
                    // Adds up cell distances; for example, cells with distance 1.5 and 2.0 give a
                    // totalArea of 3.5.
                    expedition.totalArea += cell.distance;
                    // Despite its name, totalGridCount is the time fished (seconds), not the number
                    // of cells.
                    expedition.totalGridCount += cell.timestamp;
                }
            }
            // Inside the parsed summary, a nested object also keyed "summary" holds the times and
            // fuel.
            JSONObject sumOb = JsonHelper.optJSONObject(summary, "summary");
            if (sumOb != null) {

                expedition.startTime = JsonHelper.optLong(sumOb, "sTm");
                expedition.endTime = JsonHelper.optLong(sumOb, "eTm");
                expedition.fuel = JsonHelper.optInt(sumOb, "fuel");


            }
            JSONArray catches = JsonHelper.optJSONArray(summary, "catches");
            if (catches != null) {
                for (int i = 0; i < catches.length(); i++) {
                    JSONObject jo2 = catches.getJSONObject(i);
                    CatchCount catchRecord2 = new CatchCount();

                    // Each catch entry gives a type id and a quantity; the label is looked up from
                    // the type id through WayTrack.
                    catchRecord2.typeId = JsonHelper.optInt(jo2, "type");
                    catchRecord2.count = JsonHelper.optInt(jo2, "qty");
                    catchRecord2.label = WayTrack.getTrackTypeName(catchRecord2.typeId);
                    expedition.catches.add(catchRecord2);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject owner = JsonHelper.optJSONObject(jo, "owner");
        if (owner != null) {
            expedition.owner = User.fromJson(owner);
        }

        // Events are nested one level down: an "events" object containing an "events" array.
        JSONObject eventsJson = JsonHelper.optJSONObject(jo, "events");
        if (eventsJson != null) {

            JSONArray eventRecords = JsonHelper.optJSONArray(eventsJson, "events");
            if (eventRecords != null && eventRecords.length() > 0) {
                for (int i = 0; i < eventRecords.length(); i++) {
                    // Each event is parsed in its own try, so one bad entry is skipped and the
                    // rest are still added.
                    try {
                        JSONObject jo2 = eventRecords.getJSONObject(i);
                        GeoEvent event = GeoEvent.fromJson(jo2);
                        expedition.events.add(event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        return expedition;
    }

}
