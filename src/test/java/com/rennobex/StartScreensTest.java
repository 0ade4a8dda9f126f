/*
 * Exercises the start, sign-in, registration and password screens against a local server from
 * BackendStub, whose users, passwords and tokens the tests seed or change directly. user() creates
 * an account and signIn() fills in and submits a login screen. await() runs the main looper until
 * a screen is started, a dialog shows or the activity finishes, and message() reads and dismisses
 * the last dialog. Tests chain screens by building the next activity from the intent await() saw.
 * They check outcomes in FishTrackerApplication's preferences and database, in ServerApi.instance,
 * or in the stub's models.
 */
package com.rennobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendStub;

import com.rennobex.hd.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ServerApi;

/** The start, sign-in, registration and password screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    /**
     * Local server, opened fresh for each test on a port the system picks.
     */
    HttpServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendStub.start(0);
        // Only the API base URL points at the server here; one test sets proxy properties of its
        // own.
        ServerApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void stopBackend() throws Exception {
        // settle() is called while the server is still listening.
        JoinedScreensTest.settle();
        server.stop(0);
    }

    /** A user of the given type that the stand-in holds from its start. */
    static int user(String login, String password, String type) throws Exception {
        // The user record holds the login and type, and the password is kept separately in
        // BackendStub.passwords under the new id. An empty type is used for fishermen.
        JSONObject user = BackendStub.create("happy_users", new JSONObject().put("user_login", login).put("user_type", type));
        BackendStub.passwords.put(user.getInt("id"), password);
        return user.getInt("id");
    }

    /** Runs the screen's tasks until it starts another screen (its class name), shows a message or finishes. */
    static String await(Activity activity) throws InterruptedException {
        // Up to 500 rounds with a 20 ms sleep each, so it gives up after at least ten seconds and
        // then returns null, just as it does for a dialog or a finish.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // peek leaves the intent queued, so a test can still take it with
            // getNextStartedActivity to build the next screen.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (next != null) {
                return next.getComponent().getClassName();
            }
            // && binds before ||, so this stops on a showing dialog that is not a ProgressDialog,
            // or on finishing. A ProgressDialog is an AlertDialog too and is excluded so waiting
            // goes on through it.
            if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) || activity.isFinishing()) {
                return null;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The message shown last, which is then dismissed. */
    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog keeps returning this dialog, so it is dismissed to keep a later
        // await() from stopping on it. The shadow still holds the message after dismissal.
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    static <T extends Activity> T signIn(Class<T> screen, String login, String password) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // Only the click is made; callers then wait with await() or read a message that the screen
        // shows at once.
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    @Test
    public void theLauncherLeadsThroughTheSplashToRegistrationWhenNobodySignedIn() throws Exception {
        MainSplashActivity main = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
        // await() only peeked, so getNextStartedActivity still yields the intent that builds
        // SplashActivity; with nobody signed in, that screen goes on to registration.
        assertEquals(SplashActivity.class.getName(), await(main));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(RegisterActivity.class.getName(), await(splash));
    }

    @Test
    public void fishermanSignInOpensHomeOnlyWithTheRightPassword() throws Exception {
        user("9800000001", "1234", "");
        // An empty login is refused at once, so its message is read without await().
        LoginActivity empty = signIn(LoginActivity.class, "", "1234");
        assertEquals(empty.getString(R.string.username_required), message());

        LoginActivity wrong = signIn(LoginActivity.class, "9800000001", "9999");
        // A wrong password ends in a dialog rather than a started screen, so await() returns null.
        assertNull(await(wrong));
        assertEquals(wrong.getString(R.string.fail), message());

        assertEquals(HomeActivity.class.getName(), await(signIn(LoginActivity.class, "9800000001", "1234")));
        assertTrue(FishTrackerApplication.isLoggedIn());
        // The stored CONSUMER_SECRET must differ from the typed password.
        assertNotEquals("1234", FishTrackerApplication.getStringPref("CONSUMER_SECRET"));
    }

    @Test
    public void otherUsersSignInToTheHomeOfTheirType() throws Exception {
        user("9800000002", "secret", "fishbuyer");
        assertEquals(FishBuyerHomeActivity.class.getName(), await(signIn(OtherLoginActivity.class, "9800000002", "secret")));
        assertEquals("fishbuyer", FishTrackerApplication.getUserType());
        assertNotEquals("secret", FishTrackerApplication.getStringPref("CONSUMER_SECRET"));
        // A new OtherLoginActivity comes up with the last password already in its field.
        assertEquals("secret", ((EditText) Robolectric.buildActivity(OtherLoginActivity.class).setup().get().findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void subdealerWhoseSessionExpiredIsSentBackToTheBusinessSignIn() throws Exception {
        user("9800000010", "sub10", "subdealer");
        assertEquals(DealerSubHomeActivity.class.getName(), await(signIn(OtherLoginActivity.class, "9800000010", "sub10")));
        synchronized (BackendStub.class) {
            // Removing the session's token on the server invalidates ServerApi's token, and the
            // next screen built is expected to send the user back to OtherLoginActivity.
            BackendStub.tokens.remove(ServerApi.instance.accessToken);
        }
        DealerSubHomeActivity home = Robolectric.buildActivity(DealerSubHomeActivity.class).setup().get();
        assertEquals(OtherLoginActivity.class.getName(), await(home));
    }

    @Test
    public void registrationCreatesTheUserSignsInAndKeepsThePort() throws Exception {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With an empty form, the first complaint is the missing boat name.
        screen.registerButton.performClick();
        assertEquals(screen.getString(R.string.required_enter_boat_name), message());

        screen.boatNameField.setText("Sea Star");
        screen.crewField.setText("Ravi");
        screen.phoneField.setText("9800000003");
        screen.pinField.setText("2468");
        ((Spinner) screen.findViewById(R.id.port)).setSelection(2);
        screen.registerButton.performClick();

        assertEquals(HomeActivity.class.getName(), await(screen));
        // The PIN entered at registration works as the password for login.
        assertTrue(ServerApi.instance.login("9800000003", "2468").accessToken.length() > 0);
        // The region saved for the current user is the port item at position 2.
        assertEquals(screen.portSpinner.getItemAtPosition(2), FishTrackerApplication.database.getCurrentUser().region);
    }

    @Test
    public void passwordAndPinChangesTakeEffectOnTheServer() throws Exception {
        user("9800000004", "old", "seller");
        ServerApi.instance.login("9800000004", "old");
        // CONSUMER_KEY is set to the login before the change screens open.
        FishTrackerApplication.putStringPref("CONSUMER_KEY", "9800000004");

        ChangePasswordActivity password = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        password.passwordInput.setText("new1");
        password.confirmPasswordInput.setText("new2");
        password.loginButton.performClick();
        // Differing entries give the no-match message; once both match, the screen finishes and
        // the new password logs in.
        assertEquals(password.getString(R.string.label_password_no_match), message());
        password.confirmPasswordInput.setText("new1");
        password.loginButton.performClick();
        await(password);
        assertTrue(password.isFinishing());
        assertTrue(ServerApi.instance.login("9800000004", "new1").accessToken.length() > 0);

        ChangePinActivity pin = Robolectric.buildActivity(ChangePinActivity.class).setup().get();
        pin.pinInput.setText("5555");
        pin.confirmPinInput.setText("5555");
        pin.loginButton.performClick();
        await(pin);
        assertTrue(pin.isFinishing());
        // After the PIN change, the stored access token equals ServerApi's current one, and 5555
        // logs in.
        assertEquals(ServerApi.instance.accessToken, FishTrackerApplication.getAccessToken());
        assertTrue(ServerApi.instance.login("9800000004", "5555").accessToken.length() > 0);
    }

    @Test
    public void masterOfficeHomeCountsTheBoatsAtSeaOfItsTwoPorts() throws Exception {
        // Models are cleared so that only the three boats below are counted.
        BackendStub.models.clear();
        user("9800000008", "master8", "masterfisherymanager");
        // The boats get sponsorId 3, 5 and 5, each with one expedition, so one port key is
        // expected to show 2, the other 1, and the total 3.
        for (int office : new int[] {3, 5, 5}) {
            JSONObject boat = BackendStub.create("happy_users", new JSONObject().put("boat_id", "TN-" + office).put("sponsorId", office));
            BackendStub.create("expeditions", new JSONObject().put("userId", boat.getInt("id")).put("startDate", "2026-01-01T05:00:00.000Z"));
        }
        assertEquals(MasterFishDepartmentHomeActivity.class.getName(), await(signIn(OtherLoginActivity.class, "9800000008", "master8")));
        MasterFishDepartmentHomeActivity master = Robolectric.buildActivity(MasterFishDepartmentHomeActivity.class).setup().get();
        TextView colachel = (TextView) master.viewsByKey.get("COLACHEL").findViewById(R.id.count);
        // Counts arrive in the background, so the test waits on one label before reading the rest.
        JoinedScreensTest.waitFor(() -> "2\n2".equals(colachel.getText().toString()));
        assertEquals("1\n1", ((TextView) master.viewsByKey.get("KANYAKUMARI").findViewById(R.id.count)).getText().toString());
        assertEquals("3\n3", master.countView.getText().toString());
    }

    @Test
    public void fishermansPortPickedOnTheReceiverSettingsBecomesHisRegion() throws Exception {
        // The proxy properties route this screen's requests to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        int fisherman = user("9800000001", "1234", "");
        assertEquals(HomeActivity.class.getName(), await(signIn(LoginActivity.class, "9800000001", "1234")));
        org.robolectric.android.controller.ActivityController<BluetoothGPSConfig> config = Robolectric.buildActivity(BluetoothGPSConfig.class).setup();
        Spinner ports = config.get().portSpinner;
        ports.setSelection(((ArrayAdapter<CharSequence>) ports.getAdapter()).getPosition("Kochi"));
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and stopping the settings screen is the step the test relies on to send the
        // picked port. The wait then polls the stub's user record until its region reads Kochi.
        config.pause().stop();
        JoinedScreensTest.waitFor(() -> "Kochi".equals(BackendStub.model("happy_users").get(fisherman).optString("region")));
        assertEquals("Kochi", FishTrackerApplication.database.getCurrentUser().region);
        System.clearProperty("http.proxyHost");
    }

    @Test
    public void theStartDataGivesTheBuyersBidStoreItsFishTypes() throws Exception {
        // Clearing the models means the five types listed come only from what
        // AppStart.registerUsers sets up.
        BackendStub.models.clear();
        AppStart start = new AppStart();
        start.user = "9800000002";
        start.registerUsers(ServerApi.baseUrl + "/happy_users");
        // The buyer logs in with the password the start data gives it.
        ServerApi.instance.login("9800000002", "buyer2");
        BidStoreActivity bids = Robolectric.buildActivity(BidStoreActivity.class).setup().get();
        // The grid fills in the background, and waiting for five items lets the titles be read in
        // order.
        JoinedScreensTest.waitFor(() -> bids.gridView.getAdapter().getCount() == 5);
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (int i = 0; i < 5; i++) {
            names.add(((TextView) bids.gridView.getAdapter().getView(i, null, bids.gridView).findViewById(R.id.title)).getText().toString());
        }
        assertEquals("[Squid, Octopus, Sardine, Seer Fish, Tuna]", names.toString());
    }
}
