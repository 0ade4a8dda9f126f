package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A crew member that a boat takes to sea: name, phones, address (house number, place, state) and
 * the file name of the photo in the "workers" container.
 */
public class Worker {
    public int id;
    public String name;
    public String phone;
    public String alterPhone;
    public String houseNo;
    public String place;
    public String state;
    public String imageName;

    public static Worker fromJson(JSONObject json) {
        Worker worker = new Worker();
        // id is read here, but toJson writes no id, so it does not survive a round trip through
        // toJson.
        worker.id = JsonHelper.optInt(json, "id");
        worker.name = JsonHelper.optString(json, "name");
        worker.phone = JsonHelper.optString(json, "phone");
        worker.alterPhone = JsonHelper.optString(json, "alterPhone");
        worker.houseNo = JsonHelper.optString(json, "houseNo");
        worker.place = JsonHelper.optString(json, "place");
        worker.state = JsonHelper.optString(json, "state");
        worker.imageName = JsonHelper.optString(json, "image");
        return worker;
    }

    public JSONObject toJson() throws JSONException {
        // org.json drops a key that is put with a null value, so unset fields are left out. The
        // photo name goes under "image", the key fromJson reads.
        return new JSONObject().put("name", name).put("phone", phone).put("alterPhone", alterPhone)
                .put("houseNo", houseNo).put("place", place).put("state", state).put("image", imageName);
    }
}
