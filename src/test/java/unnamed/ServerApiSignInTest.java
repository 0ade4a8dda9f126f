/*
 * Registers a user through ServerApi against a fresh BackendStub and checks sign-in both ways. A
 * wrong password fails with 401, and the right one yields a token, the user's id and the current
 * user's record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import backend.BackendStub;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Registration and sign-in through ServerApi against the backend stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerApiSignInTest {
    /**
     * Set in startBackend and stopped in stopBackend, so each test gets its own stub on its own
     * port.
     */
    HttpServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendStub.start(0);
        ServerApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    @Test
    public void signInGivesTokenAndUserOnlyForTheRightPassword() throws Exception {
        int id = ServerApi.instance.register("9876500001", "4321", "Sea Star", "Ravi", "Chennai");
        assertTrue(id > 0);

        try {
            // The stub answers a failed login with 401, which must reach the caller as an
            // ApiException carrying that code.
            ServerApi.instance.login("9876500001", "1111");
            fail("a wrong password signed in");
        } catch (ApiException e) {
            assertEquals(401, e.code);
        }

        LoginResult result = ServerApi.instance.login("9876500001", "4321");
        assertTrue(result.accessToken.length() > 0);
        assertEquals(id, result.userId);
        // Signing in leaves the user in ServerApi.currentUser, and fetchUser must read the same
        // name back.
        assertEquals("Ravi", ServerApi.currentUser.displayName);
        assertEquals("Ravi", ServerApi.instance.fetchUser().displayName);
    }
}
