package unnamed;

import com.rennobex.models.User;

import org.json.JSONObject;

/**
 * One vessel's entry with the fisheries office: its status ("active" while the vessel is in
 * service), the date it was last reported (ISO, UTC) and the vessel (its user record), if any.
 */
public class VesselEntry {
    public String status;
    public String date;
    public User vessel;

    public static VesselEntry fromJson(JSONObject json) {
        VesselEntry entry = new VesselEntry();
        entry.status = JsonHelper.optString(json, "status");
        entry.date = JsonHelper.optString(json, "date");
        // Without a "vessel" object, vessel stays null, so a reader of entry.vessel must check for
        // it.
        JSONObject vessel = JsonHelper.optJSONObject(json, "vessel");
        if (vessel != null) {
            entry.vessel = User.fromJson(vessel);
        }
        return entry;
    }
}
