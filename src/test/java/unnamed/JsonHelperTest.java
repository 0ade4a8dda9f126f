/*
 * Checks that the JsonHelper getters return a key's value when it is present and of the right
 * type, and otherwise an empty string, 0, false or null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The lenient getters every model's JSON parsing rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonHelperTest {
    @Test
    public void readsPresentValuesAndDefaultsMissingNullOrMistypedOnes() throws Exception {
        // The object holds a string, an int, a double, a boolean, an explicit null, a non-numeric
        // string and an array, so each case can be reached.
        JSONObject o = new JSONObject("{\"name\":\"Ravi\",\"age\":41,\"lat\":8.5,\"ok\":true,"
                + "\"gone\":null,\"word\":\"x\",\"list\":[1,2]}");
        assertEquals("Ravi", JsonHelper.optString(o, "name"));
        assertEquals(41, JsonHelper.optInt(o, "age"));
        assertEquals(8.5, JsonHelper.optDouble(o, "lat"), 0);
        assertEquals(2, JsonHelper.optJSONArray(o, "list").length());
        // An explicit JSON null reads as an empty string, the same as an absent key.
        assertEquals("", JsonHelper.optString(o, "gone"));
        assertEquals("", JsonHelper.optString(o, "absent"));
        // Non-numeric text read as an int gives 0 instead of throwing.
        assertEquals(0, JsonHelper.optInt(o, "word"));
        assertFalse(JsonHelper.optBoolean(o, "absent"));
        assertNull(JsonHelper.optJSONObject(o, "name"));
    }
}
