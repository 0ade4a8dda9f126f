package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The number caught of one fish type in an expedition or report. Sent and read as
 * {"type": typeId, "qty": count}.
 */
public class CatchCount {

    public int typeId;
    public int count;
    public String label;

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", typeId);
            obj.put("qty", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
