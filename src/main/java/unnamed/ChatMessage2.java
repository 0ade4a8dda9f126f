package unnamed;

import org.json.JSONObject;

public class ChatMessage2 {

    public String creationDate;
    public String message;


    /**
     * Reads the creationDate and message fields; personId is read but its value is dropped.
     */
    public static ChatMessage2 fromJson(JSONObject json) {
        ChatMessage2 m = new ChatMessage2();
        m.creationDate = JsonHelper.optString(json, "creationDate");
        JsonHelper.optInt(json, "personId");
        m.message = JsonHelper.optString(json, "message");
        return m;
    }
}
