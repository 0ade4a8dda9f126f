/*
 * Holds a person's contact and location fields parsed from a JSON object, with an optional nested
 * boat parsed as a User.
 */
package unnamed;

import com.rennobex.models.User;

import org.json.JSONObject;

public class Owner {
    public int userId;
    public String phone;
    public String name;
    public String alterPhone;
    public String place;
    public String state;
    public String photoUrl;
    public User boat;

    public static Owner fromJson(JSONObject obj) {
        Owner owner = new Owner();
        // Keys differ from field names in two places: id fills userId and photoURL fills photoUrl.
        owner.userId = JsonHelper.optInt(obj, "id");
        owner.phone = JsonHelper.optString(obj, "phone");
        owner.name = JsonHelper.optString(obj, "name");
        owner.alterPhone = JsonHelper.optString(obj, "alterPhone");
        owner.place = JsonHelper.optString(obj, "place");
        owner.state = JsonHelper.optString(obj, "state");
        owner.photoUrl = JsonHelper.optString(obj, "photoURL");
        JsonHelper.optBoolean(obj, "photoAvailable");
        JSONObject boatObj = JsonHelper.optJSONObject(obj, "boat");
        // Without a boat object the field stays null.
        if(boatObj != null) {
            owner.boat = User.fromJson(boatObj);
        }
        return owner;
    }
}
