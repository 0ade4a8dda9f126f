package com.rennobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.TransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import backend.BackendStub;

import com.rennobex.hd.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ServerApi;

/**
 * The start command, not a test (it asserts nothing; surefire's default includes don't match its name):
 *
 *   mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Duser=9800000001 -Dpassword=1234
 *
 * Starts the backend stand-in on a free local port and points the app at it (ServerApi.baseUrl, and
 * http(s).proxyHost/http(s).proxyPort for the fixed hosts the code names, trusting its certificate as
 * the default TLS context), registers the users of start-users.json through the stand-in's
 * registration path and puts the data file's site pages, then runs the app in Robolectric from the
 * launcher activity the manifest names and follows it from screen to screen. It prints each screen
 * (activity, title, visible texts), acts as the user where the app waits for one (language choice,
 * sign-in, choice of the GPS receiver) and writes a PNG of the last screen to target/start-USER.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-port-hdpi")
public class AppStart {
    Application app;
    String user;
    String password;
    /** The data file's record of the user signing in, or null when it does not hold the user. */
    JSONObject account;
    /** The next screen the app started, once settle() has seen it. */
    Intent pending;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user = System.getProperty("user", "");
        password = System.getProperty("password", "");

        // Port 0 lets the system pick a free port, which the next line reads back.
        HttpServer server = BackendStub.start(0);
        int port = server.getAddress().getPort();
        ServerApi.baseUrl = "http://127.0.0.1:" + port + "/api";
        // Every proxy-aware connection, including the app's to its fixed hosts, now reaches
        // BackendStub. registerUsers opens its own connection with Proxy.NO_PROXY to talk to it
        // directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        // the phone trusts the fixed https hosts' certificate: here, the stand-in's
        SSLContext.setDefault(BackendStub.trusting());
        // HttpsURLConnection keeps its own default socket factory, so it is set from the new
        // context as well.
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
        System.out.println("backend stand-in on port " + port);
        // registerUsers must come before preparePhone: it sets account, which preparePhone reads
        // to pair the user's GPS receivers.
        registerUsers("http://127.0.0.1:" + port + "/api/happy_users");
        preparePhone();

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> screen = launch(launcher);
        Set<Activity> actedOn = new HashSet<Activity>();
        // At most 40 steps, so an app that keeps starting screens or reopening dialogs still ends
        // the run.
        for (int step = 0; screen != null && step < 40; step++) {
            Intent next = settle();
            show(screen.get());
            if (next == null) {
                // a screen is acted on once, and again for each dialog it shows
                if ((actedOn.add(screen.get()) || !dialogs(screen.get()).isEmpty()) && act(screen.get())) {
                    continue;
                }
                // The screen was already acted on and shows no dialog, or there is nothing to do,
                // so the run ends on this screen.
                break;
            }
            // The next screen is started before the old one is paused and stopped. If it fails to
            // start, the run ends on the old screen.
            ActivityController<? extends Activity> started = launch(next);
            if (started == null) {
                break;
            }
            leave(screen);
            screen = started;
        }
        if (screen != null) {
            // basedir is the project directory when Maven sets it, and the working directory
            // otherwise.
            File png = new File(System.getProperty("basedir", "."), "target/start-" + user + ".png");
            screenshot(screen.get(), png);
            System.out.println("last screen: " + png.getPath());
        }
        server.stop(0);
    }

    /**
     * Registers each user of the data file through the stand-in's registration path (a boat with the id of
     * the boat owner it names), and records their GPS receivers and their boats' trips at sea, and the fish types.
     */
    void registerUsers(String url) throws Exception {
        InputStream in = AppStart.class.getResourceAsStream("/start-users.json");
        JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        JSONArray users = data.getJSONArray("users");
        // Each key of "site" becomes an entry of the "site" container, holding the page's JSON
        // text as UTF-8 bytes.
        for (java.util.Iterator<String> pages = data.getJSONObject("site").keys(); pages.hasNext();) {
            String page = pages.next();
            BackendStub.containers.computeIfAbsent("site", name -> new java.util.LinkedHashMap<String, byte[]>())
                    .put(page, data.getJSONObject("site").get(page).toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONArray stores = data.getJSONArray("stores");
        for (int s = 0; s < stores.length(); s++) {
            BackendStub.create("stores", stores.getJSONObject(s));
        }
        java.util.Map<String, Integer> ids = new java.util.HashMap<String, Integer>();
        for (int i = 0; i < users.length(); i++) {
            // This is a copy, because the removals below must not touch users: account takes the
            // original record, with its bluetooth, trip and signInWith.
            JSONObject record = new JSONObject(users.getJSONObject(i).toString());
            JSONArray receivers = (JSONArray) record.remove("bluetooth");
            JSONObject trip = (JSONObject) record.remove("trip");
            // bluetooth, trip and signInWith feed the run, not the registration, so they are not
            // posted.
            record.remove("signInWith");
            if (record.has("boatOwner")) {
                // boatOwner names a login that must come earlier in the file. Otherwise ids has no
                // entry, the null put leaves the key out, and the boat is registered without
                // boatOwnerId.
                record.put("boatOwnerId", ids.get((String) record.remove("boatOwner")));
            }
            // Proxy.NO_PROXY keeps this request from going through the proxy properties set in
            // start().
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(record.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // An error status makes getInputStream throw, which stops the run before the app
            // starts.
            JSONObject registered = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            for (int r = 0; receivers != null && r < receivers.length(); r++) {
                // The receiver's address becomes its deviceToken; putOpt leaves warrantyEnd out
                // when the data file gives none.
                BackendStub.create("hardwares", new JSONObject().put("deviceToken", receivers.getJSONObject(r).getString("address"))
                        .put("deviceType", "bluetooth").putOpt("warrantyEnd", receivers.getJSONObject(r).opt("warrantyEnd")));
            }
            if (trip != null) {
                // The trip is tied to the registered id and starts at the moment of the run, given
                // in UTC in the ISO form with milliseconds.
                BackendStub.create("expeditions", trip.put("userId", registered.getInt("id"))
                        .put("startDate", java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.now())));
            }
            // Logins map to their new ids, so a later boat can find its owner.
            ids.put(record.optString("user_login"), registered.getInt("id"));
            System.out.println("stand-in holds user " + record.optString("user_login") + " (" + record.optString("user_type", "fisherman")
                    + ", id " + registered.optInt("id") + ")");
            // account takes the uncopied record, which still holds the keys that act() and
            // preparePhone read.
            if (user.equals(record.optString("user_login"))) {
                account = users.getJSONObject(i);
            }
        }
        if (account == null) {
            System.out.println("the data file holds no user " + user + "; the app is left to refuse the sign-in");
        }
    }

    /** The phone as its user keeps it: permissions granted, automatic time, Bluetooth on with the user's GPS receivers paired. */
    void preparePhone() throws Exception {
        // Every permission the manifest asks for is granted, so no permission prompt can stop the
        // walk.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> paired = new HashSet<BluetoothDevice>();
        JSONArray receivers = account == null ? null : account.optJSONArray("bluetooth");
        for (int r = 0; receivers != null && r < receivers.length(); r++) {
            // getRemoteDevice throws on a malformed address, so each address must read like
            // 00:11:22:33:44:55.
            BluetoothDevice device = adapter.getRemoteDevice(receivers.getJSONObject(r).getString("address"));
            shadowOf(device).setName(receivers.getJSONObject(r).optString("name"));
            paired.add(device);
        }
        // This is set even when the list is empty, so a user without receivers sees none paired.
        shadowOf(adapter).setBondedDevices(paired);
        // the phone creates a service the app binds to and hands its binder on; Robolectric does not, so
        // each service of the app that gives a binder is made ready for binding
        for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            try {
                Intent intent = new Intent().setClassName(app, service.name);
                // Each service is created once here, and its onBind answer serves every bind of
                // that intent. A null binder means the service does not bind, so the instance is
                // destroyed.
                ServiceController<? extends Service> controller = Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class), intent).create();
                IBinder binder = controller.get().onBind(intent);
                if (binder == null) {
                    controller.destroy();
                } else {
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
                }
            } catch (Throwable e) {
                // a service that can't be created here is left unbound, as on a phone where it fails
            }
        }
    }

    ActivityController<? extends Activity> launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).create();
            // as on a phone, a screen that finishes in onCreate is not shown (no onStart, no onResume)
            return screen.get().isFinishing() ? screen : screen.start().postCreate(null).resume().visible();
        } catch (Throwable e) {
            // null ends the walk in start(); the trace shows where in the app the start failed.
            System.out.println("the app stopped starting " + intent.getComponent().getClassName() + ":");
            e.printStackTrace(System.out);
            return null;
        }
    }

    /** The screen the user leaves goes to the background (and away, if it finished). */
    static void leave(ActivityController<? extends Activity> screen) {
        try {
            // The old screen is destroyed only when it has finished. Otherwise it stays stopped,
            // as it would under a newer screen on a phone.
            screen.pause().stop();
            if (screen.get().isFinishing()) {
                screen.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Lets time pass on the main thread while the app's tasks run, until the app starts another of its
     * screens (returned), or rests for two seconds with no progress shown (null: it waits for the user).
     */
    Intent settle() throws InterruptedException {
        int quiet = 0;
        // 1200 steps of 50 ms cap the wait at 60 seconds. quiet counts the milliseconds since a
        // progress dialog was last seen, so 2000 means two seconds of rest.
        for (int i = 0; i < 1200 && pending == null && quiet < 2000; i++) {
            // Moves the main looper's clock by 50 ms and runs whatever falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent started;
            // Stops at the first intent for one of the app's screens; later ones stay queued for
            // the next settle(). Intents for other apps or the system are only printed.
            while (pending == null && (started = shadowOf(app).getNextStartedActivity()) != null) {
                if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())) {
                    pending = started;
                } else {
                    System.out.println("  (the app asks the system: " + started.getAction() + ")");
                }
            }
            quiet = progressShown() ? 0 : quiet + 50;
            // Real time passes too, so work on other threads, such as replies from BackendStub,
            // can land between steps.
            Thread.sleep(50);
        }
        Intent next = pending;
        // Cleared so that the next call waits afresh.
        pending = null;
        return next;
    }

    static boolean progressShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a ProgressDialog counts as the app being busy; any other dialog lets the screen
            // settle.
            if (dialog.isShowing() && dialog instanceof ProgressDialog) {
                return true;
            }
        }
        return false;
    }

    /** Where the app waits for the user, does what the user would; false where there is nothing to do. */
    boolean act(Activity screen) throws Exception {
        List<Dialog> dialogs = dialogs(screen);
        if ((screen instanceof HomeActivity || screen instanceof HomeTVActivity) && !dialogs.isEmpty()) {
            // dialogs() lists the top dialog last.
            Dialog top = dialogs.get(dialogs.size() - 1);
            JSONArray place = account == null ? null : account.optJSONArray("place");
            // The place dialog is known by its latDeg field. place must hold six values, in the
            // order of fields: degrees, minutes and seconds of latitude, then of longitude.
            if (top.findViewById(R.id.latDeg) != null && place != null) {
                int[] fields = {R.id.latDeg, R.id.latMin, R.id.latSec, R.id.lngDeg, R.id.lngMin, R.id.lngSec};
                for (int i = 0; i < fields.length; i++) {
                    ((EditText) top.findViewById(fields[i])).setText(place.getString(i));
                }
                System.out.println("  > types the place " + place.join(" ").replace("\"", "") + " and presses add");
                // add acts on touch, so it gets a tap rather than performClick.
                tap(top.findViewById(R.id.add));
                return true;
            }
            // Any other AlertDialog is read as a notice and answered with its positive button.
            if (top instanceof AlertDialog && top.findViewById(R.id.latDeg) == null) {
                Button ok = ((AlertDialog) top).getButton(AlertDialog.BUTTON_POSITIVE);
                System.out.println("  > reads the notice and presses " + ok.getText());
                return ok.performClick();
            }
        }
        // A dialog this walk does not know how to answer ends it.
        if (!dialogs.isEmpty()) {
            return false;
        }
        if (screen instanceof LanguageActivity) {
            Spinner languages = (Spinner) screen.findViewById(R.id.selectedLanguage);
            String wanted = System.getProperty("language", "English");
            // Position 0 is never picked. A name matching wanted, ignoring case, is selected; with
            // no match, the selection stays as it was.
            for (int i = 1; i < languages.getCount(); i++) {
                if (wanted.equalsIgnoreCase(String.valueOf(languages.getItemAtPosition(i)))) {
                    languages.setSelection(i);
                }
            }
            System.out.println("  > picks the language " + languages.getSelectedItem() + " and presses next");
            // Runs the posted selection callback before next is pressed.
            shadowOf(Looper.getMainLooper()).idle();
            return screen.findViewById(R.id.next).performClick();
        }
        if (screen instanceof RegisterActivity) {
            // signInWith "loginAs" in the data file picks the other sign-in button.
            boolean other = account != null && "loginAs".equals(account.optString("signInWith"));
            TextView button = (TextView) screen.findViewById(other ? R.id.loginAs : R.id.login);
            System.out.println("  > has an account: presses " + button.getText());
            return button.performClick();
        }
        if (screen instanceof LoginActivity || screen instanceof OtherLoginActivity) {
            ((EditText) screen.findViewById(R.id.username)).setText(user);
            ((EditText) screen.findViewById(R.id.password)).setText(password);
            TextView button = (TextView) screen.findViewById(R.id.login);
            System.out.println("  > types the user name and password and presses " + button.getText());
            return button.performClick();
        }
        if (screen instanceof BluetoothGPSConfig) {
            ListView receivers = (ListView) screen.findViewById(R.id.paired_devices);
            for (int i = 0; receivers != null && i < receivers.getChildCount(); i++) {
                View row = receivers.getChildAt(i);
                TextView warranty = (TextView) row.findViewById(R.id.warrenty);
                // Only rows whose warranty reads ACTIVATE are pressed. Each activation is left to
                // settle and is printed before the port and receiver are chosen.
                if ("ACTIVATE".contentEquals(warranty.getText())) {
                    System.out.println("  > activates the GPS receiver " + ((TextView) row.findViewById(R.id.radiobutton)).getText().toString().replace('\n', ' '));
                    warranty.performClick();
                    settle();
                    show(screen);
                }
            }
            Spinner ports = (Spinner) screen.findViewById(R.id.port);
            // Position 0 is skipped. The port matching the user's region is selected unless it
            // already is, and idle lets its callback run.
            for (int i = 1; account != null && i < ports.getCount(); i++) {
                if (account.optString("region").equals(String.valueOf(ports.getItemAtPosition(i))) && ports.getSelectedItemPosition() != i) {
                    System.out.println("  > picks the port " + ports.getItemAtPosition(i));
                    ports.setSelection(i);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            // The loop returns on its first pass, so the first listed receiver is the one chosen.
            // With no rows, act returns false.
            for (int i = 0; receivers != null && i < receivers.getChildCount(); i++) {
                View choice = receivers.getChildAt(i).findViewById(R.id.radiobutton);
                System.out.println("  > chooses the GPS receiver " + ((TextView) choice).getText().toString().replace('\n', ' '));
                return choice.performClick();
            }
            return false;
        }
        if (screen instanceof AdvertisementActivity) {
            System.out.println("  > presses next");
            return screen.findViewById(R.id.next).performClick();
        }
        return false;
    }

    /** The dialogs shown over the screen, the top one last. */
    static List<Dialog> dialogs(Activity screen) {
        List<Dialog> shown = new ArrayList<Dialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            // A dialog's context may wrap the activity, as a theme wrapper does, so wrappers are
            // peeled off until an Activity is reached.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // Compared by identity with screen, so dialogs of other screens and dismissed ones are
            // left out.
            if (dialog.isShowing() && owner == screen) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** A finger's tap on the view (down and up at its middle), for buttons that act on touch. */
    static void tap(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Coordinates are local to the view. The up comes 10 ms after the down, short enough to
        // read as a tap, not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Prints the screen: its activity, title and visible texts, and those of a dialog over it. */
    static void show(Activity screen) {
        // A decor view with no parent was never attached to a window, which is what happens to a
        // screen that finished in onCreate.
        if (screen.getWindow().getDecorView().getParent() == null) {
            System.out.println("== " + screen.getClass().getName() + " (finished before it was shown)");
            return;
        }
        System.out.println("== " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
        System.out.println("   title: " + screen.getTitle());
        List<String> texts = new ArrayList<String>();
        texts(screen.getWindow().getDecorView(), texts);
        System.out.println("   texts: " + String.join(" | ", texts).replace('\n', ' '));
        for (Dialog dialog : dialogs(screen)) {
            texts.clear();
            texts(dialog.getWindow().getDecorView(), texts);
            System.out.println("   dialog: " + String.join(" | ", texts).replace('\n', ' '));
        }
    }

    /** The texts of the view and its children that are on screen (not hidden, scrolled or paged away). */
    static void texts(View view, List<String> out) {
        // getGlobalVisibleRect is false for a view wholly clipped away, so scrolled-off and
        // paged-away texts are skipped along with their children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView field = (TextView) view;
            CharSequence text = field.getText();
            TransformationMethod shown = field.getTransformationMethod();
            // The transformation is applied so that a password field prints masked, as it shows on
            // screen.
            if (shown != null && text.length() > 0) {
                text = shown.getTransformation(text, field);
            }
            if (view instanceof EditText) {
                // Fields print in brackets, with the hint in parentheses while empty, and buttons
                // print in angle brackets. Blank plain texts are skipped.
                out.add("[" + (text.length() > 0 ? text : "") + (field.getHint() != null && text.length() == 0 ? "(" + field.getHint() + ")" : "") + "]");
            } else if (view instanceof Button) {
                out.add("<" + text + ">");
            } else if (text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen, and a dialog over it, into a PNG file. */
    static void screenshot(Activity screen, File png) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, hence at least 1 px. With this config's
        // w400dp-h700dp hdpi, the screen is about 600 by 1050 px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A white base makes transparent parts of the screen come out white rather than clear.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog dialog : dialogs(screen)) {
            View top = dialog.getWindow().getDecorView();
            // Alpha 0x99 is 153 of 255, about 60 % black. It is laid once per dialog, so each
            // stacked dialog darkens what lies under it.
            canvas.drawColor(0x99000000);
            canvas.save();
            // Centres the dialog: a 500 px dialog on a 600 px bitmap is offset by 50.
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        // Creates target if it does not exist yet.
        png.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
