/*
 * Imports fishing tracks and waypoints from a GPX file or a downloaded JSON document, shows how
 * many were found, and saves them to the app database when the download button is pressed.
 * onCreate reads the mode from the intent: in file mode a GpxImportTask parses the content Uri,
 * and in URL mode a JsonImportTask fetches the built download address. Both import tasks fill the
 * shared lists trackPointLists, stoneRecords and stonePoints on a background thread, then
 * updateCounts writes the totals into the labels. SaveImportTask later reads the same lists, fills
 * long gaps in each track, writes tracks, points and stones, and closes the activity.
 */
package com.rennobex;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.BaseActivity;
import unnamed.DateUtils2;
import unnamed.ServerApi;
import unnamed.GeoFormat;
import unnamed.TrackOverlays;
import unnamed.UiUtils;
import unnamed.Translations;

public class DealerGPXDataActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Compared with the int intent extra "extra" in onCreate and in the tasks to choose between
	 * parsing a content Uri and downloading.
	 */
	public static int MODE_FILE = 1;

	public static int MODE_URL = 2;

	public Button downloadButton;

	public File dataDir;

	public TextView titleView;

	public TextView stonesView;

	public TextView tracksView;

	/**
	 * Set once in onCreate; any value other than MODE_FILE or MODE_URL, including the default 0,
	 * starts no import, so all lists stay empty.
	 */
	public int sourceMode;

	/**
	 * Waypoints parsed from GPX, one ContentValues each with keys lat, lng, notes, type and owner;
	 * saved through upsertStonePoints.
	 */
	public ArrayList<ContentValues> stoneRecords = new ArrayList<ContentValues>();

	/**
	 * Each inner list is one track with at least two points, filled by either import task and read
	 * by SaveImportTask.
	 */
	public ArrayList<ArrayList<WayTrackPoint>> trackPointLists = new ArrayList<ArrayList<WayTrackPoint>>();

	/**
	 * Only set in URL mode, as the fixed download endpoint followed by the string extra "extra1".
	 */
	public String downloadUrl;

	/**
	 * 石カード
	 */
	public ArrayList<StonePoint> stonePoints = new ArrayList<StonePoint>();

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.dealer_gpx_download);

		downloadButton = (Button) findViewById(R.id.download);
		downloadButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title);
		stonesView = (TextView) findViewById(R.id.stones);
		tracksView = (TextView) findViewById(R.id.tracks);

		UiUtils.setTextById(R.string.label_total_records, titleView);
		UiUtils.setTextById(R.string.label_stones, stonesView);
		tracksView.setText(Translations.getInstance().translateToCurrentLanguage(
				R.string.label_display_tracks));

		Intent intent = this.getIntent();
		// The mode decides below which import task runs and which data source it reads.
		sourceMode = intent.getIntExtra("extra", 0);

		// Storage falls back to the app cache directory when external storage is not mounted, and
		// the directory is created if absent.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			this.dataDir = new File(Environment.getExternalStorageDirectory(),
					"anglerapp");

		} else {
			this.dataDir = this.getCacheDir();
		}

		if (!dataDir.exists()) {
			dataDir.mkdirs();
		}

		// The progress display shown here is hidden again by the task's onPostExecute.
		if (this.sourceMode == MODE_FILE) {
			Uri uri = intent.getData();

			this.showProgress();

			new GpxImportTask().execute(uri);
		} else if (this.sourceMode == MODE_URL) {
			this.showProgress();
			this.downloadUrl = UiUtils.concatStrings("http://www.anglerapp.example:3001/api/Containers/adm/download/",
					 getIntent().getStringExtra("extra1"));
			new JsonImportTask().execute();
		}
		
	}

	@Override
	public void onClick(View v) {
		if (v == this.downloadButton) {
			showProgress();
			new SaveImportTask().execute();
		}
	}

	/**
	 * Runs the save on a background thread; it is started with no Uri, and all its input comes
	 * from the activity's lists.
	 */
	public class SaveImportTask extends AsyncTask<Uri, String, Integer> {
		// バックグラウンドで実行したい処理です
		// 終了するとInteger型の結果が出ますが、それをonPostExecuteの引数に渡します
		@Override
		public Integer doInBackground(Uri... uris) {

			// For each track, builds a new list in which any gap over 100 between neighbouring
			// points is filled with interpolated points.
			for (ArrayList<WayTrackPoint> points : trackPointLists) {
				ArrayList<WayTrackPoint> garded = new ArrayList<WayTrackPoint>();
				int i = 0;
				for (WayTrackPoint point : points) {
					// The first point has no predecessor, so it is always copied as is.
					if (i > 0) {
						WayTrackPoint lastPoint = points.get(i - 1);
						double distance = GeoFormat.haversineDistance(lastPoint.lat,
								lastPoint.lng, point.lat, point.lng);

						// On a long gap the current point itself is not added; only the points
						// returned by interpolate with step 100 are, e.g. a gap of 250 yields
						// whatever points interpolate produces between the two ends.
						if (distance > 100.0) {
							List<GeoPoint> points2 = TrackOverlays.instance.interpolate(
									lastPoint.lat, lastPoint.lng, point.lat,
									point.lng, 100.0);
							for (GeoPoint geoPoint : points2) {
								WayTrackPoint trackPoint = new WayTrackPoint();
								// Interpolated points take the timestamp of the point they lead up
								// to, since no time is interpolated.
								trackPoint.date = point.date;
								trackPoint.lat = geoPoint.getLatitude();
								trackPoint.lng = geoPoint.getLongitude();
								garded.add(trackPoint);
							}
						} else {
							garded.add(point);
						}
					} else {
						garded.add(point);
					}
					i++;
				}

				// A track is stored only if at least one point survived; start and end coordinates
				// come from its first and last point.
				if (garded.size() > 0) {
					// 軌跡を追加
					WayTrack way = new WayTrack();
					int len = garded.size() - 1;
					way.createdDate = garded.get(0).date;
					way.startLatitude = garded.get(0).lat;
					way.startLongitude = garded.get(0).lng;
					way.endLatitude = garded.get(len).lat;
					way.endLongitude = garded.get(len).lng;
					way.note = "From My Other GPS";
					way.trackType = 22;
					way.ownerId = FishTrackerApplication.getConsumerId();
					// saveTrack must run first because its returned id is copied into every
					// point's wayId before the points are saved.
					way.trackId = FishTrackerApplication.database.saveTrack(way);

					// 点を追加
					for (WayTrackPoint p2 : garded) {
						p2.wayId = way.trackId;
					}
					FishTrackerApplication.database.saveWayPoints(garded);

				}
			}

			// Stones from JSON and from GPX go through different database calls; empty lists skip
			// the call.
			if (stonePoints.size() > 0) {
				FishTrackerApplication.database.saveStonePoints(stonePoints);
			}
			if (stoneRecords.size() > 0) {
				FishTrackerApplication.database.upsertStonePoints(stoneRecords);
			}

			// Only URL imports report the download status back to the server.
			if (sourceMode == MODE_URL) {
				ServerApi.instance.updateDownloadStatus("downloaded");
			}
			return 0;
		}

		@Override
		public void onProgressUpdate(String... values) {
		}

		// バックグラウンド処理が終了すると呼ばれます
		// 引数にはdoInBackgroundの返り値が渡されます
		@Override
		public void onPostExecute(Integer result) {
			// UIの設定
			hideProgress();
			// The activity closes once saving is done.
			finish();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Reads a GPX document from the content Uri or the download address, then hands it to
	 * parseGpx.
	 */
	public class GpxImportTask extends AsyncTask<Uri, String, Integer> {

		// バックグラウンドで実行したい処理です
		// 終了するとInteger型の結果が出ますが、それをonPostExecuteの引数に渡します
		@Override
		public Integer doInBackground(Uri... uris) {

			InputStream inputStream = null;
			HttpURLConnection urlConnection = null;

			try {
				if (sourceMode == MODE_FILE) {
					inputStream = getContentResolver().openInputStream(uris[0]);
					parseGpx(inputStream);
				} else if (sourceMode == MODE_URL) {

					URL url = new URL(downloadUrl);
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestProperty("Cache-Control",
							"no-cache");
					urlConnection.setRequestProperty("Connection", "Keep-Alive");

					// Reading the response code sends the request before the stream is opened; an
					// HTTP error then surfaces as an IOException from getInputStream and is only
					// printed.
					urlConnection.getResponseCode();

					inputStream = urlConnection.getInputStream();
					parseGpx(inputStream);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Both the stream and the connection are released whether parsing succeeded or
				// not; a failing close is ignored.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {

					}
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			return 0;
		}

		/**
		 * Any exception stops the whole parse and is only printed; tracks and waypoints added
		 * before the failure stay in the lists.
		 */
		public final void parseGpx(InputStream inputStream) {
			try {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				Document doc = builder.parse(inputStream);

				XPathFactory xpathFactory = XPathFactory.newInstance();
				XPath xpath = xpathFactory.newXPath();

				// Only trk elements that are direct children of the gpx root are read, so
				// documents using an XML namespace prefix may match nothing.
				XPathExpression expr = xpath.compile("/gpx/trk");
				NodeList trks = (NodeList) expr.evaluate(doc,
						XPathConstants.NODESET);

				int total = trks.getLength();
				for (int i = 0; i < trks.getLength(); i++) {

					// Sends e.g. "0/3" before the first of three tracks, shown through
					// onProgressUpdate.
					this.publishProgress(i + "/" + total);

					Node trk = (Node) trks.item(i);
					XPathExpression trksegExpr = xpath
							.compile("trkseg/trkpt");

					// Points of all trkseg segments of one track are merged into a single list.
					ArrayList<WayTrackPoint> points = new ArrayList<WayTrackPoint>();
					NodeList trksegNodes = (NodeList) trksegExpr.evaluate(trk,
							XPathConstants.NODESET);
					for (int j = 0; j < trksegNodes.getLength(); j++) {
						Node wptNode = trksegNodes.item(j);
						// A trkpt lacking a lat or lon attribute throws here and ends parsing
						// through the outer catch.
						String lat = wptNode.getAttributes()
								.getNamedItem("lat").getNodeValue();
						String lon = wptNode.getAttributes()
								.getNamedItem("lon").getNodeValue();

						NodeList wptChildNodes = wptNode.getChildNodes();
						String time = "";

						for (int k = 0; k < wptChildNodes.getLength(); k++) {
							Node node = wptChildNodes.item(k);
							if ("time".equals(node.getNodeName())) {
								time = node.getTextContent().trim();
							}
						}
						
						// Points without a time element are dropped, since every stored point
						// needs a date.
						if (time.trim().length() > 0) {
							WayTrackPoint wayTrackPoint = new WayTrackPoint();
							wayTrackPoint.lat = Double.parseDouble(lat);
							wayTrackPoint.lng = Double.parseDouble(lon);
							wayTrackPoint.date = DateUtils2.parseIso(time);
							points.add(wayTrackPoint);
						}
						
					}

					// A track with fewer than two timed points is discarded because it cannot form
					// a line.
					if (points.size() > 1) {
						trackPointLists.add(points);
					}
				}

				// Top-level waypoints become stone records rather than track points.
				XPathExpression wptExpr = xpath.compile("/gpx/wpt");
				NodeList wptNodes = (NodeList) wptExpr.evaluate(doc,
						XPathConstants.NODESET);
				System.out.println(wptNodes.getLength());

				for (int i = 0; i < wptNodes.getLength(); i++) {
					Node wptNode = wptNodes.item(i);

					String lat = wptNode.getAttributes().getNamedItem("lat")
							.getNodeValue();
					String lon = wptNode.getAttributes().getNamedItem("lon")
							.getNodeValue();

					ContentValues record = new ContentValues();
					record.put("lat",
							Double.parseDouble(lat));
					record.put("lng",
							Double.parseDouble(lon));

					NodeList wptChildNodes = wptNode.getChildNodes();
					String name = "";
					int type = 0;

					// Scans the child elements for a name and a symbol; if either appears more
					// than once, the last one wins.
					for (int j = 0; j < wptChildNodes.getLength(); j++) {
						Node node = wptChildNodes.item(j);
						if ("name".equals(node.getNodeName())) {
							name = node.getTextContent().trim();
							// 正の数だけの名前は空にする
							try {
								// Names that are only a positive number, directly or after
								// removing spaces, are cleared, e.g. "12" and "1 2" become empty
								// while "0", "-5" and "Reef" are kept.
								int num = Integer.parseInt(name);
								if (num > 0)
									name = "";
							} catch (Exception ex) {
								try {
									int num = Integer.parseInt(name.replace(
											" ", ""));
									if (num > 0)
										name = "";
								} catch (Exception ex2) {

								}
							}

						} else if ("sym".equals(node.getNodeName())) {
							// Known symbol names map to numeric type codes; any other symbol, or
							// none, leaves type at 0.
							String sym = node.getTextContent().trim();
							if ("Skull and Crossbones".equals(sym)) {
								type = 0;
							} else if ("Fishing Area".equals(sym)) {
								type = 4;
							} else if ("Light".equals(sym)) {
								type = 7;
							} else if ("Buoy, White".equals(sym)) {
								type = 21;
							} else if ("Bridge".equals(sym)) {
								type = 20;
							}
						}
					}

					record.put("notes", name);
					record.put("type", type);
					// Every record is tagged with the current consumer id as its owner.
					record.put("owner", FishTrackerApplication.getConsumerId());

					stoneRecords.add(record);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// doInBackground内で何らかの処理をする度に、publishProgressメソッドをコールすることで、進捗状況表示を行う
		@Override
		public void onProgressUpdate(String... values) {
			// UIの設定など
			setProgressMessage(values[0]);
		}

		// バックグラウンド処理が終了すると呼ばれます
		// 引数にはdoInBackgroundの返り値が渡されます
		@Override
		public void onPostExecute(Integer result) {
			// UIの設定
			hideProgress();
			// Counts are written to the labels only if the task was not cancelled.
			if (isCancelled() == false) {
				updateCounts(DealerGPXDataActivity.this);
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Downloads a JSON document with "waypoints" and "tracks" arrays and turns it into stone
	 * points and track point lists.
	 */
	public class JsonImportTask extends AsyncTask<Uri, String, Integer> {

		// バックグラウンドで実行したい処理です
		// 終了するとInteger型の結果が出ますが、それをonPostExecuteの引数に渡します
		@Override
		public Integer doInBackground(Uri... uris) {

			InputStream inputStream = null;
			HttpURLConnection urlConnection = null;

			try {
				if (sourceMode == MODE_FILE) {
					inputStream = getContentResolver().openInputStream(uris[0]);
					parseJson(inputStream);
				} else if (sourceMode == MODE_URL) {

					URL url = new URL(downloadUrl);
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestProperty("Cache-Control",
							"no-cache");
					urlConnection.setRequestProperty("Connection", "Keep-Alive");

					urlConnection.getResponseCode();

					inputStream = urlConnection.getInputStream();
					parseJson(inputStream);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {

					}
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}

			return 0;
		}

		/**
		 * Joins the stream line by line, ending each line with "\n", so line ending styles are
		 * normalised.
		 */
		public final String readStream(InputStream in) throws IOException {
			StringBuilder sb = new StringBuilder();
			// The reader uses the platform default charset.
			BufferedReader rd = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while ((line = rd.readLine()) != null) {
				sb.append(line + "\n");
			}
			return sb.toString();
		}

		public final void parseJson(InputStream inputStream) {
			try {
				String json = readStream(inputStream);
				JSONObject dataModel = new JSONObject(json);
				// A missing "waypoints" or "tracks" key throws, is caught below, and leaves
				// nothing added from this document.
				JSONArray waypoints = dataModel.getJSONArray("waypoints");
				JSONArray tracks = dataModel.getJSONArray("tracks");

				// Waypoints
				if (waypoints != null) {
					for (int i = 0; i < waypoints.length(); i++) {
						JSONObject waypoint = waypoints.getJSONObject(i);
						StonePoint p = StonePoint.fromJson(waypoint);
						p.ownerId = FishTrackerApplication.getConsumerId();
						stonePoints.add(p);
					}
				}
				if (tracks != null) {
					for (int i = 0; i < tracks.length(); i++) {
						JSONArray way = tracks.getJSONArray(i);
						if (way != null) {
							ArrayList<WayTrackPoint> points = new ArrayList<WayTrackPoint>();
							for (int j = 0; j < way.length(); j++) {
								JSONObject wayTrackPoint = way.getJSONObject(j);
								points.add(WayTrackPoint
										.fromJson(wayTrackPoint));
							}

							// As with GPX, a track needs at least two points to be kept.
							if (points.size() > 1) {
								// 2つ以上の軌跡点で無いと線として意味が無いので無視
								trackPointLists.add(points);
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// doInBackground内で何らかの処理をする度に、publishProgressメソッドをコールすることで、進捗状況表示を行う
		@Override
		public void onProgressUpdate(String... values) {
			// UIの設定など
			setProgressMessage(values[0]);
		}

		// バックグラウンド処理が終了すると呼ばれます
		// 引数にはdoInBackgroundの返り値が渡されます
		@Override
		public void onPostExecute(Integer result) {
			// UIの設定
			hideProgress();
			if (isCancelled() == false) {
				updateCounts(DealerGPXDataActivity.this);
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Appends each count to the label's current text, e.g. with 3 stone points and 2 stone records
	 * the stones label gains ": 5".
	 */
	public static void updateCounts(DealerGPXDataActivity activity) {
		activity.stonesView.setText(activity.stonesView.getText() + ": " + (activity.stonePoints.size() + activity.stoneRecords.size()));
		activity.tracksView.setText(activity.tracksView.getText() + ": " + activity.trackPointLists.size());
	}

}
