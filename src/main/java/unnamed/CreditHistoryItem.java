/*
 * Builds a credit history entry from a JSON object, keeping its creationDate and message strings
 * read through JsonHelper.
 */
package unnamed;

import org.json.JSONObject;

public class CreditHistoryItem {

    public String creationDate;
    public String message;


    public static CreditHistoryItem fromJson(JSONObject json) {
        CreditHistoryItem m = new CreditHistoryItem();
        m.creationDate = JsonHelper.optString(json, "creationDate");
        JsonHelper.optInt(json, "personId");
        m.message = JsonHelper.optString(json, "message");
        return m;
    }
}
