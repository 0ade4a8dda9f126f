/*
 * Builds a user JSON object by hand and checks that User.fromJson reads its id, login, URL list
 * and message, and decodes each device's expiresOn with that device's own token, leaving an empty
 * string when the token does not match.
 */
package com.rennobex.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.CipherHelper;
import unnamed.RemarksEncoder;

/** The user record as sign-in reads it: its lists, its devices' encrypted expiry and its message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserJsonTest {
    @Test
    public void parsesUserWithDevicesAndDecodesTheirExpiryWithTheDeviceToken() throws Exception {
        // The ciphertext is made from TOKEN-7, and both devices get this same string, so only the
        // device whose deviceToken is TOKEN-7 can read a date back.
        String expiry = CipherHelper.create("TOKEN-7", "TOKEN-7", new byte[16]).encrypt("2027-01-31");
        JSONObject json = new JSONObject()
                .put("ID", 12).put("user_login", "9876500001").put("display_name", "Ravi")
                .put("user_message", RemarksEncoder.encode("வணக்கம் & hi"))
                .put("depth_url", new org.json.JSONArray().put("d1.json").put("d2.json"))
                .put("devices", new org.json.JSONArray()
                        .put(new JSONObject().put("id", 3).put("deviceToken", "TOKEN-7").put("expiresOn", expiry))
                        .put(new JSONObject().put("id", 4).put("deviceToken", "OTHER").put("expiresOn", expiry)));

        User user = User.fromJson(json);

        assertEquals(12, user.id);
        assertEquals("9876500001", user.userLogin);
        assertEquals(2, user.depthUrls.size());
        // The message is stored through RemarksEncoder.encode, so this shows that fromJson
        // reverses it for non-ASCII text and an ampersand.
        assertEquals("வணக்கம் & hi", user.userMessage);
        assertEquals(2, user.devices.size());
        assertEquals("2027-01-31", user.devices.get(0).expiresOn);
        // another device's token does not open the expiry: no date, so no paid time
        assertEquals("", user.devices.get(1).expiresOn);
    }
}
