/*
 * Looks up a user by a 10-character phone number, shows their profile and a filtered list of their
 * hardware, and offers a PIN-based password reset and a GPX import for that user. A tap on the add
 * button runs UserLoadTask, which fills the shared user field and hardwareList in the background;
 * showUserProfile then reveals the profile and rebinds HardwareAdapter. The import button opens a
 * file chooser, and onActivityResult hands the chosen .gpx URI to GpxImportTask. That task parses
 * tracks and waypoints into the activity's lists, adds points to tracks and uploads the result as
 * JSON named after the user id. Both the reset and the import read user.id, so a user must have
 * been loaded first.
 */
package com.rennobex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.rennobex.hd.R;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.Hardware;
import com.rennobex.models.User;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.BaseActivity;
import unnamed.CipherHelper;
import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.DialogHelper;
import unnamed.GeoFormat;
import unnamed.ImageLoaderTask;
import unnamed.JsonHelper;
import unnamed.ProfileImageListener;
import unnamed.ResetPasswordCancelListener;
import unnamed.ResetPasswordConfirmListener;
import unnamed.ServerApi;
import unnamed.ApiException;
import unnamed.TrackOverlays;
import unnamed.UiUtils;

/**
 * Listens for clicks on the add, changepassword and importdata buttons. The three AsyncTasks write
 * into its public fields, so those fields are the state shared between background work and the UI.
 */
public class UserActivity extends unnamed.BaseActivity implements View.OnClickListener {
    public ListView lis;
    public HardwareAdapter adapter;
    /**
     * Hardware rows for the loaded user. UserLoadTask appends to this list and the adapter is
     * pointed at this same list, so it has to be cleared before each new lookup.
     */
    public ArrayList<Hardware> hardwareList = new ArrayList<>();
    public EditText phoneInput;
    /**
     * Set by UserLoadTask from the background thread and null until the first lookup. It is read
     * afterwards for the reset dialog title, the reset request, waypoint ownership and the upload
     * file name.
     */
    public User user;
    /**
     * Parsed tracks, each a list of timed points. GpxImportTask fills it and onActivityResult
     * clears it before each import.
     */
    public ArrayList<ArrayList<WayTrackPoint>> tracks = new ArrayList<>();
    public ArrayList<StonePoint> waypoints = new ArrayList<>();

    /**
     * Reads a GPX document from a content URI, fills tracks and waypoints, then uploads them.
     * Progress text is reported per track, and the progress dialog is hidden when the task
     * completes.
     */
    public class GpxImportTask extends AsyncTask<Uri, String, Integer> {
        /**
         * Set when parsing throws. doInBackground then stops before building or uploading
         * anything.
         */
        private boolean parseFailed;

        public GpxImportTask() {
        }

        /**
         * Walks every trk element and keeps only points that carry a non-blank time child, then
         * turns every wpt element into a StonePoint owned by the current user. Any exception
         * aborts the rest of the parse and sets parseFailed, for example a point missing its lat
         * attribute or holding a non-numeric coordinate. Tracks and waypoints added before the
         * exception stay in the lists.
         */
        private void parseGpx(InputStream inputStream) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // Makes the parser reject any document that declares a DOCTYPE. Parsers that
                    // lack the feature throw here, and parsing carries on without it.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // parser does not support this feature
                }
                Document document = factory.newDocumentBuilder().parse(inputStream);
                XPath xPath = XPathFactory.newInstance().newXPath();
                NodeList trackNodes = (NodeList) xPath.compile("/gpx/trk").evaluate(document, XPathConstants.NODESET);
                int length = trackNodes.getLength();
                for (int trackIndex = 0; trackIndex < trackNodes.getLength(); trackIndex++) {
                    // The index is zero-based, so three tracks report 0/3, 1/3 and 2/3. The text
                    // reaches onProgressUpdate on the UI thread.
                    publishProgress(new String[]{trackIndex + "/" + length});
                    Node trackNode = trackNodes.item(trackIndex);
                    // A relative path evaluated against the current trk node, so the points from
                    // all of its segments are merged into one list.
                    XPathExpression pointsPath = xPath.compile("trkseg/trkpt");
                    ArrayList trackPoints = new ArrayList();
                    NodeList pointNodes = (NodeList) pointsPath.evaluate(trackNode, XPathConstants.NODESET);
                    for (int pointIndex = 0; pointIndex < pointNodes.getLength(); pointIndex++) {
                        Node pointNode = pointNodes.item(pointIndex);
                        String lat = pointNode.getAttributes().getNamedItem("lat").getNodeValue();
                        String lon = pointNode.getAttributes().getNamedItem("lon").getNodeValue();
                        // If a point has several time children the last one wins. With none, the
                        // point is skipped below.
                        String time = "";
                        NodeList childNodes = pointNode.getChildNodes();
                        for (int childIndex = 0; childIndex < childNodes.getLength(); childIndex++) {
                            Node child = childNodes.item(childIndex);
                            if ("time".equals(child.getNodeName())) {
                                time = child.getTextContent().trim();
                            }
                        }
                        if (time.trim().length() > 0) {
                            WayTrackPoint wayTrackPoint = new WayTrackPoint();
                            wayTrackPoint.lat = Double.parseDouble(lat);
                            wayTrackPoint.lng = Double.parseDouble(lon);
                            wayTrackPoint.date = DateUtils2.parseIso(time);
                            trackPoints.add(wayTrackPoint);
                        }
                    }
                    // A track needs at least two timed points to be kept; a one-point track is
                    // dropped.
                    if (trackPoints.size() > 1) {
                        UserActivity.this.tracks.add(trackPoints);
                    }
                }
                NodeList waypointNodes = (NodeList) xPath.compile("/gpx/wpt").evaluate(document, XPathConstants.NODESET);
                System.out.println(waypointNodes.getLength());
                for (int waypointIndex = 0; waypointIndex < waypointNodes.getLength(); waypointIndex++) {
                    Node waypointNode = waypointNodes.item(waypointIndex);
                    double latitude = Double.parseDouble(waypointNode.getAttributes().getNamedItem("lat").getNodeValue());
                    double longitude = Double.parseDouble(waypointNode.getAttributes().getNamedItem("lon").getNodeValue());
                    StonePoint stonePoint = new StonePoint();
                    stonePoint.latitude = latitude;
                    stonePoint.longitude = longitude;
                    String name = "";
                    NodeList childNodes = waypointNode.getChildNodes();
                    // Starts at 0. A sym child with a symbol not listed below leaves the current
                    // value unchanged.
                    int stoneType = 0;
                    for (int childIndex = 0; childIndex < childNodes.getLength(); childIndex++) {
                        Node child = childNodes.item(childIndex);
                        if ("name".equals(child.getNodeName())) {
                            name = child.getTextContent().trim();
                            // names that are positive numbers are not kept as notes
                            try {
                                // continue skips only the reset of name further down. So zero,
                                // negative numbers and text that is not a number stay as the note:
                                // "12" is cleared, while "-3" and "Rock" are kept.
                                if (Integer.parseInt(name) <= 0) {
                                    continue;
                                }
                            } catch (Exception e) {
                                // A second try with spaces removed, so "1 2" is read as 12 and
                                // cleared.
                                try {
                                    if (Integer.parseInt(name.replace(" ", "")) <= 0) {
                                        continue;
                                    }
                                } catch (Exception e2) {
                                    continue;
                                }
                            }
                            name = "";
                        } else if ("sym".equals(child.getNodeName())) {
                            // Maps known symbol names to stoneType codes. Matching is exact and
                            // case-sensitive.
                            String symbol = child.getTextContent().trim();
                            if ("Skull and Crossbones".equals(symbol)) {
                                stoneType = 0;
                            } else if ("Fishing Area".equals(symbol)) {
                                stoneType = 4;
                            } else if ("Light".equals(symbol)) {
                                stoneType = 7;
                            } else if ("Buoy, White".equals(symbol)) {
                                stoneType = 21;
                            } else if ("Bridge".equals(symbol)) {
                                stoneType = 20;
                            }
                        }
                    }
                    stonePoint.notes = name;
                    stonePoint.stoneType = stoneType;
                    // The user must already be loaded here. Otherwise this line throws, and the
                    // outer catch marks the parse as failed.
                    stonePoint.ownerId = UserActivity.this.user.id;
                    UserActivity.this.waypoints.add(stonePoint);
                }
            } catch (Exception e) {
                e.printStackTrace();
                parseFailed = true;
            }
        }

        @Override
        public Integer doInBackground(Uri... uriArr) {
            Integer num = 0;
            InputStream inputStream = null;
            try {
                inputStream = UserActivity.this.getContentResolver().openInputStream(uriArr[0]);
                parseGpx(inputStream);
                if (parseFailed) {
                    try {
                        inputStream.close();
                    } catch (IOException e8) {
                    }
                    return num;
                }
                JSONObject jSONObject = new JSONObject();
                JSONArray jSONArray = new JSONArray();
                JSONArray jSONArray2 = new JSONArray();
                try {
                    Iterator it = UserActivity.this.waypoints.iterator();
                    while (it.hasNext()) {
                        jSONArray.put(((StonePoint) it.next()).toJson());
                    }
                    Iterator it2 = UserActivity.this.tracks.iterator();
                    while (it2.hasNext()) {
                        ArrayList arrayList = (ArrayList) it2.next();
                        ArrayList arrayList2 = new ArrayList();
                        // Rebuilds each track. The first point is copied as is, and each later
                        // point is copied when it lies within 100 of its predecessor.
                        for (int i = 0; i < arrayList.size(); i++) {
                            WayTrackPoint wayTrackPoint = (WayTrackPoint) arrayList.get(i);
                            if (i > 0) {
                                WayTrackPoint wayTrackPoint2 = (WayTrackPoint) arrayList.get(i - 1);
                                // long gaps are filled with points every 100 units
                                if (GeoFormat.haversineDistance(wayTrackPoint2.lat, wayTrackPoint2.lng, wayTrackPoint.lat, wayTrackPoint.lng) > 100.0d) {
                                    // The later point itself is not added in this branch. Only the
                                    // points interpolate returns go in, each stamped with the
                                    // later point's date.
                                    Iterator it3 = TrackOverlays.instance.interpolate(wayTrackPoint2.lat, wayTrackPoint2.lng, wayTrackPoint.lat, wayTrackPoint.lng, 100.0d).iterator();
                                    while (it3.hasNext()) {
                                        GeoPoint geoPoint = (GeoPoint) it3.next();
                                        WayTrackPoint wayTrackPoint3 = new WayTrackPoint();
                                        wayTrackPoint3.date = wayTrackPoint.date;
                                        wayTrackPoint3.lat = geoPoint.getLatitude();
                                        wayTrackPoint3.lng = geoPoint.getLongitude();
                                        arrayList2.add(wayTrackPoint3);
                                    }
                                } else {
                                    arrayList2.add(wayTrackPoint);
                                }
                            } else {
                                arrayList2.add(wayTrackPoint);
                            }
                        }
                        // Tracks that end up empty are left out of the upload.
                        if (arrayList2.size() > 0) {
                            JSONArray jSONArray3 = new JSONArray();
                            Iterator it4 = arrayList2.iterator();
                            while (it4.hasNext()) {
                                jSONArray3.put(((WayTrackPoint) it4.next()).toJson());
                            }
                            jSONArray2.put(jSONArray3);
                        }
                    }
                    jSONObject.put("waypoints", jSONArray);
                    jSONObject.put("tracks", jSONArray2);
                    // The upload runs before the user update, so download_link names a file that
                    // has already been sent. A JSONException or ApiException from either call is
                    // logged and ends the task without the later steps.
                    ServerApi.instance.uploadFile("json", UiUtils.newStringBuilder("").append(UserActivity.this.user.id).append(".json").toString(), "http://api.server.example:3001/api/Containers/adm/upload", jSONObject.toString().getBytes());
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("download_status", "import");
                    jSONObject2.put("download_link", UserActivity.this.user.id + ".json");
                    ServerApi.instance.updateUser(UserActivity.this.user.id, jSONObject2);
                } catch (JSONException | ApiException e) {
                    e.printStackTrace();
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e2) {
                        }
                    }
                    return num;
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e4) {
                    }
                }
            } catch (FileNotFoundException e5) {
                e5.printStackTrace();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e6) {
                    }
                }
            } catch (Throwable th2) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e7) {
                    }
                }
                throw th2;
            }
            return num;
        }

        @Override
        public void onPostExecute(Integer num) {
            UserActivity.this.hideProgress();
            if (!isCancelled()) {
                UserActivity.logTrackCounts(UserActivity.this);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(String... strArr) {
            // Shows the i/n text published from parseGpx.
            UserActivity.this.setProgressMessage(strArr[0]);
        }
    }

    /**
     * Binds Hardware items to hardware_row views. The list reference is swapped by assigning
     * hardware and then calling notifyDataSetChanged.
     */
    public class HardwareAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public ArrayList<Hardware> hardware = new ArrayList<>();

        public class ViewHolder {
            public TextView hardwareIdView;
            public TextView warrantyView;
            public TextView expiryView;
        }

        public HardwareAdapter(Context context, ArrayList<Hardware> arrayList) {
            this.inflater = LayoutInflater.from(context);
            this.hardware = arrayList;
        }

        @Override
        public int getCount() {
            return this.hardware.size();
        }

        @Override
        public Object getItem(int i) {
            // Out-of-range positions return null rather than throwing.
            if (this.hardware == null || i >= this.hardware.size()) {
                return null;
            }
            return this.hardware.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids change whenever the list changes.
            return (long) i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Only new rows are inflated, with their three TextViews cached in a ViewHolder tag.
            // Recycled rows reuse the cached views.
            if (view == null) {
                view = this.inflater.inflate(R.layout.hardware_row, null);
                ViewHolder viewHolder2 = new ViewHolder();
                viewHolder2.hardwareIdView = (TextView) view.findViewById(R.id.hardwareId);
                viewHolder2.warrantyView = (TextView) view.findViewById(R.id.warrantyEnds);
                viewHolder2.expiryView = (TextView) view.findViewById(R.id.lastRecharged);
                view.setTag(viewHolder2);
                viewHolder = viewHolder2;
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            Hardware hardware2 = (Hardware) this.hardware.get(i);
            viewHolder.hardwareIdView.setText(hardware2.deviceToken);
            viewHolder.warrantyView.setText(UiUtils.newStringBuilder("Warranty Ends: ").append(DateUtils2.isoToDisplayDateTime(hardware2.warrantyEnd)).toString());
            byte[] bArr = new byte[16];
            String str = hardware2.deviceToken;
            // expiresOn is passed through CipherHelper's decrypt, created from the device token,
            // and then formatted as a date. The result goes into the view with id lastRecharged.
            viewHolder.expiryView.setText(UiUtils.newStringBuilder("Expires On: ").append(DateUtils2.isoToDisplayDateTime(CipherHelper.create(str, str, bArr).decrypt(hardware2.expiresOn))).toString());
            return view;
        }
    }

    /**
     * Generates a 4-digit PIN and posts it, with the user id, to the reset endpoint using the
     * app's access token. It shows the PIN on success.
     */
    public class PasswordResetTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Starts at 0. onPostExecute treats any non-zero value as an error and passes it to
         * handleHttpError.
         */
        public int status;
        public String pin;

        public PasswordResetTask() {
            this.status = 0;
        }

        @Override
        public Integer doInBackground(Void... voidArr) {
            int i = 0;
            ServerApi serverApi = ServerApi.instance;
            int i2 = UserActivity.this.user.id;
            // nextInt(10000) gives 0 to 9999 and %04d pads it, so 42 becomes 0042. The PIN is kept
            // in a field so onPostExecute can show it.
            pin = String.format(Locale.US, "%04d", new SecureRandom().nextInt(10000));
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("userId", i2);
                jSONObject.put("pin", pin);
            } catch (JSONException e) {
                e.printStackTrace();
                return i;
            }
            String format = String.format("http://api.server.example:3001/api/happy_users/resetpassword?access_token=%s", new Object[]{FishTrackerApplication.getAccessToken()});
            JsonHelper jsonHelper = serverApi.sendRequest("POST", jSONObject.toString(), format);
            // Only a helper code of 1001 counts as success; the id then comes from parsing the
            // response body as a User. Any other code, or a parse error, returns 0.
            if (jsonHelper.intValue == 1001) {
                try {
                    i = User.fromJson(new JSONObject(jsonHelper.stringValue)).id;
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
            return i;
        }

        @Override
        public void onPostExecute(Integer num) {
            UserActivity.this.hideProgress();
            // A zero or negative id counts as failure, so a reply without a usable user id ends in
            // handleHttpError.
            if (this.status != 0 || num.intValue() <= 0) {
                UserActivity.this.handleHttpError(this.status);
            } else {
                DialogHelper.showMessage(UserActivity.this.getString(R.string.label_info), "Successfully updated. New PIN: " + pin, UserActivity.this);
            }
        }
    }

    /**
     * Finds a user by phone number and collects their hardware, skipping items with accountType 2
     * and deviceType tv.
     */
    public class UserLoadTask extends AsyncTask<String, Integer, User> {
        public UserLoadTask(String str) {
        }

        @Override
        public User doInBackground(String... strArr) {
            User user;
            try {
                // Writes the activity's user field from the background thread. Hardware is fetched
                // only when the id is positive.
                UserActivity.this.user = ServerApi.instance.findUserByPhone(strArr[0]);
                if (UserActivity.this.user.id > 0) {
                    Iterator it = ServerApi.instance.getHardwareList(UserActivity.this.user.id).iterator();
                    while (it.hasNext()) {
                        Hardware hardware = (Hardware) it.next();
                        if (hardware.accountType != 2 && !"tv".equals(hardware.deviceType)) {
                            UserActivity.this.hardwareList.add(hardware);
                        }
                    }
                }
                user = UserActivity.this.user;
            } catch (CodedException n) {
                n.printStackTrace();
                user = null;
            }
            return user;
        }

        @Override
        public void onPostExecute(User user) {
            UserActivity.this.hideProgress();
            // Both a null user and a non-positive id show the not-found message. The message is
            // skipped when the activity is finishing, so no dialog is attached to a closing
            // window.
            if (user == null || user.id <= 0) {
                if (!UserActivity.this.isFinishing()) {
                    DialogHelper.showMessage(UserActivity.this.getString(R.string.label_error), UserActivity.this.getString(R.string.not_found), UserActivity.this);
                }
                return;
            }
            UserActivity.showUserProfile(UserActivity.this, user);
        }
    }

    /**
     * Prints the sizes of tracks and waypoints to standard output after an import.
     */
    public static void logTrackCounts(UserActivity userActivity) {
        System.out.println(UiUtils.newStringBuilder("alex:r:").append(userActivity.tracks.size()).toString());
        System.out.println(UiUtils.newStringBuilder("alex:s:").append(userActivity.waypoints.size()).toString());
    }

    /**
     * Reveals the profile and button panels, fills the phone, boat and captain text, loads the
     * picture and rebinds the adapter to hardwareList.
     */
    public static void showUserProfile(UserActivity userActivity, User user) {
        userActivity.findViewById(R.id.profile).setVisibility(View.VISIBLE);
        userActivity.findViewById(R.id.buttons).setVisibility(View.VISIBLE);
        TextView textView = (TextView) userActivity.findViewById(R.id.boatName);
        TextView textView2 = (TextView) userActivity.findViewById(R.id.phone);
        TextView textView3 = (TextView) userActivity.findViewById(R.id.captainName);
        ImageView imageView = (ImageView) userActivity.findViewById(R.id.profilePic);
        UiUtils.appendAndSet(UiUtils.newStringBuilder(""), user.userLogin, textView2);
        // A blank boat name falls back to getDisplayTitle.
        if (user.boatName.trim().length() > 0) {
            UiUtils.appendAndSet(UiUtils.newStringBuilder(""), user.boatName, textView);
        } else {
            textView.setText(user.getDisplayTitle());
        }
        UiUtils.appendAndSet(UiUtils.newStringBuilder(""), user.captainName, textView3);
        // With no cached bitmap, the picture is downloaded by file name through ImageLoaderTask,
        // and its ProfileImageListener receives the activity and the user. Any error starting the
        // load is swallowed, and the view keeps its current image.
        if (user.avatar == null) {
            try {
                ImageLoaderTask imageLoaderTask = new ImageLoaderTask(imageView, new ProfileImageListener(userActivity, user));
                StringBuilder builder = new StringBuilder();
                builder.append("http://api.server.example:3001/api/Containers/profiles/download/").append(user.profilePic);
                imageLoaderTask.execute(new String[]{builder.toString()});
            } catch (Exception e) {
            }
        } else {
            imageView.setImageBitmap(user.avatar);
        }
        // Re-points the adapter at hardwareList, which UserLoadTask filled, and refreshes the
        // list.
        userActivity.adapter.hardware = userActivity.hardwareList;
        userActivity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Request code 1 matches the chooser started for importdata, and -1 is RESULT_OK. A null
        // intent shows an error.
        if (i == 1 && i2 == -1) {
            if (intent == null) {
                DialogHelper.showMessage(getString(R.string.label_error), "Unable to load", this);
                return;
            }
            Uri data = intent.getData();
            // Only paths ending in .gpx or .GPX are imported; other files are ignored without a
            // message.
            if (data.getPath().endsWith(".GPX") || data.getPath().endsWith(".gpx")) {
                showProgress();
                // Both lists are cleared first because GpxImportTask appends to them.
                this.tracks.clear();
                this.waypoints.clear();
                new GpxImportTask().execute(new Uri[]{data});
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view id among the add, changepassword and importdata buttons.
        if (view.getId() == R.id.add) {
            FlurryAgent.logEvent("Clicked Add Contact Button");
            if (TextUtils.isEmpty(this.phoneInput.getText())) {
                DialogHelper.showMessage(getString(R.string.info), getString(R.string.required_enter_phone), this);
            } else if (this.phoneInput.getText().toString().length() != 10) {
                DialogHelper.showMessage(getString(R.string.info), getString(R.string.invalid_phonenum), this);
            } else {
                String obj = this.phoneInput.getText().toString();
                showProgress();
                // 4 is View.INVISIBLE. The panels stay hidden until showUserProfile succeeds, and
                // hardwareList is cleared because UserLoadTask appends to it.
                findViewById(R.id.profile).setVisibility(4);
                findViewById(R.id.buttons).setVisibility(4);
                this.hardwareList.clear();
                this.adapter.hardware = this.hardwareList;
                this.adapter.notifyDataSetChanged();
                new UserLoadTask(obj).execute(new String[]{obj});
            }
        } else if (R.id.changepassword == view.getId()) {
            // Without a loaded user this button does nothing. The dialog title shows the user id,
            // and the yes and no listeners receive the activity.
            if (this.user != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.label_are_you_sure);
                builder.setTitle("Reset Password : " + this.user.id);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.label_yes, new ResetPasswordConfirmListener(this));
                builder.setNegativeButton(R.string.label_no, new ResetPasswordCancelListener(this));
                builder.create().show();
            }
        } else if (view.getId() == R.id.importdata) {
            Intent intent = new Intent();
            // Any MIME type is offered here; the .gpx check happens in onActivityResult.
            intent.setType("*/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.user);
        this.phoneInput = (EditText) findViewById(R.id.phoneNum);
        this.lis = (ListView) findViewById(R.id.list);
        ((Button) findViewById(R.id.add)).setOnClickListener(this);
        ((Button) findViewById(R.id.changepassword)).setOnClickListener(this);
        ((Button) findViewById(R.id.importdata)).setOnClickListener(this);
        this.adapter = new HardwareAdapter(this, this.hardwareList);
        this.lis.setAdapter(this.adapter);
        this.lis.setScrollingCacheEnabled(false);
        this.lis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                Hardware hardware = (Hardware) UserActivity.this.hardwareList.get(i);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
