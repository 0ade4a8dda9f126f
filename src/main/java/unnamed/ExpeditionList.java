/*
 * Parses a JSON object into a user count and lists of expeditions and users, skipping entries that
 * fail to parse.
 */
package unnamed;

import com.rennobex.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpeditionList {

  public int userCount;
  public ArrayList<Expedition> expeditions;
  public ArrayList<User> users;
  
  public ExpeditionList() {
    expeditions = new ArrayList<>();
    users = new ArrayList<>();
  }
  
  public static ExpeditionList parse(JSONObject rawList) {
    ExpeditionList list = new ExpeditionList();
    // Missing or null userCount gives 0.
    list.userCount = JsonHelper.optInt(rawList, "userCount");
    JSONArray expeditions = JsonHelper.optJSONArray(rawList, "expeditions");
    // A missing or null array leaves the matching list empty.
    if (expeditions != null) {
      for (int x = 0; x < expeditions.length(); x++) {
        try {
          Expedition expedition = Expedition.fromJson(expeditions.getJSONObject(x));
          list.expeditions.add(expedition);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    
    JSONArray users = JsonHelper.optJSONArray(rawList, "users");
    if (users != null) {
      for (int x = 0; x < users.length(); x++) {
        try {
          User user = User.fromJson(users.getJSONObject(x));
          list.users.add(user);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    return list;
  }
}
