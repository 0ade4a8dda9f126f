package backend;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the app's backend server (a LoopBack REST API on port 3001), which can't be had.
 * Plain Java on the JDK's com.sun.net.httpserver, started in-process: BackendStub.start(port).
 * It keeps in memory what the app sends (users, sign-ins, model records, container files) and
 * answers from it; nothing is canned. It also takes absolute-URI (proxy) requests, so the JVM's
 * http.proxyHost/http.proxyPort pointing here route the fixed http hosts the code names to it, and
 * tunnels CONNECT to an HTTPS server of its own, so https.proxyHost/https.proxyPort route the fixed
 * https hosts to it too; that server's self-signed certificate, made at start by the JDK's keytool,
 * names those hosts, and is served at the certificate URL the app fetches (trusting() trusts it).
 * Licence, plan, top-up and payment requests are always refused (402): nothing here pays.
 *
 * Paths: POST /api/happy_users (register), POST /api/happy_users/login, GET /api/happy_users/me,
 * /api/Containers/{container}/upload|download/{name}|files, and for any other model M the LoopBack
 * CRUD: GET/POST /api/M (filter={"where":{k:v|{"inq":[..]}}}), GET/PUT/PATCH/DELETE /api/M/{id}.
 * Parts of the app add their own paths with route(...) in a static block appended at the end.
 */
public class BackendStub {

	/** One request as a route sees it. */
	public static class Call {
		public String method;
		/** The path under /api (or the whole path for other hosts), split at "/". */
		public String[] parts;
		public Map<String, String> query = new HashMap<String, String>();
		public byte[] body;
		public String contentType;
		/** The signed-in user's id (by access_token), or -1. */
		public int userId = -1;

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		public JSONObject json() throws JSONException {
			String text = text().trim();
			return text.length() == 0 ? new JSONObject() : new JSONObject(text);
		}
	}

	/** An answer: HTTP status, content type and body. */
	public static class Reply {
		public int status;
		public String type;
		public byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	public interface Route {
		Reply handle(Call call) throws Exception;
	}

	// ---- what the app sent, kept in memory

	/** Records of each model by id. */
	public static final Map<String, TreeMap<Integer, JSONObject>> models = new HashMap<String, TreeMap<Integer, JSONObject>>();
	/** Passwords by user id, kept out of the user records. */
	public static final Map<Integer, String> passwords = new HashMap<Integer, String>();
	/** Signed-in users by access token. */
	public static final Map<String, Integer> tokens = new HashMap<String, Integer>();
	/** Files of each container by name. */
	public static final Map<String, Map<String, byte[]>> containers = new HashMap<String, Map<String, byte[]>>();
	/** Extra id keys a model's records carry besides "id", as the app reads them. */
	public static final Map<String, String> idKeys = new HashMap<String, String>();
	static int nextId = 1;

	/** Routes by "METHOD /path" pattern; "*" matches one path part. */
	public static final Map<String, Route> routes = new LinkedHashMap<String, Route>();

	public static void route(String pattern, Route route) {
		routes.put(pattern, route);
	}

	/** Starts the server on the port (0: any free one); getAddress().getPort() tells which. */
	public static synchronized HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", BackendStub::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		try {
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys(), PASS);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), null, null);
			secure.setHttpsConfigurator(new HttpsConfigurator(context));
		} catch (Exception e) {
			throw new IOException(e);
		}
		secure.createContext("/", BackendStub::serve);
		secure.setExecutor(Executors.newCachedThreadPool());
		secure.start();
		Front front = new Front();
		front.http = server;
		front.https = secure;
		front.socket = new ServerSocket(port, 50, java.net.InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while (!front.socket.isClosed()) {
				try {
					Socket client = front.socket.accept();
					daemon(() -> tunnel(client, server.getAddress().getPort(), secure.getAddress().getPort()));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		return front;
	}

	static final char[] PASS = "backend".toCharArray();
	/** The stand-in's key and self-signed certificate naming the fixed https hosts, made once by keytool. */
	static KeyStore keys;

	static synchronized KeyStore keys() throws Exception {
		if (keys == null) {
			File file = File.createTempFile("backend", ".p12");
			file.delete();
			String hosts = "SAN=dns:certs.example,dns:appserver.example,dns:shop.example,dns:stones.example,dns:files.example";
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
					"-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=backend stand-in",
					"-ext", hosts, "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", "backend", "-keypass", "backend")
					.redirectErrorStream(true).start();
			String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool: " + output);
			}
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				store.load(in, PASS);
			}
			file.delete();
			keys = store;
		}
		return keys;
	}

	/** A TLS context trusting the stand-in's certificate, as a phone trusts the real hosts' one. */
	public static SSLContext trusting() throws Exception {
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		trusted.setCertificateEntry("backend", keys().getCertificate("backend"));
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		return context;
	}

	static void daemon(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	/** One connection to the stand-in's port: CONNECT goes on to the HTTPS server, any other request to the HTTP one. */
	static void tunnel(Socket client, int httpPort, int httpsPort) {
		try {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1 && b != '\n') {
				line.write(b);
			}
			line.write('\n');
			boolean connect = line.toString("ISO-8859-1").startsWith("CONNECT ");
			Socket target = new Socket("127.0.0.1", connect ? httpsPort : httpPort);
			if (connect) {
				// the proxy's own headers end at an empty line
				int length = 1;
				while (length > 0 && b != -1) {
					length = 0;
					while ((b = in.read()) != -1 && b != '\n') {
						length += b == '\r' ? 0 : 1;
					}
				}
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			} else {
				target.getOutputStream().write(line.toByteArray());
			}
			daemon(() -> pipe(client, target, false));
			pipe(target, client, true);
		} catch (IOException e) {
			close(client);
		}
	}

	/** Copies one direction of a connection; the server's end closing ends both. */
	static void pipe(Socket from, Socket to, boolean last) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			if (!last) {
				to.shutdownOutput();
				return;
			}
		} catch (IOException e) {
			// either side went away
		}
		close(from);
		close(to);
	}

	static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** The stand-in as its starters hold it: the address of its port, and stop() ending all of it. */
	static class Front extends HttpServer {
		HttpServer http;
		HttpsServer https;
		ServerSocket socket;

		/**
		 * Binds only the inner HTTP server, not the front socket that getAddress() reports, unlike
		 * HttpServer.bind, which sets the address the server is then reached on.
		 */
		public void bind(InetSocketAddress address, int backlog) throws IOException {
			http.bind(address, backlog);
		}

		/**
		 * Does nothing, unlike HttpServer.start(): BackendStub.start(port) has already started
		 * both inner servers and the front socket, so a starter's start() call must not start them
		 * twice.
		 */
		public void start() {
		}

		public void setExecutor(Executor executor) {
			http.setExecutor(executor);
		}

		public Executor getExecutor() {
			return http.getExecutor();
		}

		/**
		 * Closing the front socket first ends the accept loop of start(port). That loop treats the
		 * IOException from accept() as the sign to stop.
		 */
		public void stop(int delay) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
			http.stop(delay);
			https.stop(delay);
		}

		public HttpContext createContext(String path, HttpHandler handler) {
			return http.createContext(path, handler);
		}

		public HttpContext createContext(String path) {
			return http.createContext(path);
		}

		public void removeContext(String path) {
			http.removeContext(path);
		}

		public void removeContext(HttpContext context) {
			http.removeContext(context);
		}

		public InetSocketAddress getAddress() {
			return (InetSocketAddress) socket.getLocalSocketAddress();
		}
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 3001);
		System.out.println("backend stand-in on port " + server.getAddress().getPort());
	}

	static void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Call call = new Call();
			call.method = exchange.getRequestMethod();
			// an absolute-URI (proxy) request has the same path as a direct one
			String path = exchange.getRequestURI().getRawPath();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			if (rawQuery != null) {
				for (String pair : rawQuery.split("&")) {
					int eq = pair.indexOf('=');
					String key = eq < 0 ? pair : pair.substring(0, eq);
					call.query.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			if (path.startsWith("/api/")) {
				path = path.substring(5);
			}
			call.parts = path.replaceAll("^/+|/+$", "").split("/+");
			if (call.parts.length == 1 && call.parts[0].length() == 0) {
				call.parts = new String[0];
			}
			for (int i = 0; i < call.parts.length; i++) {
				call.parts[i] = URLDecoder.decode(call.parts[i], "UTF-8");
			}
			call.body = readAll(exchange.getRequestBody());
			call.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			String token = call.query.get("access_token");
			if (token == null) {
				token = exchange.getRequestHeaders().getFirst("Authorization");
			}
			synchronized (BackendStub.class) {
				Integer user = token == null ? null : tokens.get(token);
				call.userId = user == null ? -1 : user;
				reply = dispatch(call);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = error(500, e.toString());
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}

	static Reply dispatch(Call call) throws Exception {
		String joined = "/" + String.join("/", call.parts);
		if (joined.toLowerCase().matches(".*(licen[cs]e|top_?up|pay|purchase|subscri|/plans?(/|$)).*")) {
			return error(402, "payment required");
		}
		for (Map.Entry<String, Route> entry : routes.entrySet()) {
			String[] pattern = entry.getKey().split(" ", 2);
			if (pattern[0].equals(call.method) && matches(pattern[1], call.parts)) {
				return entry.getValue().handle(call);
			}
		}
		return crud(call);
	}

	static boolean matches(String pattern, String[] parts) {
		String[] p = pattern.substring(1).split("/");
		if (p.length != parts.length) {
			return false;
		}
		for (int i = 0; i < p.length; i++) {
			if (!p[i].equals("*") && !p[i].equals(parts[i])) {
				return false;
			}
		}
		return true;
	}

	// ---- start: (this area's routes go right below this line, in a static block)

	static {
		// a signed-in user sets a new password (a fisherman's PIN); the old tokens stay valid
		route("POST /happy_users/updatepassword", call -> {
			String password = call.json().optString("password");
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			if (password.length() == 0) {
				return error(422, "password is required");
			}
			passwords.put(call.userId, password);
			return json(200, new JSONObject().put("count", 1));
		});
	}

	// ---- record: (this area's routes go right below this line, in a static block)

	// ---- data: (this area's routes go right below this line, in a static block)

	/**
	 * Keeps a backup the user posts (a JSON array) as a file of the container and names it on the
	 * user's record under urlKey: a list of pages for stones and depth (page 0 starts it again), one
	 * file for the others.
	 */
	static Reply backupFile(Call call, String container, String urlKey, boolean paged) throws JSONException {
		if (call.userId < 0) {
			return error(401, "authorization required");
		}
		JSONArray items = new JSONArray(call.text());
		JSONObject user = model("happy_users").get(call.userId);
		int page = paged && call.query.containsKey("page") ? Integer.parseInt(call.query.get("page")) : 0;
		String name = call.userId + (paged ? "_" + page : "") + ".json";
		container(container).put(name, items.toString().getBytes(StandardCharsets.UTF_8));
		if (paged) {
			JSONArray names = page == 0 || !user.has(urlKey) ? new JSONArray() : user.getJSONArray(urlKey);
			boolean known = false;
			for (int i = 0; i < names.length(); i++) {
				known |= name.equals(names.optString(i));
			}
			if (!known) {
				names.put(name);
			}
			user.put(urlKey, names);
		} else {
			user.put(urlKey, name);
		}
		return json(200, new JSONObject().put("count", items.length()));
	}

	static {
		route("POST /happy_users/backupstones", call -> backupFile(call, "stones", "stones_url", true));
		route("POST /happy_users/backupdepth", call -> backupFile(call, "depths", "depth_url", true));
		route("POST /happy_users/backupmarkers", call -> backupFile(call, "markers", "marker_url", false));
		route("POST /happy_users/backupnavigation", call -> backupFile(call, "navigation", "navigation_url", false));
		route("POST /happy_users/backusharedtracks", call -> backupFile(call, "sharedtracks", "shared_tracks_url", false));

		// the user's catch logs: the posted list replaces the ones kept before
		route("POST /happy_users/backupcatchlog", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			JSONArray logs = new JSONArray(call.text());
			model("catch_logs").values().removeIf(log -> log.optInt("userId") == call.userId);
			for (int i = 0; i < logs.length(); i++) {
				create("catch_logs", logs.getJSONObject(i).put("userId", call.userId));
			}
			return json(200, new JSONObject().put("count", logs.length()));
		});

		// notes, colours and folders of the user's own tracks ({Trackid, note, color, folder})
		route("POST /tracks/updatetrack", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			JSONArray changes = new JSONArray(call.text());
			int count = 0;
			for (int i = 0; i < changes.length(); i++) {
				JSONObject change = changes.getJSONObject(i);
				JSONObject track = model("tracks").get(change.optInt("Trackid"));
				if (track != null && track.optInt("Userid") == call.userId) {
					for (String key : new String[] { "note", "color", "folder" }) {
						if (change.has(key)) {
							track.put(key, change.get(key));
						}
					}
					count++;
				}
			}
			return json(200, new JSONObject().put("count", count));
		});
	}

	// ---- tools: (this area's routes go right below this line, in a static block)

	static {
		// the end-of-trip report of a trip (a new trip for id 0): kept as the trip's summary, its
		// positions as the trip's events ({"events":[...]}, where the monitors read the track)
		route("POST /expeditions/*/report", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			JSONObject report = call.json();
			JSONObject trip = model("expeditions").get(Integer.parseInt(call.parts[1]));
			if (trip == null || trip.optInt("userId") != call.userId) {
				trip = create("expeditions", new JSONObject().put("userId", call.userId).put("startDate", isoNow()));
			}
			trip.put("summary", report.toString());
			trip.put("events", new JSONObject().put("events", report.optJSONArray("events") == null ? new JSONArray() : report.getJSONArray("events")));
			trip.put("totalCatch", report.optInt("totalCatch"));
			trip.put("isWrong", report.optInt("isWrong"));
			trip.put("endDate", isoNow());
			trip.put("status", "closed");
			return json(200, trip);
		});
	}

	static String isoNow() {
		java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		return iso.format(new java.util.Date());
	}

	// ---- devices: (this area's routes go right below this line, in a static block)

	static {
		// a user activates a device a dealer recorded (by its token): its warranty runs a year
		// from the first activation, and the activated device is active
		route("POST /hardwares/activate", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			String token = call.json().optString("deviceToken");
			for (JSONObject hardware : model("hardwares").values()) {
				if (token.length() > 0 && token.equals(hardware.optString("deviceToken"))) {
					if (hardware.optString("warrantyEnd").length() == 0) {
						java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
						iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
						java.util.Calendar end = java.util.Calendar.getInstance();
						end.add(java.util.Calendar.YEAR, 1);
						hardware.put("warrantyEnd", iso.format(end.getTime()));
					}
					hardware.put("userId", call.userId).put("active", 1);
					return json(200, hardware);
				}
			}
			return error(404, "no device " + token);
		});

		// a dealer gives a device to the user with this login
		route("POST /hardwares/*/assign", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			JSONObject hardware = model("hardwares").get(Integer.parseInt(call.parts[1]));
			String login = call.json().optString("user");
			for (JSONObject user : model("happy_users").values()) {
				if (hardware != null && login.equals(user.optString("user_login"))) {
					hardware.put("userId", user.getInt("id"));
					return json(200, hardware);
				}
			}
			return error(404, hardware == null ? "no such device" : "no user " + login);
		});
	}

	// ---- market: (this area's routes go right below this line, in a static block)

	// persons are the profiles of buyers, suppliers and auctioneers, kept under their user's id; the
	// orders and stocks lists come sorted by the filter's order ("field ASC|DESC")

	/** LoopBack's find, with the filter's where, sorted by its order. */
	static Reply findSorted(Call call) throws Exception {
		if (call.userId < 0) {
			return error(401, "authorization required");
		}
		JSONObject filter = call.query.containsKey("filter") ? new JSONObject(call.query.get("filter")) : new JSONObject();
		JSONObject where = filter.optJSONObject("where");
		java.util.List<JSONObject> found = new java.util.ArrayList<JSONObject>();
		for (JSONObject record : model(call.parts[0]).values()) {
			if (where == null || where(record, where)) {
				found.add(record);
			}
		}
		// Only one "field ASC|DESC" string is read here. LoopBack also takes an array of such
		// orders.
		String[] order = filter.optString("order", "id ASC").split(" ");
		final String key = order[0];
		final int sign = order.length > 1 && order[1].equalsIgnoreCase("DESC") ? -1 : 1;
		// Values are compared by their text, so a number field sorts 10 before 9, unlike LoopBack,
		// which orders numbers by value.
		found.sort((a, b) -> sign * a.optString(key).compareTo(b.optString(key)));
		return json(200, new JSONArray(found));
	}

	/** The person record of this id: what its user signed up with, under the saved profile's fields; null for neither. */
	static JSONObject person(int id) throws JSONException {
		JSONObject saved = model("persons").get(id);
		JSONObject user = model("happy_users").get(id);
		JSONObject person = saved == null ? null : new JSONObject(saved.toString());
		if (user != null) {
			JSONObject signedUp = new JSONObject().put("id", id).put("username", user.optString("user_login")).put("phone", user.optString("phone"))
					.put("firstName", user.optString("display_name")).put("region", user.optString("region")).put("userType", user.optString("user_type"));
			for (Iterator<String> keys = signedUp.keys(); person != null && keys.hasNext();) {
				String key = keys.next();
				if (!person.has(key)) {
					person.put(key, signedUp.get(key));
				}
			}
			person = person == null ? signedUp : person;
		}
		return person;
	}

	static {
		route("GET /orders", BackendStub::findSorted);
		route("GET /stocks", BackendStub::findSorted);

		route("GET /persons/*", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			int id = Integer.parseInt(call.parts[1]);
			JSONObject person = person(id);
			return person == null ? error(404, "unknown id " + id) : json(200, person);
		});

		// every profile /persons/{id} gives (saved ones, and those of users who saved none), by the filter's where
		route("GET /persons", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			JSONObject filter = call.query.containsKey("filter") ? new JSONObject(call.query.get("filter")) : new JSONObject();
			JSONObject where = filter.optJSONObject("where");
			java.util.TreeSet<Integer> ids = new java.util.TreeSet<Integer>(model("persons").keySet());
			ids.addAll(model("happy_users").keySet());
			JSONArray found = new JSONArray();
			for (int id : ids) {
				JSONObject person = person(id);
				if (where == null || where(person, where)) {
					found.put(person);
				}
			}
			return json(200, found);
		});

		route("PUT /persons/*", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			int id = Integer.parseInt(call.parts[1]);
			JSONObject person = model("persons").get(id);
			if (person == null) {
				person = new JSONObject().put("id", id);
				model("persons").put(id, person);
			}
			JSONObject changes = call.json();
			Iterator<String> keys = changes.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (!key.equals("id")) {
					person.put(key, changes.get(key));
				}
			}
			return json(200, person);
		});

		// the fish types with their buyers' bids, each bid with its offers (LoopBack's include)
		route("GET /stores", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			JSONArray stores = new JSONArray();
			for (JSONObject store : model("stores").values()) {
				JSONArray bids = new JSONArray();
				for (JSONObject bid : model("bids").values()) {
					if (bid.optInt("fishType") == store.getInt("id")) {
						JSONArray offers = new JSONArray();
						for (JSONObject offer : model("bid_offers").values()) {
							if (offer.optInt("bidId") == bid.getInt("id")) {
								offers.put(offer);
							}
						}
						bids.put(new JSONObject(bid.toString()).put("offers", offers));
					}
				}
				stores.put(new JSONObject(store.toString()).put("bids", bids));
			}
			return json(200, stores);
		});

		route("POST /orders/*/notify", call -> {
			JSONObject order = model("orders").get(Integer.parseInt(call.parts[1]));
			if (call.userId < 0 || order == null) {
				return call.userId < 0 ? error(401, "authorization required") : error(404, "no such order");
			}
			order.put("b2bNotified", true);
			return json(200, create("notifications", new JSONObject().put("orderId", order.getInt("id")).put("kind", "b2bCompletion")));
		});

		// a delivered offer's QR code: a PNG of its id and order number in the "qrcode" container
		route("GET /bid_offers/*/qrcode", call -> {
			JSONObject offer = model("bid_offers").get(Integer.parseInt(call.parts[1]));
			if (call.userId < 0 || offer == null || !"delivered".equals(offer.optString("status"))) {
				return call.userId < 0 ? error(401, "authorization required") : error(404, "no delivered offer");
			}
			String name = "offer" + offer.getInt("id") + "_" + offer.optString("orderNum");
			com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
					.encode(offer.getInt("id") + ":" + offer.optString("orderNum"), com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 200; x++) {
				for (int y = 0; y < 200; y++) {
					image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(image, "png", png);
			container("qrcode").put(name + ".png", png.toByteArray());
			return json(200, new JSONObject().put("name", name));
		});
	}

	// ---- fisheries: (this area's routes go right below this line, in a static block)

	static {
		// the expeditions of the last days (days <= 0: all; trips still at sea always), or that
		// started from one day to another (from, to: yyyy-MM-dd), optionally only those of the
		// vessels a sponsor holds; each with its owner, and the vessels (users with a boat number)
		route("GET /expeditions/list", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			int days = call.query.containsKey("days") ? Integer.parseInt(call.query.get("days")) : 0;
			String from = call.query.get("from");
			String to = call.query.get("to");
			String sponsor = call.query.get("sponsorId");
			// a boat owner gets the trips of the owner's boats (their boatOwnerId) only
			boolean boatOwner = "boatowner".equals(model("happy_users").get(call.userId).optString("user_type"));
			java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
			long since = System.currentTimeMillis() - days * 86400000L;
			JSONArray expeditions = new JSONArray();
			for (JSONObject trip : model("expeditions").values()) {
				JSONObject owner = model("happy_users").get(trip.optInt("userId"));
				String start = trip.optString("startDate");
				boolean atSea = trip.optString("endDate").length() == 0;
				if (sponsor != null && (owner == null || !sponsor.equals(owner.optString("sponsorId")))
						|| boatOwner && (owner == null || owner.optInt("boatOwnerId") != call.userId)) {
					continue;
				}
				if (from != null && to != null) {
					String day = start.length() >= 10 ? start.substring(0, 10) : "";
					if (day.compareTo(from) < 0 || day.compareTo(to) > 0) {
						continue;
					}
				} else if (days > 0 && !atSea) {
					try {
						if (iso.parse(start).getTime() < since) {
							continue;
						}
					} catch (java.text.ParseException e) {
						continue;
					}
				}
				JSONObject copy = new JSONObject(trip.toString());
				if (owner != null) {
					copy.put("owner", publicUser(owner));
				}
				expeditions.put(copy);
			}
			JSONArray users = new JSONArray();
			for (JSONObject user : model("happy_users").values()) {
				if (user.optString("boat_id").trim().length() > 0 && (sponsor == null || sponsor.equals(user.optString("sponsorId")))) {
					users.put(publicUser(user));
				}
			}
			return json(200, new JSONObject().put("expeditions", expeditions).put("users", users).put("userCount", users.length()));
		});

		// the vessels' entries with the fisheries office (status, date, vesselId), each with its
		// vessel's user record
		route("GET /vessel_entries/list", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			JSONArray entries = new JSONArray();
			for (JSONObject entry : model("vessel_entries").values()) {
				JSONObject copy = new JSONObject(entry.toString());
				JSONObject vessel = model("happy_users").get(entry.optInt("vesselId"));
				if (vessel != null) {
					copy.put("vessel", publicUser(vessel));
				}
				entries.put(copy);
			}
			return json(200, entries);
		});

		// the positions a vessel reported (filter={"where":{"userId":..}}): the events of its trips
		route("GET /positions", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			JSONObject where = new JSONObject(call.query.getOrDefault("filter", "{}")).optJSONObject("where");
			JSONArray positions = new JSONArray();
			for (JSONObject trip : model("expeditions").values()) {
				JSONObject events = trip.optJSONObject("events");
				if (events != null && events.has("events") && (where == null || where(trip, where))) {
					for (int i = 0; i < events.getJSONArray("events").length(); i++) {
						positions.put(events.getJSONArray("events").get(i));
					}
				}
			}
			return json(200, positions);
		});

		// the fisheries office's reports (report, trip, fishingreport, dailyreport, outreport), kept
		// until sendzipfiles hands them on as files
		route("POST /Expeditions/*", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			return json(200, create("reports", call.json().put("kind", call.parts[1]).put("userId", call.userId)));
		});

		route("GET /Expeditions/sendzipfiles", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			int count = 0;
			for (JSONObject report : model("reports").values()) {
				if (report.optInt("userId") == call.userId && !report.optBoolean("sent")) {
					container("reports").put("report" + report.getInt("id") + ".json", report.toString().getBytes(StandardCharsets.UTF_8));
					report.put("sent", true);
					count++;
				}
			}
			return json(200, new JSONObject().put("count", count));
		});
	}

	// ---- dealers: (this area's routes go right below this line, in a static block)

	static {
		// the tickets a user may see: a mechanic those he is assigned to, the service company all
		// a new ticket: open, numbered, stamped
		route("POST /service_tickets", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			JSONObject ticket = call.json();
			String now = ticketTime();
			ticket.put("status", "open").put("createdAt", now).put("updatedAt", now).put("userId", call.userId);
			create("service_tickets", ticket);
			ticket.put("code", String.format("T%05d", ticket.getInt("id")));
			return json(200, ticket);
		});

		// a ticket moves on (waiting, accepted, started, closed) with what the app sends: the
		// assigned users, the price and the checklist are kept as the JSON strings the app reads
		route("POST /service_tickets/*/status", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			JSONObject ticket = model("service_tickets").get(Integer.parseInt(call.parts[1]));
			JSONObject body = call.json();
			if (ticket == null || body.optString("status").length() == 0) {
				return error(ticket == null ? 404 : 422, "no such ticket or no status");
			}
			JSONObject data = body.optJSONObject("data");
			if (data != null) {
				if (data.has("assigners")) {
					ticket.put("assigners", data.getJSONArray("assigners").toString());
				}
				if (data.has("price")) {
					ticket.put("price", data.getDouble("price"));
				}
				if (data.has("checklist")) {
					ticket.put("checklists", data.getJSONObject("checklist").toString());
				}
			}
			ticket.put("status", body.getString("status")).put("updatedAt", ticketTime());
			if ("closed".equals(body.getString("status"))) {
				ticket.put("closedAt", ticket.getString("updatedAt"));
			}
			return json(200, ticket);
		});

		// the signed-in dealer's credit: what the store holds for him, else nothing bought (0)
		route("GET /credits/mine", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			for (JSONObject credit : model("credits").values()) {
				if (credit.optInt("userId") == call.userId) {
					return json(200, credit);
				}
			}
			return json(200, new JSONObject().put("userId", call.userId).put("balance", 0));
		});

		// a device put under a sales channel
		route("POST /hardwares/*/activate", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			JSONObject hardware = model("hardwares").get(Integer.parseInt(call.parts[1]));
			JSONObject channel = model("sales_channels").get(call.json().optInt("channelId"));
			if (hardware == null || channel == null) {
				return error(404, "no such device or channel");
			}
			hardware.put("saleschannel", channel.optString("name")).put("saleschannelId", channel.getInt("id"));
			return json(200, hardware);
		});

		// these spend the dealer's credit: nothing here pays
		route("POST /credits/assign", call -> error(402, "payment required"));
		route("POST /dealer_routes", call -> error(402, "payment required"));

		route("GET /service_tickets/mine", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			boolean mechanic = "mechanic".equals(model("happy_users").get(call.userId).optString("user_type"));
			JSONArray found = new JSONArray();
			for (JSONObject ticket : model("service_tickets").values()) {
				String assigners = ticket.optString("assigners");
				JSONArray list = assigners.startsWith("[") ? new JSONArray(assigners) : new JSONArray();
				boolean assigned = false;
				for (int i = 0; i < list.length(); i++) {
					assigned |= list.getJSONObject(i).optInt("userId") == call.userId;
				}
				if (!mechanic || assigned) {
					found.put(ticket);
				}
			}
			return json(200, found);
		});
	}

	static String ticketTime() {
		java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		return iso.format(new java.util.Date());
	}

	// ---- chat: (this area's routes go right below this line, in a static block)

	static {
		// the chat groups with their messages (LoopBack's include), newest message first
		route("GET /chat_groups", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			JSONArray groups = new JSONArray();
			for (JSONObject group : model("chat_groups").values()) {
				JSONObject copy = new JSONObject(group.toString());
				JSONArray messages = new JSONArray();
				for (JSONObject message : model("chat_messages").descendingMap().values()) {
					if (message.optInt("groupId") == group.getInt("id")) {
						messages.put(message);
					}
				}
				groups.put(copy.put("messages", messages));
			}
			return json(200, groups);
		});
	}

	// ---- answers

	public static Reply json(int status, JSONObject value) {
		return text(status, value.toString());
	}

	public static Reply json(int status, JSONArray value) {
		return text(status, value.toString());
	}

	static Reply text(int status, String json) {
		return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply error(int status, String message) {
		try {
			return json(status, new JSONObject().put("error", new JSONObject().put("statusCode", status).put("message", message)));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static TreeMap<Integer, JSONObject> model(String name) {
		TreeMap<Integer, JSONObject> records = models.get(name);
		if (records == null) {
			records = new TreeMap<Integer, JSONObject>();
			models.put(name, records);
		}
		return records;
	}

	/** Stores a new record of the model under a fresh id, and returns it. */
	public static JSONObject create(String name, JSONObject record) throws JSONException {
		int id = nextId++;
		record.put("id", id);
		if (idKeys.containsKey(name)) {
			record.put(idKeys.get(name), id);
		}
		model(name).put(id, record);
		return record;
	}

	/** A copy of a user record without its password. */
	static JSONObject publicUser(JSONObject user) throws JSONException {
		JSONObject copy = new JSONObject(user.toString());
		copy.remove("password");
		return copy;
	}

	/** Whether a record matches a LoopBack where clause: equal values, or {"inq":[...]}. */
	static boolean where(JSONObject record, JSONObject where) {
		Iterator<String> keys = where.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONObject condition = where.optJSONObject(key);
			String have = record.optString(key);
			if (condition != null && condition.has("inq")) {
				JSONArray in = condition.optJSONArray("inq");
				boolean found = false;
				for (int i = 0; in != null && i < in.length(); i++) {
					found |= have.equals(in.optString(i));
				}
				if (!found) {
					return false;
				}
			} else if (!have.equals(where.optString(key))) {
				return false;
			}
		}
		return true;
	}

	/** LoopBack's create, find, findById, update and delete, for a signed-in user. */
	static Reply crud(Call call) throws Exception {
		if (call.parts.length == 0 || call.parts.length > 2) {
			return error(404, "no such path");
		}
		if (call.userId < 0) {
			return error(401, "authorization required");
		}
		TreeMap<Integer, JSONObject> records = model(call.parts[0]);
		if (call.parts.length == 1) {
			if ("POST".equals(call.method)) {
				return json(200, create(call.parts[0], call.json()));
			}
			if ("GET".equals(call.method)) {
				// Only the filter's where is read. Order, limit, skip, fields and include are
				// ignored, unlike LoopBack, which applies them, so records always come back whole
				// and in id order.
				JSONObject filter = call.query.containsKey("filter") ? new JSONObject(call.query.get("filter")) : new JSONObject();
				JSONObject where = filter.optJSONObject("where");
				if (where == null && call.query.containsKey("where")) {
					where = new JSONObject(call.query.get("where"));
				}
				JSONArray found = new JSONArray();
				for (JSONObject record : records.values()) {
					if (where == null || where(record, where)) {
						found.put(record);
					}
				}
				return json(200, found);
			}
			return error(404, "no such path");
		}
		int id;
		try {
			id = Integer.parseInt(call.parts[1]);
		} catch (NumberFormatException e) {
			return error(404, "no such path");
		}
		JSONObject record = records.get(id);
		if (record == null) {
			return error(404, "unknown id " + id);
		}
		if ("GET".equals(call.method)) {
			return json(200, record);
		}
		if ("PUT".equals(call.method) || "PATCH".equals(call.method)) {
			JSONObject changes = call.json();
			Iterator<String> keys = changes.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (!key.equals("id")) {
					record.put(key, changes.get(key));
				}
			}
			return json(200, record);
		}
		if ("DELETE".equals(call.method)) {
			records.remove(id);
			return json(200, new JSONObject().put("count", 1));
		}
		return error(404, "no such path");
	}

	/** The files of a multipart/form-data body, by file name. */
	static Map<String, byte[]> multipartFiles(Call call) {
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		String type = call.contentType == null ? "" : call.contentType;
		int at = type.indexOf("boundary=");
		if (at < 0) {
			return files;
		}
		String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
		String body = new String(call.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int name = part.indexOf("filename=\"");
			if (headerEnd < 0 || name < 0 || name > headerEnd) {
				continue;
			}
			String fileName = part.substring(name + 10, part.indexOf('"', name + 10));
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			files.put(fileName, content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return files;
	}

	static Map<String, byte[]> container(String name) {
		Map<String, byte[]> files = containers.get(name);
		if (files == null) {
			files = new LinkedHashMap<String, byte[]>();
			containers.put(name, files);
		}
		return files;
	}

	// ---- users and sign-in

	static {
		idKeys.put("happy_users", "ID");
		idKeys.put("tracks", "intTrackID");

		route("POST /happy_users", call -> {
			JSONObject user = call.json();
			String login = user.optString("user_login", user.optString("username"));
			String password = user.optString("password");
			if (login.length() == 0 || password.length() == 0) {
				return error(422, "user name and password are required");
			}
			for (JSONObject other : model("happy_users").values()) {
				if (login.equals(other.optString("user_login"))) {
					return error(422, "user name already taken");
				}
			}
			user.put("user_login", login);
			user.remove("password");
			create("happy_users", user);
			passwords.put(user.getInt("id"), password);
			return json(200, publicUser(user));
		});

		route("POST /happy_users/login", call -> {
			JSONObject body = call.json();
			String login = body.optString("username", body.optString("user_login"));
			String password = body.optString("password");
			for (JSONObject user : model("happy_users").values()) {
				int id = user.getInt("id");
				if (login.equals(user.optString("user_login")) && password.equals(passwords.get(id))) {
					String token = UUID.randomUUID().toString().replace("-", "");
					tokens.put(token, id);
					// ttl is LoopBack's default of 1209600 seconds (14 days × 86400). This stub
					// never expires or removes a token, unlike LoopBack, which answers an expired
					// token with 401.
					JSONObject answer = new JSONObject().put("id", token).put("ttl", 1209600).put("userId", id);
					if ("user".equals(call.query.get("include"))) {
						answer.put("user", publicUser(user));
					}
					return json(200, answer);
				}
			}
			return error(401, "login failed");
		});

		route("GET /happy_users/me", call -> call.userId < 0 ? error(401, "authorization required")
				: json(200, publicUser(model("happy_users").get(call.userId))));

		route("POST /Containers/*/upload", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			JSONArray stored = new JSONArray();
			for (Map.Entry<String, byte[]> file : multipartFiles(call).entrySet()) {
				container(call.parts[1]).put(file.getKey(), file.getValue());
				stored.put(new JSONObject().put("container", call.parts[1]).put("name", file.getKey()).put("size", file.getValue().length));
			}
			return json(200, new JSONObject().put("result", new JSONObject().put("files", stored)));
		});

		route("GET /Containers/*/download/*", call -> {
			byte[] file = container(call.parts[1]).get(call.parts[3]);
			return file == null ? error(404, "no such file") : new Reply(200, "application/octet-stream", file);
		});

		route("GET /Containers/*/files", call -> {
			JSONArray files = new JSONArray();
			for (Map.Entry<String, byte[]> file : container(call.parts[1]).entrySet()) {
				files.put(new JSONObject().put("container", call.parts[1]).put("name", file.getKey()).put("size", file.getValue().length));
			}
			return json(200, files);
		});
	}

	// ---- map: the fishermen's home screens (borders, stores, nearest_spots, depth_shares: CRUD above)

	static {
		route("GET /happy_users/dealerinfo", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			String region = call.query.get("region");
			int sales = 0;
			for (JSONObject sale : model("sales").values()) {
				if (sale.optInt("userId") == call.userId && (region == null || region.equals(sale.optString("region")))) {
					sales++;
				}
			}
			return json(200, new JSONObject().put("user", publicUser(model("happy_users").get(call.userId))).put("saleCount", sales));
		});

		route("POST /expeditions/create", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			JSONObject data = call.json().optJSONObject("data");
			JSONObject trip = data == null ? new JSONObject() : new JSONObject(data.toString());
			if (!trip.has("noOfPersons") && trip.optJSONArray("workers") != null) {
				trip.put("noOfPersons", trip.getJSONArray("workers").length());
			}
			java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
			trip.put("userId", call.userId);
			trip.put("startDate", iso.format(new java.util.Date()));
			trip.put("status", "active");
			create("expeditions", trip);
			trip.put("tokenNum", String.format("%06d", trip.getInt("id")));
			return json(200, trip);
		});
	}

	// ---- fixed hosts: the certificate, pages and form posts of the fixed http and https hosts, and the
	// calls of the fixed http URLs on /api/happy_users

	/** Nonces the sites gave out (get_nonce), each good for one post. */
	static final java.util.Set<String> nonces = new java.util.HashSet<String>();

	/** A form body as the app writes it: name=value&..., the values not URL-encoded. */
	static Map<String, String> form(Call call) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : call.text().split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return fields;
	}

	static String now(String pattern) {
		return new java.text.SimpleDateFormat(pattern).format(new java.util.Date());
	}

	static {
		// the CA certificate the app trusts for its https calls (fetched as a POST: it opens an output stream)
		Route certificate = call -> new Reply(200, "application/x-x509-ca-cert", keys().getCertificate("backend").getEncoded());
		route("GET /certificates/*", certificate);
		route("POST /certificates/*", certificate);

		// the sites' pages: files of the "site" container, put there by an upload (or by the start command)
		for (String name : new String[] { "about.json", "adview.json", "traintimings.json", "hdinfo.json" }) {
			route("GET /" + name, call -> {
				byte[] page = container("site").get(name);
				return page == null ? error(404, "no page " + name) : new Reply(200, "application/json; charset=utf-8", page);
			});
		}

		route("GET /get_nonce", call -> {
			String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
			nonces.add(nonce);
			return json(200, new JSONObject().put("status", "ok").put("controller", call.query.get("controller"))
					.put("method", call.query.get("method")).put("nonce", nonce));
		});

		// stones shared with a user: a file of "shareddocs" (line 1 the sender, then lat,lng,notes,type)
		// named on the receiver's record under "Shared-Locations-To-Me" with its sender and date
		route("POST /locations/sharelocation", call -> {
			Map<String, String> form = form(call);
			JSONObject receiver = model("happy_users").get(Integer.parseInt(form.getOrDefault("ReceiverUserId", "0")));
			if (!nonces.remove(form.get("nonce")) || receiver == null) {
				return error(receiver == null ? 404 : 403, receiver == null ? "no such receiver" : "invalid nonce");
			}
			JSONArray stones = new JSONArray(form.getOrDefault("data", "[]"));
			StringBuilder csv = new StringBuilder("locations\n").append(form.get("SenderUserid")).append(",").append(form.get("SenderUsername")).append("\n");
			for (int i = 0; i < stones.length(); i++) {
				JSONObject stone = stones.getJSONObject(i);
				csv.append(stone.get("lat")).append(",").append(stone.get("lng")).append(",").append(stone.optString("Remarks"))
						.append(",").append(stone.optInt("StoneType")).append("\n");
			}
			String name = form.get("SenderUserid") + "_" + receiver.getInt("id") + "_" + nextId++ + ".csv";
			container("shareddocs").put(name, csv.toString().getBytes(StandardCharsets.UTF_8));
			JSONArray shares = receiver.optJSONArray("Shared-Locations-To-Me");
			receiver.put("Shared-Locations-To-Me", (shares == null ? new JSONArray() : shares)
					.put(new JSONObject().put("file", name).put("sender", form.get("SenderUsername")).put("Date", now("yyyy-MM-dd HH:mm"))));
			return json(200, new JSONObject().put("status", "ok").put("count", stones.length()));
		});

		// a user's stones added to the user's file of "docs" (its name on the record under "File Name"):
		// two lines, the column names, then one row a stone
		route("POST /locations/addlocation", call -> {
			Map<String, String> form = form(call);
			JSONObject user = model("happy_users").get(Integer.parseInt(form.getOrDefault("Userid", "0")));
			if (!nonces.remove(form.get("nonce")) || user == null) {
				return error(user == null ? 404 : 403, user == null ? "no such user" : "invalid nonce");
			}
			String name = user.getInt("id") + ".csv";
			byte[] file = container("docs").get(name);
			StringBuilder csv = new StringBuilder(file == null ? "stones\n" + user.optString("user_login") + "\nlat,lng,Remarks,StoneType,Owner\n"
					: new String(file, StandardCharsets.UTF_8));
			JSONArray stones = new JSONArray(form.getOrDefault("data", "[]"));
			for (int i = 0; i < stones.length(); i++) {
				JSONObject stone = stones.getJSONObject(i);
				csv.append(stone.get("lat")).append(",").append(stone.get("lng")).append(",").append(stone.optString("Remarks")).append(",")
						.append(stone.optInt("StoneType")).append(",").append(stone.optInt("Owner")).append("\n");
			}
			container("docs").put(name, csv.toString().getBytes(StandardCharsets.UTF_8));
			user.put("File Name", name);
			return json(200, new JSONObject().put("status", "ok").put("count", stones.length()));
		});

		Route document = call -> {
			byte[] file = container(call.parts[0]).get(call.parts[1]);
			return file == null ? error(404, "no such file") : new Reply(200, "text/csv; charset=utf-8", file);
		};
		route("GET /shareddocs/*", document);
		route("GET /docs/*", document);

		// a track kept on the server names its file, served as CSV: line 1 id, owner, created, start and
		// end; then lat,lng,time of each of its points
		route("POST /tracks", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			JSONObject track = create("tracks", call.json());
			return json(200, track.put("file", track.getInt("id") + ".csv"));
		});

		route("GET /tracksdocs/*", call -> {
			JSONObject track = model("tracks").get(Integer.parseInt(call.parts[1].replace(".csv", "")));
			if (track == null) {
				return error(404, "no such track");
			}
			String created = track.optString("CreatedDate").replace('T', ' ');
			StringBuilder csv = new StringBuilder("track\n").append(track.getInt("id")).append(",").append(track.optInt("Userid")).append(",")
					.append(created.substring(0, Math.min(19, created.length()))).append(",").append(track.optDouble("StartLat")).append(",")
					.append(track.optDouble("StartLng")).append(",").append(track.optDouble("EndLat")).append(",").append(track.optDouble("EndLng"));
			JSONArray points = new JSONArray(track.optString("values", "[]"));
			for (int i = 0; i < points.length(); i++) {
				JSONObject point = points.getJSONObject(i);
				csv.append("\n").append(point.get("lat")).append(",").append(point.get("lng")).append(",").append(point.optLong("_date"));
			}
			return new Reply(200, "text/csv; charset=utf-8", csv.toString().getBytes(StandardCharsets.UTF_8));
		});

		// an admin sets a user's password (the PIN the app makes for it)
		route("POST /happy_users/resetpassword", call -> {
			JSONObject admin = model("happy_users").get(call.userId);
			JSONObject body = call.json();
			JSONObject user = model("happy_users").get(body.optInt("userId"));
			if (admin == null || !"admin".equals(admin.optString("user_type"))) {
				return error(401, "authorization required");
			}
			if (user == null || body.optString("pin").length() == 0) {
				return error(user == null ? 404 : 422, user == null ? "no such user" : "pin is required");
			}
			passwords.put(user.getInt("id"), body.getString("pin"));
			return json(200, publicUser(user));
		});

		// the stones of the file prepared for the signed-in user (its record's download_link, in "adm")
		route("GET /happy_users/downloadUploadedData", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			byte[] file = container("adm").get(model("happy_users").get(call.userId).optString("download_link"));
			if (file == null) {
				return error(404, "no data prepared");
			}
			String text = new String(file, StandardCharsets.UTF_8).trim();
			return json(200, text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).optJSONArray("waypoints"));
		});

		// the receiver, device and language settings of the signed-in user
		route("POST /happy_users/updateaccount", call -> {
			if (call.userId < 0) {
				return error(401, "authorization required");
			}
			JSONObject user = model("happy_users").get(call.userId);
			JSONObject changes = call.json();
			for (Iterator<String> keys = changes.keys(); keys.hasNext();) {
				String key = keys.next();
				if (!key.equals("id") && !key.equals("password")) {
					user.put(key, changes.get(key));
				}
			}
			return json(200, publicUser(user));
		});
	}
}
