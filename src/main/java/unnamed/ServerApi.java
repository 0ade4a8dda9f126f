package unnamed;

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

	public static final ServerApi instance = new ServerApi();
	public static final ServerApi api = instance;
	public static final ServerApi client = instance;
	public static final ServerApi db = instance;

	/** The signed-in user's company and user record, as the last calls loaded them. */
	public static Company company;
	public static User currentUser;

	/** The access token and user id of the last sign-in; every call sends the token. */
	public String accessToken = "";
	public int userId;

	public static ServerApi getInstance() {
		return instance;
	}

	/** URL of an image that a product's container holds on the server. */
	public static String getImageUrl(int productId, String path) {
		return baseUrl + "/Containers/" + productId + "/download/" + path;
	}

	// ---- the transport

	/**
	 * Sends one request to a full URL. intValue is 1001 when the server answered 2xx, else the HTTP
	 * status (-1 when it could not be reached); stringValue is the answer's body.
	 */
	public JsonHelper sendRequest(String method, String body, String url) {
		JsonHelper result = new JsonHelper();
		result.intValue = -1;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			connection.setRequestProperty("Accept", "application/json");
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int status = connection.getResponseCode();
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
		String url = baseUrl + path + "?access_token=" + encode(accessToken);
		return query == null ? url : url + "&" + query;
	}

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
		if (response.intValue != 1001) {
			throw new ApiException(response.intValue);
		}
		return response.stringValue;
	}

	public JSONObject callObject(String method, String path, String query, String body) throws ApiException {
		try {
			return new JSONObject(call(method, path, query, body));
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
	}

	public JSONArray callArray(String method, String path, String query, String body) throws ApiException {
		try {
			return new JSONArray(call(method, path, query, body));
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
	}

	/** A LoopBack filter query: filter={"where":{key:value}}, or {key:{"inq":[ids]}} for a list. */
	static String where(String key, int value) {
		return "filter=" + encode("{\"where\":{" + JSONObject.quote(key) + ":" + value + "}}");
	}

	static String where(String key, List<Integer> ids) {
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
		JSONObject answer = callObject("POST", "/happy_users/login", "include=user", body.toString());
		LoginResult result = new LoginResult();
		result.accessToken = JsonHelper.optString(answer, "id");
		result.userId = JsonHelper.optInt(answer, "userId");
		JSONObject user = JsonHelper.optJSONObject(answer, "user");
		if (user != null) {
			result.userType = JsonHelper.optString(user, "user_type");
			result.userSubStatus = JsonHelper.optString(user, "subscriptionStatus");
			currentUser = User.fromJson(user);
		}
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
		return JsonHelper.optInt(callObject("POST", "/happy_users", null, body.toString()), "ID");
	}

	/** The signed-in user's record. */
	public User fetchUser() throws ApiException {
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
		return baseUrl + "/Containers/profiles/download/" + encode(profilePic);
	}

	// ---- record: (this area's members go right below this line)

	// ---- data: (this area's members go right below this line)

	// ---- tools: (this area's members go right below this line)

	// ---- devices: (this area's members go right below this line)

	// GPS receivers and other devices (BluetoothGPSConfig, DeviceActivity, DeviceListActivity,
	// DeviceUpdateActivity) and devices scanned from a QR code (CameraQRCodeActivity,
	// ChannelQRCodeActivity, EMIQRCodeActivity)

	ArrayList<com.rennobex.models.Hardware> hardwareWhere(String filter) throws ApiException {
		ArrayList<com.rennobex.models.Hardware> list = new ArrayList<com.rennobex.models.Hardware>();
		JSONArray array = callArray("GET", "/hardwares", "filter=" + encode("{\"where\":" + filter + "}"), null);
		for (int i = 0; i < array.length(); i++) {
			list.add(com.rennobex.models.Hardware.fromJson(array.optJSONObject(i)));
		}
		return list;
	}

	/** The devices on the server among these device tokens (Bluetooth addresses). */
	public ArrayList<com.rennobex.models.Hardware> getHardwareByTokens(JSONArray tokens) throws ApiException {
		return hardwareWhere("{\"deviceToken\":{\"inq\":" + tokens + "}}");
	}

	/** The devices of one type ("bluetooth", "tv", "cam"). */
	public ArrayList<com.rennobex.models.Hardware> getHardwareList(String deviceType) throws ApiException {
		return hardwareWhere("{\"deviceType\":" + JSONObject.quote(deviceType) + "}");
	}

	/** The devices linked to a device (a TV's cameras). */
	public ArrayList<com.rennobex.models.Hardware> fetchLinkedHardware(Integer parentId) throws ApiException {
		return hardwareWhere("{\"parentId\":" + parentId + "}");
	}

	public com.rennobex.models.Hardware fetchHardwareById(int id) throws ApiException {
		return com.rennobex.models.Hardware.fromJson(callObject("GET", "/hardwares/" + id, null, null));
	}

	/** Records devices (JSON objects with deviceToken, deviceType and accountType); returns them. */
	public ArrayList<com.rennobex.models.Hardware> addDevices(JSONArray devices) throws ApiException {
		ArrayList<com.rennobex.models.Hardware> list = new ArrayList<com.rennobex.models.Hardware>();
		for (int i = 0; i < devices.length(); i++) {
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

	// ---- fisheries: (this area's members go right below this line)

	// ---- dealers: (this area's members go right below this line)

	// ---- chat: (this area's members go right below this line)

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
		if (currentUser == null || index >= currentUser.depthUrls.size()) {
			return new ArrayList<DepthRecord>();
		}
		String url = currentUser.depthUrls.get(index);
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
			if (region != null && name.startsWith(region) && name.endsWith(".mbtiles")) {
				LabeledValue file = new LabeledValue();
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
		return sendRequest("GET", null, url);
	}

	/** The potential fishing zone points the server holds now. */
	public ArrayList<NearestSpot> getNearestSpots() throws ApiException {
		ArrayList<NearestSpot> spots = new ArrayList<NearestSpot>();
		JSONArray array = callArray("GET", "/nearest_spots", null, null);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				NearestSpot spot = new NearestSpot();
				spot.id = o.optLong("id");
				spot.latitude = o.optDouble("lat");
				spot.longitude = o.optDouble("lng");
				spot.type = o.optInt("type");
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
			body.put("ispublic", 0);
			body.put("sender", new JSONObject().put("ID", userId).put("display_name", currentUser == null ? "" : currentUser.displayName));
			body.put("CreatedDate", DateUtils2.toIsoString(System.currentTimeMillis()));
			body.put("stones", stones);
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
		callObject("POST", "/share_stones", null, body.toString());
		return stones.length();
	}

	/** The stones of one stone share: stringValue holds them as a JSON array, intValue is 1001. */
	public JsonHelper getWaypoints(int shareId) throws ApiException {
		JSONArray stones = JsonHelper.optJSONArray(callObject("GET", "/share_stones/" + shareId, null, null), "stones");
		JsonHelper result = new JsonHelper();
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
			body.put("note", RemarksEncoder.encode(track.note));
			body.put("folder", RemarksEncoder.encode(track.folder));
			body.put("color", track.color);
			body.put("CreatedDate", DateUtils2.toIsoString(track.createdDate));
			body.put("values", points.toString());
		} catch (JSONException e) {
			throw new ApiException(-1);
		}
		return JsonHelper.optInt(callObject("POST", "/tracks", null, body.toString()), "intTrackID");
	}

	/** Shares the tracks that are on the server (serverId above 0) with the user friendId. */
	public void shareTracks(ArrayList<WayTrack> tracks, int friendId) throws ApiException {
		for (WayTrack track : tracks) {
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
