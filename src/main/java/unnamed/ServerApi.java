package unnamed;

import com.rennobex.DownloadTrackActivity;
import com.rennobex.model.WayTrack;
import com.rennobex.models.Border;
import com.rennobex.models.ChatMessage;
import com.rennobex.models.Company;
import com.rennobex.models.FileDownloadID;
import com.rennobex.models.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the app's backend, a LoopBack REST API: BASE/Model/...?access_token=TOKEN, JSON in
 * and out. Callers reach the one object as ServerApi.instance (also api, client, db and
 * getInstance()). A call that the server refuses throws ApiException with the HTTP status.
 *
 * Members are grouped: the setting and the shared state, the transport, sign-in, then the calls of
 * each part of the app. Later parts append their calls at the end.
 */
public class ServerApi {

	// ---- the setting and the shared state

	/**
	 * Base URL of the backend's API. The system property "rennobex.api" (or an assignment) points it
	 * at another server, e.g. the stand-in on this machine.
	 */
	public static String baseUrl = System.getProperty("rennobex.api", "http://www.backend.example:3001/api");

	/**
	 * One object under four names; they share accessToken and userId, so a login through any name
	 * serves them all.
	 */
	public static final ServerApi instance = new ServerApi();
	public static final ServerApi api = instance;
	public static final ServerApi client = instance;
	public static final ServerApi db = instance;

	/** The signed-in user's company and user record, as the last calls loaded them. */
	public static Company company;
	/**
	 * Static and set by login, fetchUser, updateUser and fetchDealerInfo; it is null until one of
	 * them succeeds.
	 */
	public static User currentUser;

	/** The access token and user id of the last sign-in; every call sends the token. */
	public String accessToken = "";
	/**
	 * Set only by login; the user filters below read it.
	 */
	public int userId;

	public static ServerApi getInstance() {
		return instance;
	}

	/** URL of an image that a product's container holds on the server. */
	public static String getImageUrl(int productId, String path) {
		// path is appended as given, without URL-encoding, unlike getProfileImageUrl.
		return baseUrl + "/Containers/" + productId + "/download/" + path;
	}

	// ---- the transport

	/**
	 * Sends one request to a full URL. intValue is 1001 when the server answered 2xx, else the HTTP
	 * status (-1 when it could not be reached); stringValue is the answer's body.
	 */
	public JsonHelper sendRequest(String method, String body, String url) {
		JsonHelper result = new JsonHelper();
		// -1 stays when the request fails with an IOException, e.g. no connection or a timeout.
		result.intValue = -1;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			// 15 s to connect and 60 s to wait for data; going past either is an IOException.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			connection.setRequestProperty("Accept", "application/json");
			// Only a body opens the output stream, so GET and DELETE send neither a body nor a
			// Content-Type.
			if (body != null) {
				// Turned into bytes first, so the body goes out as the UTF-8 the header names.
				byte[] bytes = body.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int status = connection.getResponseCode();
			// From 400 up the body is in the error stream, which is null when the server sent
			// none. getInputStream would throw there and lose the status.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			result.stringValue = in == null ? "" : readAll(in);
			// Every 2xx, such as 201 or 204, becomes 1001; any other status, 3xx included, is kept
			// as it is.
			result.intValue = (status >= 200 && status < 300) ? 1001 : status;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				// Done in finally, so the connection is released after a failure too.
				connection.disconnect();
			}
		}
		return result;
	}

	/**
	 * Reads to the end and closes the stream. Decoding once at the end keeps a UTF-8 character
	 * that spans two chunks whole.
	 */
	static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		in.close();
		return buffer.toString("UTF-8");
	}

	/** URL of path under the API, with the access token and the given query appended. */
	public String apiUrl(String path, String query) {
		// Only the token is encoded here. query is appended raw, so callers encode its values, as
		// where and whereOrdered do.
		String url = baseUrl + path + "?access_token=" + encode(accessToken);
		return query == null ? url : url + "&" + query;
	}

	/**
	 * null encodes as ""; UTF-8 always exists, so the catch is not reached.
	 */
	static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/** Sends a request to the API and returns the answer's body; a refusal throws its status. */
	public String call(String method, String path, String query, String body) throws ApiException {
		JsonHelper response = sendRequest(method, body, apiUrl(path, query));
		// -1 (no connection) is thrown like any refused status.
		if (response.intValue != 1001) {
			throw new ApiException(response.intValue);
		}
		return response.stringValue;
	}

	public JSONObject callObject(String method, String path, String query, String body) throws ApiException {
		try {
			// An answer that is not a JSON object also throws -1, the same code as no connection.
			return new JSONObject(call(method, path, query, body));
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
	}

	/**
	 * An answer that is not a JSON array, such as an object, throws -1.
	 */
	public JSONArray callArray(String method, String path, String query, String body) throws ApiException {
		try {
			return new JSONArray(call(method, path, query, body));
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
	}

	/** A LoopBack filter query: filter={"where":{key:value}}, or {key:{"inq":[ids]}} for a list. */
	static String where(String key, int value) {
		// Example: where("userId", 7) gives filter={"where":{"userId":7}}, URL-encoded.
		return "filter=" + encode("{\"where\":{" + JSONObject.quote(key) + ":" + value + "}}");
	}

	static String where(String key, List<Integer> ids) {
		// Example: ids 1 and 2 give {"where":{"intTrackID":{"inq":[1,2]}}}; an empty list gives
		// "inq":[].
		return "filter=" + encode("{\"where\":{" + JSONObject.quote(key) + ":{\"inq\":" + new JSONArray(ids) + "}}}");
	}

	// ---- sign-in

	/**
	 * Signs in with a user name (the phone number) and password. The token is kept for the calls
	 * that follow, and currentUser is the signed-in user. A wrong password throws ApiException 401.
	 */
	public LoginResult login(String username, String password) throws ApiException {
		JSONObject body = new JSONObject();
		try {
			body.put("username", username);
			body.put("password", password);
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
		// include=user asks for the user record in the same answer; the answer's "id" is the
		// access token.
		JSONObject answer = callObject("POST", "/happy_users/login", "include=user", body.toString());
		LoginResult result = new LoginResult();
		result.accessToken = JsonHelper.optString(answer, "id");
		result.userId = JsonHelper.optInt(answer, "userId");
		JSONObject user = JsonHelper.optJSONObject(answer, "user");
		// Without a "user" in the answer, currentUser keeps its earlier value.
		if (user != null) {
			result.userType = JsonHelper.optString(user, "user_type");
			result.userSubStatus = JsonHelper.optString(user, "subscriptionStatus");
			currentUser = User.fromJson(user);
		}
		// Assigned only after the answer arrived. A refused login throws before this, so the
		// previous token stays in use.
		accessToken = result.accessToken;
		userId = result.userId;
		return result;
	}

	/**
	 * Creates an account: phone number (the user name), PIN, boat, name and region. Returns the new
	 * user's id.
	 */
	public int register(String phone, String pin, String boatName, String displayName, String region) throws ApiException {
		JSONObject body = new JSONObject();
		try {
			body.put("username", phone);
			body.put("user_login", phone);
			body.put("phone", phone);
			body.put("password", pin);
			body.put("boat_name", boatName);
			body.put("display_name", displayName);
			body.put("region", region);
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
		// The new id is read from the "ID" key.
		return JsonHelper.optInt(callObject("POST", "/happy_users", null, body.toString()), "ID");
	}

	/** The signed-in user's record. */
	public User fetchUser() throws ApiException {
		// Every call replaces currentUser. The backup downloads below call this first, so they use
		// the file lists as the server has them now.
		currentUser = User.fromJson(callObject("GET", "/happy_users/me", null, null));
		return currentUser;
	}

	// ---- start: (this area's members go right below this line)

	/** Sets the signed-in user's password (a fisherman's PIN); returns how many users it changed. */
	public Integer updatePassword(String password) throws ApiException {
		JSONObject body = new JSONObject();
		try {
			body.put("password", password);
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
		return JsonHelper.optInt(callObject("POST", "/happy_users/updatepassword", null, body.toString()), "count");
	}

	/** Sets the signed-in user's PIN, then signs in with it for a fresh token; null when none changed. */
	public LoginResult changePin(String pin) throws ApiException {
		// Nobody is signed in again when no user changed. login uses currentUser.userLogin, so
		// currentUser must already be set.
		if (updatePassword(pin) == 0) {
			return null;
		}
		return login(currentUser.userLogin, pin);
	}

	/** The advertisements the server holds (the start screen's images). */
	public ArrayList<Advertisement> getAdvertisements() throws ApiException {
		ArrayList<Advertisement> ads = new ArrayList<Advertisement>();
		JSONArray array = callArray("GET", "/advertisements", null, null);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			// Entries that are not objects are skipped.
			if (o != null) {
				Advertisement ad = new Advertisement();
				ad.id = o.optLong("id");
				ad.title = JsonHelper.optString(o, "title");
				ad.type = JsonHelper.optString(o, "type");
				ad.companyId = o.optInt("companyId");
				ad.productId = o.optInt("productId");
				ads.add(ad);
			}
		}
		return ads;
	}

	/** URL of an advertisement's image, in the server's "advertisements" container. */
	public String getAdImageUrl(long adId) {
		return baseUrl + "/Containers/advertisements/download/" + adId;
	}

	/** URL of a user's profile picture, in the server's "profiles" container. */
	public String getProfileImageUrl(String profilePic) {
		// The name is URL-encoded, and null goes as "".
		return baseUrl + "/Containers/profiles/download/" + encode(profilePic);
	}

	// ---- record: (this area's members go right below this line)

	// ---- data: (this area's members go right below this line)

	/**
	 * A file the user's record names (a full URL, or a file of the container); a missing name or
	 * a refusal throws its status.
	 */
	JsonHelper userFile(String container, String file) throws ApiException {
		// No request is made for a missing name; the 404 is thrown here.
		if (file == null || file.length() == 0) {
			throw new ApiException(404);
		}
		// A value starting with "http" (https too) is used as is. Neither kind of URL carries the
		// access token.
		String url = file.startsWith("http") ? file : baseUrl + "/Containers/" + container + "/download/" + encode(file);
		JsonHelper response = sendRequest("GET", null, url);
		if (response.intValue != 1001) {
			throw new ApiException(response.intValue);
		}
		return response;
	}

	/** The user's backed-up stone file number index (its stones_url list): JSON or CSV text. */
	public JsonHelper downloadStoneUrl(int index) throws ApiException {
		ArrayList<String> files = fetchUser().stonesUrls;
		// Only the upper bound is checked; a negative index makes get throw
		// IndexOutOfBoundsException. Each call first reads the user again.
		if (index >= files.size()) {
			throw new ApiException(404);
		}
		return userFile("stones", files.get(index));
	}

	/** The user's backed-up markers (marker_url), a JSON array of BuoyTrackPoint.toJson. */
	public JsonHelper downloadMarkers() throws ApiException {
		return userFile("markers", fetchUser().markerUrl);
	}

	/** The user's backed-up navigation points (navigation_url), a JSON array. */
	public JsonHelper downloadNavigation() throws ApiException {
		return userFile("navigation", fetchUser().navigationUrl);
	}

	/** The user's stone files, one per stones_url entry; id is the entry's index. */
	public ArrayList<FileDownloadID> getMyStoneFiles() throws ApiException {
		ArrayList<FileDownloadID> files = new ArrayList<FileDownloadID>();
		ArrayList<String> urls = fetchUser().stonesUrls;
		for (int i = 0; i < urls.size(); i++) {
			FileDownloadID file = new FileDownloadID();
			// id is the position in stonesUrls, the index downloadStoneUrl takes. createdDate is
			// the time of this call, not the file's.
			file.id = i;
			file.senderName = urls.get(i);
			file.createdDate = System.currentTimeMillis();
			files.add(file);
		}
		return files;
	}

	/** All the user's backed-up stones as one JSON array (files that are not JSON are left out). */
	public JsonHelper getMyStoneData() throws ApiException {
		JSONArray stones = new JSONArray();
		for (String file : fetchUser().stonesUrls) {
			try {
				// One request per file, in list order.
				JSONArray part = new JSONArray(userFile("stones", file).stringValue);
				for (int i = 0; i < part.length(); i++) {
					stones.put(part.get(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JsonHelper result = new JsonHelper();
		// 1001 even when no file gave any stone.
		result.intValue = 1001;
		result.stringValue = stones.toString();
		return result;
	}

	/** Stone shares: sent to this user (publicOnes false) or published to everybody (true). */
	ArrayList<FileDownloadID> stoneShares(boolean publicOnes) throws ApiException {
		ArrayList<FileDownloadID> items = new ArrayList<FileDownloadID>();
		// Every share is fetched and picked here, on the device.
		JSONArray array = callArray("GET", "/share_stones", null, null);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			// Public shares count whoever they went to; private ones count only when friendId is
			// this user.
			if (o != null && (publicOnes ? JsonHelper.optInt(o, "ispublic") != 0 : JsonHelper.optInt(o, "friendId") == userId)) {
				items.add(FileDownloadID.fromJson(o, "id"));
			}
		}
		return items;
	}

	public ArrayList<FileDownloadID> getSharedStoneFiles() throws ApiException {
		return stoneShares(false);
	}

	public ArrayList<FileDownloadID> getSharedStoneLists() throws ApiException {
		return stoneShares(true);
	}

	/** One track's points as the server keeps them ("values": a JSON array or CSV text). */
	public JsonHelper downloadTrack(int serverId) throws ApiException {
		JsonHelper result = new JsonHelper();
		result.stringValue = JsonHelper.optString(callObject("GET", "/tracks/" + serverId, null, null), "values");
		// 1001 as sendRequest gives it, for callers that check it; a refusal has already thrown.
		result.intValue = 1001;
		return result;
	}

	/** The tracks friends shared with this user, in one list. */
	public ArrayList<WayTrack> getTrackDownloadList() throws ApiException {
		ArrayList<WayTrack> tracks = new ArrayList<WayTrack>();
		for (ChartGroup group : getSharedTrackGroups()) {
			for (WayTrack track : group.tracks) {
				// The group's tracks are changed in place before they are added.
				track.ownerName = group.owner.getDisplayTitle();
				track.attachment = DownloadTrackActivity.dateTimeFormat.format(new Date(track.createdDate));
			}
			tracks.addAll(group.tracks);
		}
		return tracks;
	}

	/**
	 * The files of the kind's shares (share_depths for "depth") this user may download: label the
	 * sender, index the share id, value "chart" for a chart (type 2), else the kind.
	 */
	public ArrayList<LabeledValue> getFileList(String kind) throws ApiException {
		ArrayList<LabeledValue> files = new ArrayList<LabeledValue>();
		// The path is built from kind: "depth" reads /share_depths.
		JSONArray array = callArray("GET", "/share_" + kind + "s", null, null);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null && (JsonHelper.optInt(o, "friendId") == userId || JsonHelper.optInt(o, "ispublic") != 0)) {
				LabeledValue file = new LabeledValue();
				JSONObject sender = JsonHelper.optJSONObject(o, "sender");
				// Without a sender, the kind itself is the label.
				file.label = sender == null ? kind : User.fromJson(sender).getDisplayTitle();
				file.index = JsonHelper.optInt(o, "id");
				file.value = JsonHelper.optInt(o, "type") == 2 ? "chart" : kind;
				files.add(file);
			}
		}
		return files;
	}

	/** The notes, colours and folders the user gave shared tracks (shared_tracks_url). */
	public ArrayList<WayTrack> getSharedTrackInfo() throws ApiException {
		ArrayList<WayTrack> tracks = new ArrayList<WayTrack>();
		try {
			// Read from the file named on the user's record. No name throws 404; text that is not
			// a JSON array throws -1.
			JSONArray array = new JSONArray(userFile("sharedtracks", fetchUser().sharedTracksUrl).stringValue);
			for (int i = 0; i < array.length(); i++) {
				tracks.add(WayTrack.fromJson(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
		return tracks;
	}

	/** The user's backed-up catch logs. */
	public ArrayList<CatchRecord> getCatchLogs() throws ApiException {
		ArrayList<CatchRecord> logs = new ArrayList<CatchRecord>();
		JSONArray array = callArray("GET", "/catch_logs", where("userId", userId), null);
		for (int i = 0; i < array.length(); i++) {
			logs.add(CatchRecord.fromJson(array.optJSONObject(i)));
		}
		return logs;
	}

	/** The tracks this user shared, one group per friend (owner) they went to. */
	public ArrayList<ChartGroup> getSentTracks() throws ApiException {
		ArrayList<ChartGroup> groups = new ArrayList<ChartGroup>();
		// "Userid" is written as the share_tracks model spells it.
		JSONArray shares = callArray("GET", "/share_tracks", where("Userid", userId), null);
		for (int i = 0; i < shares.length(); i++) {
			JSONObject share = shares.optJSONObject(i);
			ChartGroup group = null;
			for (ChartGroup g : groups) {
				// Groups keep the order in which their friend first appears. Each new friend costs
				// one more request, and each share one more for its track.
				if (g.owner.id == JsonHelper.optInt(share, "friendId")) {
					group = g;
				}
			}
			if (group == null) {
				group = new ChartGroup();
				group.owner = User.fromJson(callObject("GET", "/happy_users/" + JsonHelper.optInt(share, "friendId"), null, null));
				groups.add(group);
			}
			group.tracks.add(WayTrack.fromServerJson(callObject("GET", "/tracks/" + JsonHelper.optInt(share, "trackId"), null, null)));
		}
		return groups;
	}

	/** Takes back every track this user shared with the friend; the tracks stay. */
	public void deleteTrackGroup(Integer friendId) throws ApiException {
		// One DELETE per share; a refused one throws, and the deletions before it stay done.
		JSONArray shares = callArray("GET", "/share_tracks", where("Userid", userId, "friendId", friendId), null);
		for (int i = 0; i < shares.length(); i++) {
			call("DELETE", "/share_tracks/" + JsonHelper.optInt(shares.optJSONObject(i), "id"), null, null);
		}
	}

	/** Uploads bytes as the file fileName of a container, to the container's upload URL. */
	public void uploadFile(String container, String fileName, String url, byte[] data) throws ApiException {
		// The boundary is built from the time; the part's bytes must not contain it.
		String boundary = "----rennobex" + System.currentTimeMillis();
		HttpURLConnection connection = null;
		int status = -1;
		try {
			// "?" is added here, so url must not carry a query yet (uploadImage allows one).
			connection = (HttpURLConnection) new URL(url + "?access_token=" + encode(accessToken)).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			// The form field is named after the container.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + container + "\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			out.write(data);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Only the status counts; the answer's body is not read.
			status = connection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// -1, when the server could not be reached, is thrown like any refused status.
		if (status < 200 || status >= 300) {
			throw new ApiException(status);
		}
	}

	/** Records an event of the user (such as "downloaded") on the server. */
	public void logEvent(String event) throws ApiException {
		JSONObject body = new JSONObject();
		try {
			body.put("userId", userId);
			body.put("event", event);
			body.put("date", DateUtils2.toIsoString(System.currentTimeMillis()));
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
		callObject("POST", "/event_logs", null, body.toString());
	}

	/** Backs up a page of the user's stones (page 0 replaces the earlier backup). */
	public void backupStones(JSONArray stones, int page) throws ApiException {
		// The stones go as the body and the page number in the query.
		callObject("POST", "/happy_users/backupstones", "page=" + page, stones.toString());
	}

	/** Backs up a page of the user's depth soundings (page 0 replaces the earlier backup). */
	public void backupDepths(JSONArray depths, int page) throws ApiException {
		callObject("POST", "/happy_users/backupdepth", "page=" + page, depths.toString());
	}

	/** Sets the counts of what the user backed up on the user's record. */
	public void updateUserCounts(User counts) throws ApiException {
		JSONObject body = new JSONObject();
		try {
			// Only these five counts are read from counts. The record changed is the signed-in
			// user's, whatever counts.id holds.
			body.put("stones_count", counts.stonesCount);
			body.put("marker_count", counts.markerCount);
			body.put("navigation_count", counts.navigationCount);
			body.put("shared_tracks_count", counts.sharedTracksCount);
			body.put("depth_count", counts.depthCount);
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
		callObject("PUT", "/happy_users/" + userId, null, body.toString());
	}

	// ---- tools: (this area's members go right below this line)

	/** The expeditions of the last days (0: all), as fetchExpeditions gives them. */
	public ArrayList<Expedition> getExpeditions(int days) throws ApiException {
		return fetchExpeditions(days).expeditions;
	}

	/** Sends the end-of-trip report (TrackOverlays.buildTripJson) of a trip; 0 opens one for it. */
	public Expedition submitReport(int expeditionId, JSONObject report) throws ApiException {
		// An id of 0 goes into the path as /expeditions/0/report.
		return Expedition.fromJson(callObject("POST", "/expeditions/" + expeditionId + "/report", null, report.toString()));
	}

	// ---- devices: (this area's members go right below this line)

	// GPS receivers and other devices (BluetoothGPSConfig, DeviceActivity, DeviceListActivity,
	// DeviceUpdateActivity) and devices scanned from a QR code (CameraQRCodeActivity,
	// ChannelQRCodeActivity, EMIQRCodeActivity)

	ArrayList<com.rennobex.models.Hardware> hardwareWhere(String filter) throws ApiException {
		ArrayList<com.rennobex.models.Hardware> list = new ArrayList<com.rennobex.models.Hardware>();
		// filter is raw JSON placed inside "where", then encoded as a whole.
		JSONArray array = callArray("GET", "/hardwares", "filter=" + encode("{\"where\":" + filter + "}"), null);
		for (int i = 0; i < array.length(); i++) {
			list.add(com.rennobex.models.Hardware.fromJson(array.optJSONObject(i)));
		}
		return list;
	}

	/** The devices on the server among these device tokens (Bluetooth addresses). */
	public ArrayList<com.rennobex.models.Hardware> getHardwareByTokens(JSONArray tokens) throws ApiException {
		// The array's own text is used, e.g. ["a","b"] gives {"deviceToken":{"inq":["a","b"]}}.
		return hardwareWhere("{\"deviceToken\":{\"inq\":" + tokens + "}}");
	}

	/** The devices of one type ("bluetooth", "tv", "cam"). */
	public ArrayList<com.rennobex.models.Hardware> getHardwareList(String deviceType) throws ApiException {
		return hardwareWhere("{\"deviceType\":" + JSONObject.quote(deviceType) + "}");
	}

	/** The devices linked to a device (a TV's cameras). */
	public ArrayList<com.rennobex.models.Hardware> fetchLinkedHardware(Integer parentId) throws ApiException {
		// A null parentId is written as {"parentId":null}.
		return hardwareWhere("{\"parentId\":" + parentId + "}");
	}

	public com.rennobex.models.Hardware fetchHardwareById(int id) throws ApiException {
		return com.rennobex.models.Hardware.fromJson(callObject("GET", "/hardwares/" + id, null, null));
	}

	/** Records devices (JSON objects with deviceToken, deviceType and accountType); returns them. */
	public ArrayList<com.rennobex.models.Hardware> addDevices(JSONArray devices) throws ApiException {
		ArrayList<com.rennobex.models.Hardware> list = new ArrayList<com.rennobex.models.Hardware>();
		for (int i = 0; i < devices.length(); i++) {
			// One POST per device; a refusal stops the rest, and the earlier ones stay recorded.
			list.add(com.rennobex.models.Hardware.fromJson(callObject("POST", "/hardwares", null, devices.optJSONObject(i).toString())));
		}
		return list;
	}

	/** Activates a recorded device for the user; the answer carries its warranty end. */
	public com.rennobex.models.Hardware activateDevice(String deviceToken) throws ApiException {
		String body = "{\"deviceToken\":" + JSONObject.quote(deviceToken) + "}";
		return com.rennobex.models.Hardware.fromJson(callObject("POST", "/hardwares/activate", null, body));
	}

	/** Frees a device from its user. */
	public void resetHardware(com.rennobex.models.Hardware hardware) throws ApiException {
		// Only userId changes, to 0.
		callObject("PUT", "/hardwares/" + hardware.id, null, "{\"userId\":0}");
	}

	/** Gives a device to the user with this login (EMI sale scanned from the user's QR code). */
	public com.rennobex.models.Hardware fetchHardware(String userLogin, int hardwareId) throws ApiException {
		String body = "{\"user\":" + JSONObject.quote(userLogin) + "}";
		return com.rennobex.models.Hardware.fromJson(callObject("POST", "/hardwares/" + hardwareId + "/assign", null, body));
	}

	public User getUser(int id) throws ApiException {
		return User.fromJson(callObject("GET", "/happy_users/" + id, null, null));
	}


	// ---- market: (this area's members go right below this line)

	/** A LoopBack filter of a where clause and a sort order, e.g. "creationDate DESC". */
	static String whereOrdered(String where, String order) {
		// Example: whereOrdered("{\"personId\":5}", "creationDate DESC") gives
		// {"where":{"personId":5},"order":"creationDate DESC"}.
		return "filter=" + encode("{\"where\":" + where + ",\"order\":" + JSONObject.quote(order) + "}");
	}

	/** POSTs a new record (id 0) to the model's path, or PUTs a known one; returns the stored record. */
	JSONObject store(String path, int id, JSONObject body) throws ApiException {
		// An id of 0 or below is treated as new.
		return id > 0 ? callObject("PUT", path + "/" + id, null, body.toString()) : callObject("POST", path, null, body.toString());
	}

	/**
	 * Uploads a bitmap as a JPEG file of that name to a container's upload URL (a full URL, e.g.
	 * .../api/Containers/profiles/upload), as multipart form data with the access token. intValue is
	 * 1001 when the server stored it, else the HTTP status (-1 when it could not be reached).
	 */
	public JsonHelper uploadImage(android.graphics.Bitmap bitmap, String fileName, String url) {
		JsonHelper result = new JsonHelper();
		result.intValue = -1;
		HttpURLConnection connection = null;
		try {
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			// JPEG at quality 90, compressed in memory before the connection opens.
			bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, image);
			String boundary = "----rennobex" + System.nanoTime();
			// "&" when url already has a query, else "?".
			connection = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + "access_token=" + encode(accessToken)).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			out.write(image.toByteArray());
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			// The answer is read as in sendRequest, with the same intValue rules.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			result.stringValue = in == null ? "" : readAll(in);
			result.intValue = (status >= 200 && status < 300) ? 1001 : status;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	/** A product's main picture, kept as ID.jpg in the "products" container. */
	public JsonHelper uploadProductImage(android.graphics.Bitmap bitmap, com.rennobex.models.Product product) {
		// The file is named by product.id, e.g. 12.jpg, so a new product is uploaded after
		// saveProduct has given it its id.
		return uploadImage(bitmap, product.id + ".jpg", baseUrl + "/Containers/products/upload");
	}

	/** Starts the session's state afresh: with readUser, the signed-in user is read again from the server. */
	public void resetSession(boolean readUser) throws ApiException {
		// Without readUser this does nothing.
		if (readUser) {
			fetchUser();
		}
	}

	/** A user's person record: the profile of buyers, suppliers and auctioneers, by user id. */
	public com.rennobex.models.Person getPerson(int id) throws ApiException {
		return com.rennobex.models.Person.fromJson(callObject("GET", "/persons/" + id, null, null));
	}

	/** Saves a person's profile under its id; 1 when the server took it, 0 when it did not. */
	public int saveProfile(com.rennobex.models.Person person) {
		try {
			// org.json drops a key whose value is null, so null fields are left out and keep what
			// the server has.
			JSONObject body = new JSONObject().put("companyName", person.companyName).put("firstName", person.firstName)
					.put("phone", person.phone).put("street", person.street).put("addr1", person.addr1)
					.put("landmark", person.landmark).put("pincode", person.pincode).put("region", person.region)
					.put("state", person.state).put("logo_url", person.logoUrl);
			call("PUT", "/persons/" + person.id, null, body.toString());
			return 1;
		} catch (JSONException | ApiException e) {
			return 0;
		}
	}

	/** Saves the signed-in fisherman's profile fields; 1 when the server took them, 0 when not. */
	public int updateUser(User user) {
		try {
			JSONObject body = new JSONObject().put("boat_name", user.boatName).put("captain_name", user.captainName)
					.put("registration_no", user.registrationNo).put("phone", user.phone).put("boat_id", user.boatId)
					.put("street", user.street).put("village", user.village).put("doorno", user.doorNo)
					.put("display_name", user.displayName).put("profile_pic", user.profilePic).put("user_url", user.userUrl);
			// currentUser becomes the server's answer, and only when the PUT succeeded.
			currentUser = User.fromJson(callObject("PUT", "/happy_users/" + user.id, null, body.toString()));
			return 1;
		} catch (JSONException | ApiException e) {
			return 0;
		}
	}

	/** The signed-in seller's company, or null when the seller has none yet. */
	public Company getCompanyProfile() throws ApiException {
		JSONArray found = callArray("GET", "/companies", where("personId", userId), null);
		// The first company found counts; none found sets company to null.
		company = found.length() == 0 ? null : Company.fromJson(found.optJSONObject(0));
		return company;
	}

	/** Saves the seller's company (a new one when its id is 0); 1 when stored, 0 when not. */
	public int updateCompany(Company value) {
		try {
			// personId is always the signed-in user.
			JSONObject body = new JSONObject().put("name", value.name).put("phoneNum", value.phoneNum).put("logo", value.logo)
					.put("allowRewardPoints", value.allowRewardPoints).put("minimumDeliveryAmount", value.minimumDeliveryAmount)
					.put("deliveryFee", value.deliveryFee).put("taxName", value.taxName).put("taxPercentage", value.taxPercentage)
					.put("email", value.email).put("personId", userId);
			company = Company.fromJson(store("/companies", value.id, body));
			return 1;
		} catch (JSONException | ApiException e) {
			return 0;
		}
	}

	/** Every category; parentId ties a subcategory to its parent (0 or below: a top category). */
	public ArrayList<com.rennobex.models.Category> getCategories(boolean shop) throws ApiException {
		ArrayList<com.rennobex.models.Category> categories = new ArrayList<com.rennobex.models.Category>();
		JSONArray array = callArray("GET", "/categories", null, null);
		for (int i = 0; i < array.length(); i++) {
			categories.add(com.rennobex.models.Category.fromJson(array.optJSONObject(i)));
		}
		return categories;
	}

	static ArrayList<com.rennobex.models.Product> products(JSONArray array) {
		ArrayList<com.rennobex.models.Product> products = new ArrayList<com.rennobex.models.Product>();
		for (int i = 0; i < array.length(); i++) {
			products.add(com.rennobex.models.Product.fromJson(array.optJSONObject(i)));
		}
		return products;
	}

	/** The products of a category, for the user's region when one is given. */
	public ArrayList<com.rennobex.models.Product> getProducts(int categoryId, String region) throws ApiException {
		// The region goes as a separate query parameter, encoded.
		return products(callArray("GET", "/products", where("categoryId", categoryId) + (region == null ? "" : "&region=" + encode(region)), null));
	}

	public ArrayList<com.rennobex.models.Product> getProducts(int categoryId) throws ApiException {
		return getProducts(categoryId, null);
	}

	/** A seller company's products. */
	public ArrayList<com.rennobex.models.Product> loadProducts(int companyId) throws ApiException {
		return products(callArray("GET", "/products", where("companyId", companyId), null));
	}

	/** The products a buyer has reserved a quantity of. */
	public ArrayList<com.rennobex.models.Product> getReservedProducts() throws ApiException {
		ArrayList<com.rennobex.models.Product> reserved = new ArrayList<com.rennobex.models.Product>();
		// All products are fetched and filtered here on reserved above 0.
		JSONArray array = callArray("GET", "/products", null, null);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (JsonHelper.optInt(o, "reserved") > 0) {
				com.rennobex.models.Product product = com.rennobex.models.Product.fromJson(o);
				product.reserved = JsonHelper.optInt(o, "reserved");
				reserved.add(product);
			}
		}
		return reserved;
	}

	/** Saves a product (a new one when its id is 0) and returns it as stored. */
	public com.rennobex.models.Product saveProduct(com.rennobex.models.Product product) throws ApiException {
		try {
			JSONObject body = product.toJson().put("shortDesc", product.shortDescription).put("productCode", product.productCode).put("stock", product.stock);
			// name is sent only for a product that has one and no defaultName.
			if (product.name != null && product.defaultName == null) {
				body.put("name", product.name);
			}
			return com.rennobex.models.Product.fromJson(store("/products", product.id, body));
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
	}

	/**
	 * Sends the quantity of a product the buyer reserved. It is called from the main thread, so the
	 * request runs on a thread of its own.
	 */
	public void updateProduct(final com.rennobex.models.Product product) {
		// Built before the thread starts, so it carries the quantity as it was at the call.
		final String body = "{\"reserved\":" + product.reserved + "}";
		// Two quick calls run on two threads and may reach the server in either order; a failure
		// is only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					call("PUT", "/products/" + product.id, null, body);
				} catch (ApiException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** Reads a plan (service) again from the server. */
	public com.rennobex.models.Service refreshService(int id) throws ApiException {
		return com.rennobex.models.Service.fromJson(callObject("GET", "/services/" + id, null, null));
	}

	/** Saves a buyer's bid for a fish (a new one when its id is 0). */
	public com.rennobex.models.Bid saveBid(com.rennobex.models.Bid bid) throws ApiException {
		try {
			JSONObject body = new JSONObject().put("fishType", bid.storeId).put("amount", bid.amount).put("unit", bid.unit)
					.put("fishSizeMin", bid.fishSizeMin).put("fishSizeMax", bid.fishSizeMax).put("fishWeightMin", bid.fishWeightMin)
					.put("fishWeightMax", bid.fishWeightMax).put("quantity", bid.quantity).put("userId", userId)
					.put("status", bid.status == null ? "open" : bid.status);
			return com.rennobex.models.Bid.fromJson(store("/bids", bid.id, body));
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
	}

	/** Sends an offer's new delivery status; value is the offer's id as the server stored it. */
	public IntBox updateDelivery(com.rennobex.models.BidOffer offer) throws ApiException {
		IntBox result = new IntBox();
		result.value = JsonHelper.optInt(callObject("PUT", "/bid_offers/" + offer.id, null, "{\"status\":" + JSONObject.quote(offer.status) + "}"), "id");
		return result;
	}

	/** Name (without .png) of a delivered offer's QR code in the "qrcode" container. */
	public String getQrCodeName(int offerId) throws ApiException {
		return JsonHelper.optString(callObject("GET", "/bid_offers/" + offerId + "/qrcode", null, null), "name");
	}

	/** The stock an auctioneer put up for one fish. */
	public ArrayList<com.rennobex.models.Stock> getStocks(com.rennobex.models.Store store) throws ApiException {
		ArrayList<com.rennobex.models.Stock> stocks = new ArrayList<com.rennobex.models.Stock>();
		// Newest availableDate first.
		JSONArray array = callArray("GET", "/stocks", whereOrdered("{\"fishType\":" + store.id + "}", "availableDate DESC"), null);
		for (int i = 0; i < array.length(); i++) {
			stocks.add(com.rennobex.models.Stock.fromJson(array.optJSONObject(i)));
		}
		return stocks;
	}

	/** Puts up a new stock of fish. */
	public com.rennobex.models.Stock saveStock(com.rennobex.models.Stock stock) throws ApiException {
		return com.rennobex.models.Stock.fromJson(callObject("POST", "/stocks", null, stock.toJson().toString()));
	}

	/** The prices the signed-in supplier has published. */
	public ArrayList<com.rennobex.models.Price> getPrices() throws ApiException {
		ArrayList<com.rennobex.models.Price> prices = new ArrayList<com.rennobex.models.Price>();
		JSONArray array = callArray("GET", "/prices", where("personId", userId), null);
		for (int i = 0; i < array.length(); i++) {
			prices.add(com.rennobex.models.Price.fromJson(array.optJSONObject(i)));
		}
		return prices;
	}

	/** Publishes a price (a new one when its id is 0). */
	public com.rennobex.models.Price publishPrice(com.rennobex.models.Price price) throws ApiException {
		return com.rennobex.models.Price.fromJson(store("/prices", price.id, price.toJson()));
	}

	/** The landing places (harbours) with the count of landings at each. */
	public ArrayList<com.rennobex.models.Landing> getLandings(boolean all) throws ApiException {
		ArrayList<com.rennobex.models.Landing> landings = new ArrayList<com.rennobex.models.Landing>();
		JSONArray array = callArray("GET", "/landings", null, null);
		for (int i = 0; i < array.length(); i++) {
			com.rennobex.models.Landing landing = new com.rennobex.models.Landing();
			landing.label = JsonHelper.optString(array.optJSONObject(i), "label");
			landing.count = JsonHelper.optInt(array.optJSONObject(i), "count");
			landings.add(landing);
		}
		return landings;
	}

	/** The signed-in person's orders of a status, sorted by creation date in the given direction ("ASC" or "DESC"). */
	public ArrayList<com.rennobex.models.Order> getOrders(String status, String direction) throws ApiException {
		ArrayList<com.rennobex.models.Order> orders = new ArrayList<com.rennobex.models.Order>();
		// direction is appended unchecked to the sort order, so it must be ASC or DESC.
		JSONArray array = callArray("GET", "/orders", whereOrdered("{\"personId\":" + userId + ",\"status\":" + JSONObject.quote(status) + "}", "creationDate " + direction), null);
		for (int i = 0; i < array.length(); i++) {
			orders.add(com.rennobex.models.Order.fromJson(array.optJSONObject(i)));
		}
		return orders;
	}

	/** Places a "processing" order for the reserved quantities of the products. */
	public com.rennobex.models.Order placeOrder(ArrayList<com.rennobex.models.Product> products, String contactPerson, String phone, String address) throws ApiException {
		try {
			JSONArray items = new JSONArray();
			for (com.rennobex.models.Product product : products) {
				// quantity is product.reserved.
				items.put(new JSONObject().put("productId", product.id).put("quantity", product.reserved).put("price", product.price)
						.put("discount", product.discount).put("product", new JSONObject().put("name", product.name)));
			}
			JSONObject body = new JSONObject().put("personId", userId).put("status", "processing").put("products", items)
					.put("contactPerson", contactPerson).put("phoneNum", phone).put("address", address)
					.put("creationDate", DateUtils2.toIsoString(System.currentTimeMillis()));
			return com.rennobex.models.Order.fromJson(callObject("POST", "/orders", null, body.toString()));
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
	}

	/** Moves an order to a status (confirmed, completed, cancelled) and returns it. */
	public com.rennobex.models.Order updateOrderStatus(String status, int orderId) throws ApiException {
		return com.rennobex.models.Order.fromJson(callObject("PUT", "/orders/" + orderId, null, "{\"status\":" + JSONObject.quote(status) + "}"));
	}

	/** Tells a business customer's side that its order was completed. */
	public void notifyB2bCompletion(int orderId) throws ApiException {
		callObject("POST", "/orders/" + orderId + "/notify", null, "{}");
	}

	// ---- fisheries: (this area's members go right below this line)

	/**
	 * The expeditions (trips) of the last days (all when days is 0 or less; trips still at sea
	 * always), each with its owner, the users they belong to and their count.
	 */
	public ExpeditionList fetchExpeditions(int days) throws ApiException {
		return ExpeditionList.parse(callObject("GET", "/expeditions/list", "days=" + days, null));
	}

	/** The expeditions that started from one day to another (both yyyy-MM-dd, inclusive). */
	public ArrayList<Expedition> getExpeditions(String fromDate, String toDate) throws ApiException {
		return ExpeditionList.parse(callObject("GET", "/expeditions/list", "from=" + encode(fromDate) + "&to=" + encode(toDate), null)).expeditions;
	}

	public ArrayList<Expedition> getAllExpeditions() throws ApiException {
		return fetchExpeditions(0).expeditions;
	}

	/** The expeditions of the vessels that the signed-in fisheries office holds (their sponsor). */
	public ArrayList<Expedition> getOwnerExpeditions() throws ApiException {
		return ExpeditionList.parse(callObject("GET", "/expeditions/list", "days=0&sponsorId=" + userId, null)).expeditions;
	}

	/** The expeditions being tracked now: started, and not ended yet. */
	public ArrayList<Expedition> getTrackedExpeditions() throws ApiException {
		ArrayList<Expedition> tracked = new ArrayList<Expedition>();
		for (Expedition expedition : getAllExpeditions()) {
			// A blank endDate (empty or spaces) means not ended; endDate must not be null.
			if (expedition.endDate.trim().length() == 0) {
				tracked.add(expedition);
			}
		}
		return tracked;
	}

	/** The expeditions of one vessel (its user id). */
	public ArrayList<Expedition> getUserExpeditions(int userId) throws ApiException {
		ArrayList<Expedition> expeditions = new ArrayList<Expedition>();
		// Here userId is the parameter, the vessel, not the signed-in user.
		JSONArray array = callArray("GET", "/expeditions", where("userId", userId), null);
		for (int i = 0; i < array.length(); i++) {
			expeditions.add(Expedition.fromJson(array.optJSONObject(i)));
		}
		return expeditions;
	}

	/** A trip by its id (as text). */
	public Expedition findExpedition(String expeditionId) throws ApiException {
		// The id is matched as a quoted string. None throws 404; several give the first.
		JSONArray array = callArray("GET", "/expeditions", "filter=" + encode("{\"where\":{\"id\":" + JSONObject.quote(expeditionId) + "}}"), null);
		if (array.length() == 0) {
			throw new ApiException(404);
		}
		return Expedition.fromJson(array.optJSONObject(0));
	}

	/** The events of an expedition's track: stringValue is {"events":[...]}, intValue 1001. */
	public JsonHelper getTrackEvents(int expeditionId) throws ApiException {
		JSONObject events = JsonHelper.optJSONObject(callObject("GET", "/expeditions/" + expeditionId, null, null), "events");
		JsonHelper result = new JsonHelper();
		// No "events" gives {"events":[]}, so callers parse a single shape.
		result.stringValue = events == null ? "{\"events\":[]}" : events.toString();
		result.intValue = 1001;
		return result;
	}

	/**
	 * Marks an expedition (status open, warned, normal or resolved) with the report's message, the
	 * remark code and the screenshot's file name; returns the expedition's id.
	 */
	public int submitReport(int expeditionId, String message, String status, String remark, String image) throws ApiException {
		JSONObject body = new JSONObject();
		try {
			body.put("status", status);
			// A null message or remark goes as ""; a null image leaves screenShot out.
			body.put("reasons", message == null ? "" : message);
			body.put("notes", remark == null ? "" : remark);
			body.put("screenShot", image);
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
		return JsonHelper.optInt(callObject("PUT", "/expeditions/" + expeditionId, null, body.toString()), "id");
	}

	/**
	 * The positions a vessel (user id) reported on one day (month from 0, as Calendar has it), as a
	 * JSON array in stringValue; intValue 1001.
	 */
	public JsonHelper fetchPositions(int vesselId, int day, int month, int year) throws ApiException {
		// Every position of the vessel is fetched, and the day is picked here in the device's time
		// zone. Example: March 5 is day 5, month 2.
		JSONArray positions = callArray("GET", "/positions", where("userId", vesselId), null);
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		JSONArray ofDay = new JSONArray();
		for (int i = 0; i < positions.length(); i++) {
			calendar.setTimeInMillis(JsonHelper.optLong(positions.optJSONObject(i), "tm"));
			if (calendar.get(java.util.Calendar.DAY_OF_MONTH) == day && calendar.get(java.util.Calendar.MONTH) == month
					&& calendar.get(java.util.Calendar.YEAR) == year) {
				ofDay.put(positions.optJSONObject(i));
			}
		}
		JsonHelper result = new JsonHelper();
		result.stringValue = ofDay.toString();
		result.intValue = 1001;
		return result;
	}

	/** Every user. */
	public ArrayList<User> getUsers() throws ApiException {
		ArrayList<User> users = new ArrayList<User>();
		JSONArray array = callArray("GET", "/happy_users", null, null);
		for (int i = 0; i < array.length(); i++) {
			users.add(User.fromJson(array.optJSONObject(i)));
		}
		return users;
	}

	/** The users that have a boat (a boat number). */
	public ArrayList<User> getVessels() throws ApiException {
		ArrayList<User> vessels = new ArrayList<User>();
		for (User user : getUsers()) {
			// boatId must not be null.
			if (user.boatId.length() > 0) {
				vessels.add(user);
			}
		}
		return vessels;
	}

	/** The vessels' entries with the fisheries office, each with its vessel. */
	public ArrayList<VesselEntry> getVesselEntries() throws ApiException {
		ArrayList<VesselEntry> entries = new ArrayList<VesselEntry>();
		JSONArray array = callArray("GET", "/vessel_entries/list", null, null);
		for (int i = 0; i < array.length(); i++) {
			entries.add(VesselEntry.fromJson(array.optJSONObject(i)));
		}
		return entries;
	}

	/** The user whose login is the phone number; a user with id 0 when there is none. */
	public User findUserByPhone(String phone) throws ApiException {
		JSONArray array = callArray("GET", "/happy_users", "filter=" + encode("{\"where\":{\"user_login\":" + JSONObject.quote(phone) + "}}"), null);
		// With several matches, the first is returned.
		return array.length() == 0 ? new User() : User.fromJson(array.optJSONObject(0));
	}

	/** The signed-in user's crew. */
	public ArrayList<Worker> getWorkers() throws ApiException {
		return workers(where("userId", userId));
	}

	/** The crew members with this phone number. */
	public ArrayList<Worker> findWorkers(String phone) throws ApiException {
		return workers("filter=" + encode("{\"where\":{\"phone\":" + JSONObject.quote(phone) + "}}"));
	}

	ArrayList<Worker> workers(String query) throws ApiException {
		ArrayList<Worker> workers = new ArrayList<Worker>();
		JSONArray array = callArray("GET", "/workers", query, null);
		for (int i = 0; i < array.length(); i++) {
			workers.add(Worker.fromJson(array.optJSONObject(i)));
		}
		return workers;
	}

	/** Stores a crew member of the signed-in user: intValue is the new id, stringValue the record. */
	public JsonHelper addWorker(Worker worker) throws ApiException {
		JsonHelper result = new JsonHelper();
		try {
			// userId is set last, so it replaces any userId that toJson gave.
			JSONObject stored = callObject("POST", "/workers", null, worker.toJson().put("userId", userId).toString());
			result.stringValue = stored.toString();
			result.intValue = JsonHelper.optInt(stored, "id");
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
		return result;
	}

	/** Sends a fisheries manager's alert; returns it as stored. */
	public com.rennobex.models.Offer sendMessage(com.rennobex.models.Offer offer) throws ApiException {
		try {
			// personId is set last, so it replaces any that toJson gave.
			return com.rennobex.models.Offer.fromJson(callObject("POST", "/offers", null, offer.toJson().put("personId", userId).toString()));
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
	}

	/** The persons (office and dealer profiles) of one user type, e.g. "dealer". */
	public ArrayList<com.rennobex.models.Person> getPersonsByType(String userType) throws ApiException {
		ArrayList<com.rennobex.models.Person> persons = new ArrayList<com.rennobex.models.Person>();
		JSONArray array = callArray("GET", "/persons", "filter=" + encode("{\"where\":{\"userType\":" + JSONObject.quote(userType) + "}}"), null);
		for (int i = 0; i < array.length(); i++) {
			persons.add(com.rennobex.models.Person.fromJson(array.optJSONObject(i)));
		}
		return persons;
	}

	/** A dealer (dealerId) buys a plan top-up for a person; the server must accept the payment. */
	public int updateStatus(int dealerId, int personId) throws ApiException {
		return JsonHelper.optInt(callObject("POST", "/persons/" + personId + "/topup", null, "{\"dealerId\":" + dealerId + "}"), "id");
	}

	/** Tops up a person's (a dealer's) credit by the amount; the server must accept the payment. */
	public com.rennobex.models.Credit addFunds(int personId, int amount) throws ApiException {
		return com.rennobex.models.Credit.fromJson(callObject("POST", "/credits/topup", null, "{\"personId\":" + personId + ",\"amount\":" + amount + "}"));
	}

	/** A person's credits. */
	public ArrayList<com.rennobex.models.Credit> getCredits(int personId) throws ApiException {
		ArrayList<com.rennobex.models.Credit> credits = new ArrayList<com.rennobex.models.Credit>();
		JSONArray array = callArray("GET", "/credits", where("personId", personId), null);
		for (int i = 0; i < array.length(); i++) {
			credits.add(com.rennobex.models.Credit.fromJson(array.optJSONObject(i)));
		}
		return credits;
	}

	/** What happened to a person's credit, one message per change. */
	public ArrayList<CreditHistoryItem> getCreditHistory(int personId) throws ApiException {
		ArrayList<CreditHistoryItem> history = new ArrayList<CreditHistoryItem>();
		JSONArray array = callArray("GET", "/credit_histories", where("personId", personId), null);
		for (int i = 0; i < array.length(); i++) {
			history.add(CreditHistoryItem.fromJson(array.optJSONObject(i)));
		}
		return history;
	}

	/** The daily reports of the fisheries office (ReportActivity), stored to be mailed as files. */
	public void sendReport(JSONObject report) throws ApiException {
		callObject("POST", "/Expeditions/report", null, report.toString());
	}

	public void sendTrip(JSONObject trip) throws ApiException {
		callObject("POST", "/Expeditions/trip", null, trip.toString());
	}

	public void sendFishingReport(JSONObject report) throws ApiException {
		callObject("POST", "/Expeditions/fishingreport", null, report.toString());
	}

	public void sendDailyReport(JSONObject report) throws ApiException {
		callObject("POST", "/Expeditions/dailyreport", null, report.toString());
	}

	public void sendOutReport(JSONObject report) throws ApiException {
		callObject("POST", "/Expeditions/outreport", null, report.toString());
	}

	// ---- dealers: (this area's members go right below this line)

	/** The JSON objects of an array answer, parsed by each caller. */
	JSONObject[] objects(JSONArray array) {
		JSONObject[] list = new JSONObject[array.length()];
		for (int i = 0; i < list.length; i++) {
			// Entries that are not objects become empty objects, so fromJson never gets null.
			list[i] = array.optJSONObject(i) == null ? new JSONObject() : array.optJSONObject(i);
		}
		return list;
	}

	/**
	 * The service tickets the signed-in user may see: a mechanic the ones he is assigned to, the
	 * service company all of its tickets.
	 */
	public ArrayList<com.rennobex.models.ServiceTicket> getServiceTickets() throws ApiException {
		ArrayList<com.rennobex.models.ServiceTicket> tickets = new ArrayList<com.rennobex.models.ServiceTicket>();
		for (JSONObject o : objects(callArray("GET", "/service_tickets/mine", null, null))) {
			tickets.add(com.rennobex.models.ServiceTicket.fromJson(o));
		}
		return tickets;
	}

	/** The complaints a ticket can be raised for; a parentId above 0 names the group a complaint is in. */
	public ArrayList<com.rennobex.models.Complaint> loadComplaints() throws ApiException {
		ArrayList<com.rennobex.models.Complaint> complaints = new ArrayList<com.rennobex.models.Complaint>();
		for (JSONObject o : objects(callArray("GET", "/complaints", null, null))) {
			complaints.add(com.rennobex.models.Complaint.fromJson(o));
		}
		return complaints;
	}

	/** The service company's branches with their positions. */
	public ArrayList<FishingSpot> getBranches() throws ApiException {
		ArrayList<FishingSpot> branches = new ArrayList<FishingSpot>();
		for (JSONObject o : objects(callArray("GET", "/branches", null, null))) {
			FishingSpot spot = new FishingSpot();
			spot.id = o.optInt("id");
			spot.name = o.optString("name");
			// A branch without lat or lng is placed at 0.
			spot.latitude = o.optDouble("lat", 0);
			spot.longitude = o.optDouble("lng", 0);
			branches.add(spot);
		}
		return branches;
	}

	/** Stores a new branch (id 0, which then takes the new id) or the changes of a stored one. */
	public FishingSpot saveBranch(FishingSpot spot) throws ApiException {
		JSONObject body = new JSONObject();
		try {
			body.put("name", spot.name);
			body.put("lat", spot.latitude);
			body.put("lng", spot.longitude);
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
		JSONObject saved = spot.id > 0 ? callObject("PUT", "/branches/" + spot.id, null, body.toString())
				: callObject("POST", "/branches", null, body.toString());
		// spot changes in place; a new one takes its id from the answer.
		spot.id = saved.optInt("id");
		return spot;
	}

	/** The state of a ticket; data (assigners, price, checklist) goes with it when given. */
	public void updateTicketStatus(int ticketId, String status, JSONObject data) throws ApiException {
		JSONObject body = new JSONObject();
		try {
			body.put("status", status);
			// No data key is sent when data is null.
			if (data != null) {
				body.put("data", data);
			}
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
		callObject("POST", "/service_tickets/" + ticketId + "/status", null, body.toString());
	}

	public void updateTicketStatus(int ticketId, String status) throws ApiException {
		updateTicketStatus(ticketId, status, null);
	}

	/** Raises a ticket; the answer is the stored ticket with its id and number. */
	public com.rennobex.models.ServiceTicket submitTicket(com.rennobex.models.ServiceTicket ticket) throws ApiException {
		return com.rennobex.models.ServiceTicket.fromJson(callObject("POST", "/service_tickets", null, ticket.toJson().toString()));
	}

	/** The checklists a ticket can carry: top entries (parentId -1) and their items. */
	public ArrayList<com.rennobex.models.Complaint> getChecklistItems() throws ApiException {
		ArrayList<com.rennobex.models.Complaint> items = new ArrayList<com.rennobex.models.Complaint>();
		for (JSONObject o : objects(callArray("GET", "/checklists", null, null))) {
			items.add(com.rennobex.models.Complaint.fromJson(o));
		}
		return items;
	}

	/** The services (plans) dealers sell. */
	public ArrayList<com.rennobex.models.Service> getServices() throws ApiException {
		ArrayList<com.rennobex.models.Service> services = new ArrayList<com.rennobex.models.Service>();
		for (JSONObject o : objects(callArray("GET", "/services", null, null))) {
			services.add(com.rennobex.models.Service.fromJson(o));
		}
		return services;
	}

	/** The signed-in dealer's credit balance. */
	public com.rennobex.models.Credit getCredit() throws ApiException {
		return com.rennobex.models.Credit.fromJson(callObject("GET", "/credits/mine", null, null));
	}

	/** What was charged to or added to the dealer's credit, as messages with their dates. */
	public ArrayList<CreditHistoryItem> fetchCreditHistory() throws ApiException {
		ArrayList<CreditHistoryItem> history = new ArrayList<CreditHistoryItem>();
		for (JSONObject o : objects(callArray("GET", "/credit_histories", where("userId", userId), null))) {
			history.add(CreditHistoryItem.fromJson(o));
		}
		return history;
	}

	/** The sales channels a dealer activates devices for. */
	public ArrayList<com.rennobex.models.SalesChannel> getSalesChannels() throws ApiException {
		ArrayList<com.rennobex.models.SalesChannel> channels = new ArrayList<com.rennobex.models.SalesChannel>();
		for (JSONObject o : objects(callArray("GET", "/sales_channels", null, null))) {
			com.rennobex.models.SalesChannel channel = new com.rennobex.models.SalesChannel();
			channel.id = o.optInt("id");
			channel.type = o.optInt("type");
			channel.name = o.optString("name");
			channel.code = o.optString("code");
			channels.add(channel);
		}
		return channels;
	}

	/** Puts a device under a sales channel; the answer is the device. */
	public com.rennobex.models.Hardware activateHardware(int channelId, int channelType, Integer hardwareId) throws ApiException {
		JSONObject body = new JSONObject();
		try {
			body.put("channelId", channelId);
			body.put("type", channelType);
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
		return com.rennobex.models.Hardware.fromJson(callObject("POST", "/hardwares/" + hardwareId + "/activate", null, body.toString()));
	}

	/** The person (licence holder) with this phone number; id 0 when there is none. */
	public com.rennobex.models.Person getPersonByPhone(String phone) throws ApiException {
		JSONArray array = callArray("GET", "/persons", "filter=" + encode("{\"where\":{\"phone\":" + JSONObject.quote(phone) + "}}"), null);
		return array.length() == 0 ? new com.rennobex.models.Person() : com.rennobex.models.Person.fromJson(array.optJSONObject(0));
	}

	/** Changes fields of a user's record; 1 when the server took them, else 0. */
	public int updateUser(int id, JSONObject changes) {
		try {
			callObject("PUT", "/happy_users/" + id, null, changes.toString());
			return 1;
		} catch (ApiException e) {
			return 0;
		}
	}

	/** Marks the data prepared for the signed-in user as downloaded (or another state). */
	public int updateDownloadStatus(String status) {
		JSONObject changes = new JSONObject();
		try {
			changes.put("download_status", status);
		} catch (JSONException e) {
			return 0;
		}
		return updateUser(userId, changes);
	}

	/** Gives a device's bonus to a friend of its owner. */
	public void assignFriend(int friendId, int hardwareId) throws ApiException {
		callObject("PUT", "/hardwares/" + hardwareId, null, "{\"friendId\":" + friendId + "}");
	}

	/** Posts a charge against the dealer's credit; the server answers 402 when it refuses it. */
	JSONObject charge(String path, String key, int id, String key2, Object value2) throws ApiException {
		JSONObject body = new JSONObject();
		try {
			body.put(key, id);
			body.put(key2, value2);
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
		return callObject("POST", path, null, body.toString());
	}

	public void topUp(int serviceId, String nickname) throws ApiException {
		charge("/topups", "serviceId", serviceId, "nickname", nickname);
	}

	public void topUp(int serviceId, int hardwareId) throws ApiException {
		charge("/topups", "serviceId", serviceId, "hardwareId", hardwareId);
	}

	public void topUpAccount(int serviceId, int accountId) throws ApiException {
		charge("/topups/account", "serviceId", serviceId, "userId", accountId);
	}

	public void purchasePlan(int planId, int hardwareId) throws ApiException {
		charge("/plans/purchase", "planId", planId, "hardwareId", hardwareId);
	}

	public void subscribePlan(int planId, int hardwareId) throws ApiException {
		charge("/plans/subscribe", "planId", planId, "hardwareId", hardwareId);
	}

	public void payEmi(int emiId, int hardwareId) throws ApiException {
		// The EMI id is sent under "serviceId".
		charge("/emis/pay", "serviceId", emiId, "hardwareId", hardwareId);
	}

	public void purchaseLicense(int planId, int personId) throws ApiException {
		charge("/licenses/purchase", "planId", planId, "personId", personId);
	}

	public void assignCredit(int creditId, int hardwareId) throws ApiException {
		charge("/credits/assign", "creditId", creditId, "hardwareId", hardwareId);
	}

	/** Uploads a route of waypoints for a customer under a service, paid by pages from the dealer's credit. */
	public void uploadRoute(int serviceId, JSONArray points, int pageCount, String name) throws ApiException {
		JSONObject body = new JSONObject();
		try {
			body.put("serviceId", serviceId);
			// points is nested as an array, not as text.
			body.put("points", points);
			body.put("pageCount", pageCount);
			body.put("name", name);
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
		callObject("POST", "/dealer_routes", null, body.toString());
	}

	/** The fishing trips' tokens, for the token agent. */
	public ArrayList<Expedition> getTripTokens() throws ApiException {
		ArrayList<Expedition> trips = new ArrayList<Expedition>();
		for (JSONObject o : objects(callArray("GET", "/expeditions", null, null))) {
			trips.add(Expedition.fromJson(o));
		}
		return trips;
	}

	// ---- chat: (this area's members go right below this line)

	// chat groups and their messages (ChatGroupsActivity, ChatMessagesActivity)

	/** The chat groups, each with its messages newest first. */
	public ArrayList<com.rennobex.models.ChatGroup> chatGroups() throws ApiException {
		ArrayList<com.rennobex.models.ChatGroup> groups = new ArrayList<com.rennobex.models.ChatGroup>();
		// include asks the server for each group's messages in the same answer.
		JSONArray array = callArray("GET", "/chat_groups", "filter=" + encode("{\"include\":\"messages\"}"), null);
		for (int i = 0; i < array.length(); i++) {
			groups.add(com.rennobex.models.ChatGroup.fromJson(array.optJSONObject(i)));
		}
		return groups;
	}

	/** The user's unread messages: personId is the message's group, groupId the message. */
	public ArrayList<com.rennobex.models.ChatRecipient> chatRecipients() throws ApiException {
		ArrayList<com.rennobex.models.ChatRecipient> recipients = new ArrayList<com.rennobex.models.ChatRecipient>();
		JSONArray array = callArray("GET", "/chat_recipients", where("userId", userId), null);
		for (int i = 0; i < array.length(); i++) {
			com.rennobex.models.ChatRecipient recipient = new com.rennobex.models.ChatRecipient();
			recipient.userId = JsonHelper.optInt(array.optJSONObject(i), "userId");
			recipient.personId = JsonHelper.optInt(array.optJSONObject(i), "personId");
			recipient.groupId = JsonHelper.optInt(array.optJSONObject(i), "groupId");
			recipients.add(recipient);
		}
		return recipients;
	}

	/** Marks the user's unread messages of a group read. */
	public void markGroupRead(int groupId) throws ApiException {
		// One DELETE per unread message; a refused one stops the loop, and the earlier ones stay
		// deleted.
		JSONArray unread = callArray("GET", "/chat_recipients", where("userId", userId, "personId", groupId), null);
		for (int i = 0; i < unread.length(); i++) {
			call("DELETE", "/chat_recipients/" + JsonHelper.optInt(unread.optJSONObject(i), "id"), null, null);
		}
	}

	/** The messages of a group, oldest first. */
	public ArrayList<ChatMessage> chatMessages(int groupId) throws ApiException {
		ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
		JSONArray array = callArray("GET", "/chat_messages", where("groupId", groupId), null);
		for (int i = 0; i < array.length(); i++) {
			messages.add(ChatMessage.fromJson(array.optJSONObject(i)));
		}
		return messages;
	}

	// ---- core: tracks, stones and charts the user downloads (BaseActivity), chat (ChatJobTask)

	/** The user's own tracks on the server. */
	public ArrayList<WayTrack> getMyTracks() throws ApiException {
		ArrayList<WayTrack> tracks = new ArrayList<WayTrack>();
		JSONArray array = callArray("GET", "/tracks", where("Userid", userId), null);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				tracks.add(WayTrack.fromServerJson(o));
			}
		}
		return tracks;
	}

	/** The user's tracks as the server describes them, without their points. */
	public ArrayList<WayTrack> getTrackMetadata() throws ApiException {
		return getMyTracks();
	}

	/** The tracks with the given server ids, with their points. */
	public ArrayList<WayTrack> getTracks(List<Integer> ids) throws ApiException {
		ArrayList<WayTrack> tracks = new ArrayList<WayTrack>();
		// The ids are matched on intTrackID, the id that backupTrack returns.
		JSONArray array = callArray("GET", "/tracks", where("intTrackID", ids), null);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				tracks.add(WayTrack.fromServerJson(o));
			}
		}
		return tracks;
	}

	/** Stone files that other users shared with this user. */
	public ArrayList<FileDownloadID> getSharedStoneDetails() throws ApiException {
		ArrayList<FileDownloadID> items = new ArrayList<FileDownloadID>();
		JSONArray array = callArray("GET", "/share_stones", null, null);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null && (JsonHelper.optInt(o, "friendId") == userId || JsonHelper.optInt(o, "ispublic") != 0)) {
				items.add(FileDownloadID.fromJson(o, "id"));
			}
		}
		return items;
	}

	/** Depth soundings of a JSON array written as DepthRecord.toJson writes them. */
	static ArrayList<DepthRecord> depthRecords(JSONArray array) {
		ArrayList<DepthRecord> records = new ArrayList<DepthRecord>();
		// A null array gives an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				DepthRecord record = new DepthRecord();
				record.latitude = JsonHelper.optDouble(o, "lat");
				record.longitude = JsonHelper.optDouble(o, "lng");
				record.depth = JsonHelper.optDouble(o, "depth");
				record.owner = JsonHelper.optInt(o, "Owner");
				record.notes = JsonHelper.optString(o, "notes");
				records.add(record);
			}
		}
		return records;
	}

	/**
	 * The soundings of the signed-in user's depth file number index (its depth_url list): a full
	 * URL, or a file of the "depths" container.
	 */
	public ArrayList<DepthRecord> getMyDepth(int index) throws ApiException {
		// No user, or an index past the list, gives an empty list without a request, while
		// downloadStoneUrl throws 404.
		if (currentUser == null || index >= currentUser.depthUrls.size()) {
			return new ArrayList<DepthRecord>();
		}
		String url = currentUser.depthUrls.get(index);
		// A bare name is a file of the "depths" container; neither kind of URL carries the token.
		if (!url.startsWith("http")) {
			url = baseUrl + "/Containers/depths/download/" + encode(url);
		}
		JsonHelper response = sendRequest("GET", null, url);
		if (response.intValue != 1001) {
			throw new ApiException(response.intValue);
		}
		try {
			return depthRecords(new JSONArray(response.stringValue));
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
	}

	/** The soundings of a depth share. */
	public ArrayList<DepthRecord> getSharedDepth(int shareId) throws ApiException {
		return depthRecords(JsonHelper.optJSONArray(callObject("GET", "/share_depths/" + shareId, null, null), "depths"));
	}

	/** The depth and chart shares this user may download: shared with the user, or public. */
	public ArrayList<ChartItem> getCharts() throws ApiException {
		ArrayList<ChartItem> items = new ArrayList<ChartItem>();
		JSONArray array = callArray("GET", "/share_depths", null, null);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null && (JsonHelper.optInt(o, "friendId") == userId || JsonHelper.optInt(o, "ispublic") != 0)) {
				ChartItem item = new ChartItem();
				item.id = JsonHelper.optInt(o, "id");
				item.type = JsonHelper.optInt(o, "type");
				JSONObject sender = JsonHelper.optJSONObject(o, "sender");
				item.sender = sender == null ? null : User.fromJson(sender);
				items.add(item);
			}
		}
		return items;
	}

	/** The tracks friends shared with this user, one group per friend. */
	public ArrayList<ChartGroup> getSharedTrackGroups() throws ApiException {
		ArrayList<ChartGroup> groups = new ArrayList<ChartGroup>();
		JSONArray shares = callArray("GET", "/share_tracks", where("friendId", userId), null);
		for (int i = 0; i < shares.length(); i++) {
			// One request per share for its track, and one more per new owner; groups follow
			// track.ownerId.
			WayTrack track = WayTrack.fromServerJson(callObject("GET", "/tracks/" + JsonHelper.optInt(shares.optJSONObject(i), "trackId"), null, null));
			ChartGroup group = null;
			for (ChartGroup g : groups) {
				if (g.owner.id == track.ownerId) {
					group = g;
				}
			}
			if (group == null) {
				group = new ChartGroup();
				group.owner = User.fromJson(callObject("GET", "/happy_users/" + track.ownerId, null, null));
				groups.add(group);
			}
			group.tracks.add(track);
		}
		return groups;
	}

	/**
	 * The chart files (REGION*.mbtiles in the "stores" container) for a region; label is the name
	 * without ".mbtiles", as downloadChartFile takes it.
	 */
	public ArrayList<LabeledValue> getChartFiles(String region) throws ApiException {
		ArrayList<LabeledValue> files = new ArrayList<LabeledValue>();
		JSONArray array = callArray("GET", "/Containers/stores/files", null, null);
		for (int i = 0; i < array.length(); i++) {
			String name = JsonHelper.optString(array.optJSONObject(i), "name");
			// The match is on a prefix: region "east" also takes "eastern.mbtiles". A null region
			// gives none.
			if (region != null && name.startsWith(region) && name.endsWith(".mbtiles")) {
				LabeledValue file = new LabeledValue();
				// index is the position in the result.
				file.index = files.size();
				file.label = name.substring(0, name.length() - ".mbtiles".length());
				file.value = name;
				files.add(file);
			}
		}
		return files;
	}

	/** One chat message, by id. */
	public ChatMessage getChatMessage(int id) throws ApiException {
		return ChatMessage.fromJson(callObject("GET", "/chat_messages/" + id, null, null));
	}
	// ---- mapextra: borders (BorderActivity), PFZ spots and the user (LiveMapActivity)

	/** Every border (boundary) the server offers, without its boundary points. */
	public ArrayList<Border> getBorders() throws ApiException {
		ArrayList<Border> borders = new ArrayList<Border>();
		JSONArray array = callArray("GET", "/borders", null, null);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				borders.add(Border.fromJson(o));
			}
		}
		return borders;
	}

	/** A border's boundary file at a full URL; intValue 1001 and the file's text when it was found. */
	public JsonHelper downloadBorderFile(String url) {
		// No token is added and nothing is thrown; the caller checks intValue.
		return sendRequest("GET", null, url);
	}

	/** The potential fishing zone points the server holds now. */
	public ArrayList<PfzPoint> getNearestSpots() throws ApiException {
		ArrayList<PfzPoint> spots = new ArrayList<PfzPoint>();
		JSONArray array = callArray("GET", "/nearest_spots", null, null);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				PfzPoint spot = new PfzPoint();
				spot.id = o.optLong("id");
				spot.latitude = o.optDouble("lat");
				spot.longitude = o.optDouble("lng");
				spot.type = o.optInt("type");
				// Missing depths and distances read as 0; "expireson" goes into time.
				spot.depthFrom = o.optDouble("depth_from", 0);
				spot.depthTo = o.optDouble("depth_to", 0);
				spot.distanceFrom = o.optDouble("dis_from", 0);
				spot.distanceTo = o.optDouble("dis_to", 0);
				spot.time = o.optLong("expireson");
				spots.add(spot);
			}
		}
		return spots;
	}

	// ---- map: the fishermen's home screens (HomeActivity, HomeTVActivity)

	/** The borders that a sponsor (the fisheries office whose person id the user carries) laid down. */
	public ArrayList<com.rennobex.models.Border> fetchBorders(int sponsorId) throws ApiException {
		ArrayList<com.rennobex.models.Border> borders = new ArrayList<com.rennobex.models.Border>();
		JSONArray array = callArray("GET", "/borders", where("personId", sponsorId), null);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				borders.add(com.rennobex.models.Border.fromJson(o));
			}
		}
		return borders;
	}

	/** The spare-part stores the app lists. */
	public ArrayList<com.rennobex.models.Store> fetchStores() throws ApiException {
		ArrayList<com.rennobex.models.Store> stores = new ArrayList<com.rennobex.models.Store>();
		JSONArray array = callArray("GET", "/stores", null, null);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				stores.add(com.rennobex.models.Store.fromJson(o));
			}
		}
		return stores;
	}

	/** The signed-in fisherman as the dealer of his region has him, with the count of his sales. */
	public DealerInfo fetchDealerInfo(String region) throws ApiException {
		JSONObject answer = callObject("GET", "/happy_users/dealerinfo", "region=" + encode(region), null);
		DealerInfo info = new DealerInfo();
		JSONObject user = JsonHelper.optJSONObject(answer, "user");
		if (user != null) {
			info.user = User.fromJson(user);
			// currentUser changes only when the answer holds a user.
			currentUser = info.user;
		}
		info.saleCount = JsonHelper.optInt(answer, "saleCount");
		return info;
	}

	/** Shares the user's depth points with this many friends. */
	public void sendDepthShare(int count) throws ApiException {
		JSONObject body = new JSONObject();
		try {
			body.put("count", count);
			body.put("userId", userId);
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
		callObject("POST", "/depth_shares", null, body.toString());
	}

	/**
	 * Opens a fishing trip. request is {"data":{"workers":[ids], "noOfPersons" or "port"}}; the
	 * answer is the new trip with its token number and start date.
	 */
	public Expedition createExpedition(JSONObject request) throws ApiException {
		return Expedition.fromJson(callObject("POST", "/expeditions/create", null, request.toString()));
	}

	// ---- tracks: stones and tracks shared with friends, track backup (GpsPointsListActivity,
	// GpsTVPointsListActivity, TVTrackListActivity, TraditionalTrackActivity), hardware and shared
	// waypoints (TrailActivity), the friends to share with (FriendsActivity)

	/** A LoopBack filter matching two keys. */
	static String where(String key, int value, String key2, int value2) {
		// Example: where("friendId", 7, "trackId", 3) gives {"where":{"friendId":7,"trackId":3}}.
		return "filter=" + encode("{\"where\":{" + JSONObject.quote(key) + ":" + value + "," + JSONObject.quote(key2) + ":" + value2 + "}}");
	}

	/**
	 * Shares stones (JSON objects with lat, lng, Owner, Remarks and StoneType) with the user
	 * friendId, as one stone share record; returns how many stones were sent.
	 */
	public int shareStones(JSONArray stones, int friendId) throws ApiException {
		JSONObject body = new JSONObject();
		try {
			body.put("Userid", userId);
			body.put("friendId", friendId);
			// 0 keeps the share private to friendId.
			body.put("ispublic", 0);
			// display_name is "" when nobody is signed in.
			body.put("sender", new JSONObject().put("ID", userId).put("display_name", currentUser == null ? "" : currentUser.displayName));
			body.put("CreatedDate", DateUtils2.toIsoString(System.currentTimeMillis()));
			body.put("stones", stones);
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
		callObject("POST", "/share_stones", null, body.toString());
		// The count sent, not one the server returned.
		return stones.length();
	}

	/** The stones of one stone share: stringValue holds them as a JSON array, intValue is 1001. */
	public JsonHelper getWaypoints(int shareId) throws ApiException {
		JSONArray stones = JsonHelper.optJSONArray(callObject("GET", "/share_stones/" + shareId, null, null), "stones");
		JsonHelper result = new JsonHelper();
		// "[]" when the share holds no stones.
		result.stringValue = stones == null ? "[]" : stones.toString();
		result.intValue = 1001;
		return result;
	}

	/**
	 * Stores a local track with its points (oldest first, in "values") as one of the user's tracks
	 * on the server; returns its server id.
	 */
	public int backupTrack(WayTrack track) throws ApiException {
		JSONObject body = new JSONObject();
		try {
			JSONArray points = new JSONArray();
			// Points come from the local database in the order getWayPointsByDate gives.
			for (com.rennobex.model.WayTrackPoint point : com.rennobex.FishTrackerApplication.database.getWayPointsByDate(track)) {
				points.put(point.toJson());
			}
			body.put("Userid", userId);
			body.put("StartLat", track.startLatitude);
			body.put("StartLng", track.startLongitude);
			body.put("EndLat", track.endLatitude);
			body.put("EndLng", track.endLongitude);
			body.put("TrackType", track.trackType);
			body.put("NetType", track.netType);
			// note and folder are URL-encoded; RemarksEncoder.decode reads them back.
			body.put("note", RemarksEncoder.encode(track.note));
			body.put("folder", RemarksEncoder.encode(track.folder));
			body.put("color", track.color);
			body.put("CreatedDate", DateUtils2.toIsoString(track.createdDate));
			// values is sent as text holding a JSON array, which downloadTrack returns unchanged.
			body.put("values", points.toString());
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
		// The server id is read from "intTrackID", the key getTracks filters on.
		return JsonHelper.optInt(callObject("POST", "/tracks", null, body.toString()), "intTrackID");
	}

	/** Shares the tracks that are on the server (serverId above 0) with the user friendId. */
	public void shareTracks(ArrayList<WayTrack> tracks, int friendId) throws ApiException {
		for (WayTrack track : tracks) {
			// Tracks not yet on the server are skipped; a refusal stops the rest.
			if (track.serverId > 0) {
				JSONObject body = new JSONObject();
				try {
					body.put("Userid", userId);
					body.put("friendId", friendId);
					body.put("trackId", track.serverId);
				} catch (JSONException e) {
					throw new ApiException(-1);
				}
				callObject("POST", "/share_tracks", null, body.toString());
			}
		}
	}

	/** Deletes one of the user's tracks from the server, by server id. */
	public void deleteTrack(Integer serverId) throws ApiException {
		call("DELETE", "/tracks/" + serverId, null, null);
	}

	/** Drops the shares of a friend's track (by its server id) with this user; the track stays. */
	public void deleteSharedTrack(Integer serverId) throws ApiException {
		JSONArray shares = callArray("GET", "/share_tracks", where("friendId", userId, "trackId", serverId), null);
		for (int i = 0; i < shares.length(); i++) {
			call("DELETE", "/share_tracks/" + JsonHelper.optInt(shares.optJSONObject(i), "id"), null, null);
		}
	}

	/** Records this device (its token) with the boat type (1 big boat, 0 small) for the user. */
	public com.rennobex.models.Hardware registerHardware(int boatType, String deviceToken) throws ApiException {
		JSONObject body = new JSONObject();
		try {
			body.put("userId", userId);
			body.put("deviceToken", deviceToken);
			body.put("boatType", boatType);
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
		return com.rennobex.models.Hardware.fromJson(callObject("POST", "/hardwares", null, body.toString()));
	}

	/** Changes the boat type of this device's record, or records the device when it has none. */
	public com.rennobex.models.Hardware updateHardware(int boatType, String deviceToken) throws ApiException {
		// With several records for the token, the first is changed.
		JSONArray found = callArray("GET", "/hardwares", "filter=" + encode("{\"where\":{\"deviceToken\":" + JSONObject.quote(deviceToken) + "}}"), null);
		if (found.length() == 0) {
			return registerHardware(boatType, deviceToken);
		}
		String body = "{\"boatType\":" + boatType + "}";
		return com.rennobex.models.Hardware.fromJson(callObject("PUT", "/hardwares/" + JsonHelper.optInt(found.optJSONObject(0), "id"), null, body));
	}

	/** The devices recorded for a user. */
	public ArrayList<com.rennobex.models.Hardware> getHardwareList(int ownerId) throws ApiException {
		ArrayList<com.rennobex.models.Hardware> list = new ArrayList<com.rennobex.models.Hardware>();
		JSONArray array = callArray("GET", "/hardwares", where("userId", ownerId), null);
		for (int i = 0; i < array.length(); i++) {
			list.add(com.rennobex.models.Hardware.fromJson(array.optJSONObject(i)));
		}
		return list;
	}

	/** Every person (user profile) on the server. */
	public ArrayList<com.rennobex.models.Person> getAllPersons() throws ApiException {
		ArrayList<com.rennobex.models.Person> persons = new ArrayList<com.rennobex.models.Person>();
		JSONArray array = callArray("GET", "/persons", null, null);
		for (int i = 0; i < array.length(); i++) {
			persons.add(com.rennobex.models.Person.fromJson(array.optJSONObject(i)));
		}
		return persons;
	}
}
