/*
 * Shows a list of downloadable server data and imports the entries the user ticks into the local
 * database using background AsyncTasks. The data can be stone files, waypoint files, tracks, depth
 * files, markers or navigation points. The int action from the launching intent picks which list
 * onCreate loads and which task the download button starts. The two adapters, the select-all
 * toggle and the stone, track and depth download tasks all read selectedIds. After stone and
 * marker imports, rebuildNearbyTracks regenerates system-owned planned tracks and grouped markers
 * from points near the stored user position. Every download task ends on the main thread with a
 * dialog of counts.
 */
package com.rennobex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.NavigateToPoint;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.FileDownloadID;
import com.rennobex.models.User;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.DepthDownloadStatusListener;
import unnamed.DepthRecord;
import unnamed.GeoFormat;
import unnamed.GridCell;
import unnamed.JsonHelper;
import unnamed.LabeledValue;
import unnamed.LocationDistanceComparator;
import unnamed.MarkerDownloadStatusListener;
import unnamed.NavigationDownloadStatusListener;
import unnamed.OriginDistanceComparator;
import unnamed.PointDistanceComparator;
import unnamed.ServerApi;
import unnamed.StoneDownloadStatusListener;
import unnamed.StoneListDownloadStatusListener;
import unnamed.TrackDownloadStatusListener;
import unnamed.TrackOverlays;
import unnamed.Translations;
import unnamed.UiUtils;
import unnamed.VoronoiPoint;

/**
 * Relies on BaseActivity for showProgress, hideProgress and handleHttpError, and overrides its
 * isJson; every inner task reads and writes the fields below directly.
 */
public class DownloadDataActivity extends BaseActivity{
	/**
	 * Log tag; only the CSV track import uses it, and only when debug is true.
	 */
	public static final String TAG = DownloadDataActivity.class.getSimpleName();
	/**
	 * One-decimal pattern used for the distance text that rebuildNearbyTracks writes into planned
	 * track and marker notes, so a value of 4.26 becomes "4.3".
	 */
	public DecimalFormat			decimalFormat			= new DecimalFormat("0.0");
	private static final SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-MM-yyyy");
	/**
	 * Parses the date column of a CSV track header line such as "2020-01-31 14:05:00" through
	 * GeoFormat.parseTimeMillis.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public Button					downloadButton, selectButton;
	/**
	 * Created anew on each download click; the running task sets its message in onProgressUpdate
	 * and dismisses it in onPostExecute.
	 */
	public ProgressDialog			progressDialog2;
	/**
	 * Backs FileAdapter for every mode except tracks; FileAdapter keeps this same list reference,
	 * so entries added here later show up once the adapter is notified.
	 */
	public ArrayList<FileDownloadID>	downloadIds	= new ArrayList<FileDownloadID>();
	public ListView				listView;
	public FileAdapter				fileAdapter;
	public TrackAdapter			trackAdapter;
	/**
	 * Mode code from the intent: 1 stones, 2 waypoint files, 3 the user's own tracks, 4 the track
	 * download list, 5 depth, 6 markers, 7 navigation; 0 when the extra is absent.
	 */
	public int						action;
	/**
	 * Parcelable from the intent; its userStatus picks the own-stones path, and the sizes of its
	 * stonesUrls and depthUrls decide how many requests the stone-list and depth tasks make.
	 */
	public User user;
	/**
	 * Backs TrackAdapter in modes 3 and 4; the showTrack methods fill it and TrackDataDownloadTask
	 * removes the tracks it stored.
	 */
	public ArrayList<WayTrack> tracks = new ArrayList<WayTrack>();
	/**
	 * Ticked ids: FileDownloadID.id values in file lists and WayTrack.serverId values in track
	 * lists; it is kept free of duplicates by contains checks before each add.
	 */
	public ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	/**
	 * Turns on per-point error-level logging in the CSV branch of TrackDataDownloadTask.
	 */
	public boolean debug=false;
	/**
	 * Ordered coordinate list filled once in onCreate; rebuildNearbyTracks reads it to build a
	 * reference path.
	 */
	public ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Step order matters: the buttons and the list must be wired before the action switch,
		// because several branches start tasks that fill listView later.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_stone);
		
		// Points are appended in sequence and rebuildNearbyTracks interpolates between neighbours
		// in list order, so moving a line here changes the generated path.
		UiUtils.addGeoPoint(8.879, 76.567, geoPoints);
		UiUtils.addGeoPoint(8.875, 76.586, geoPoints);
		UiUtils.addGeoPoint(8.871, 76.595, geoPoints);
		UiUtils.addGeoPoint(8.861, 76.607, geoPoints);
		UiUtils.addGeoPoint(8.854, 76.615, geoPoints);
		UiUtils.addGeoPoint(8.842, 76.626, geoPoints);
		UiUtils.addGeoPoint(8.832, 76.634, geoPoints);
		UiUtils.addGeoPoint(8.766, 76.681, geoPoints);
		UiUtils.addGeoPoint(8.530, 76.862, geoPoints);
		UiUtils.addGeoPoint(8.434, 76.945, geoPoints);
		UiUtils.addGeoPoint(8.399, 76.970, geoPoints);
		UiUtils.addGeoPoint(8.374, 76.986, geoPoints);
		UiUtils.addGeoPoint(8.361, 77.006, geoPoints);
		UiUtils.addGeoPoint(8.357, 77.009, geoPoints);
		UiUtils.addGeoPoint(8.336, 77.039, geoPoints);
		UiUtils.addGeoPoint(8.313, 77.069, geoPoints);
		UiUtils.addGeoPoint(8.313, 77.069, geoPoints);
		UiUtils.addGeoPoint(8.290, 77.100, geoPoints);
		UiUtils.addGeoPoint(8.270, 77.114, geoPoints);
		UiUtils.addGeoPoint(8.276, 77.129, geoPoints);
		UiUtils.addGeoPoint(8.268, 77.131, geoPoints);
		UiUtils.addGeoPoint(8.267, 77.132, geoPoints);
		UiUtils.addGeoPoint(8.266, 77.133, geoPoints);
		UiUtils.addGeoPoint(8.265, 77.133, geoPoints);
		UiUtils.addGeoPoint(8.247, 77.159, geoPoints);
		UiUtils.addGeoPoint(8.224, 77.180, geoPoints);
		UiUtils.addGeoPoint(8.220, 77.184, geoPoints);
		UiUtils.addGeoPoint(8.218, 77.183, geoPoints);
		UiUtils.addGeoPoint(8.219, 77.184, geoPoints);
		UiUtils.addGeoPoint(8.216, 77.189, geoPoints);
		UiUtils.addGeoPoint(8.205, 77.210, geoPoints);
		UiUtils.addGeoPoint(8.195, 77.224, geoPoints);
		UiUtils.addGeoPoint(8.188, 77.229, geoPoints);
		UiUtils.addGeoPoint(8.176, 77.240, geoPoints);
		UiUtils.addGeoPoint(8.171, 77.248, geoPoints);
		UiUtils.addGeoPoint(8.169, 77.261, geoPoints);
		UiUtils.addGeoPoint(8.144, 77.301, geoPoints);
		UiUtils.addGeoPoint(8.132, 77.304, geoPoints);
		UiUtils.addGeoPoint(8.127, 77.307, geoPoints);
		UiUtils.addGeoPoint(8.126, 77.311, geoPoints);
		UiUtils.addGeoPoint(8.123, 77.313, geoPoints);
		UiUtils.addGeoPoint(8.121, 77.318, geoPoints);
		UiUtils.addGeoPoint(8.125, 77.338, geoPoints);
		UiUtils.addGeoPoint(8.077, 77.544, geoPoints);
		UiUtils.addGeoPoint(8.077, 77.551, geoPoints);
		UiUtils.addGeoPoint(8.083, 77.552, geoPoints);
		UiUtils.addGeoPoint(8.085, 77.553, geoPoints);
		UiUtils.addGeoPoint(8.089, 77.557, geoPoints);
		UiUtils.addGeoPoint(8.092, 77.564, geoPoints);
		UiUtils.addGeoPoint(8.099, 77.552, geoPoints);
		UiUtils.addGeoPoint(8.125, 77.565, geoPoints);
		UiUtils.addGeoPoint(8.139, 77.585, geoPoints);
		UiUtils.addGeoPoint(8.151, 77.619, geoPoints);
		UiUtils.addGeoPoint(8.165, 77.719, geoPoints);
		UiUtils.addGeoPoint(8.174, 77.742, geoPoints);
		UiUtils.addGeoPoint(8.201, 77.784, geoPoints);
		UiUtils.addGeoPoint(8.219, 77.783, geoPoints);
		UiUtils.addGeoPoint(8.224, 77.816, geoPoints);
		UiUtils.addGeoPoint(8.262, 77.867, geoPoints);
		UiUtils.addGeoPoint(8.276, 77.893, geoPoints);
		UiUtils.addGeoPoint(8.290, 77.911, geoPoints);
		UiUtils.addGeoPoint(8.313, 77.957, geoPoints);
		UiUtils.addGeoPoint(8.368, 78.066, geoPoints);
		UiUtils.addGeoPoint(8.408, 78.065, geoPoints);
		UiUtils.addGeoPoint(8.489, 78.132, geoPoints);
		UiUtils.addGeoPoint(8.589, 78.142, geoPoints);
		UiUtils.addGeoPoint(8.692, 78.141, geoPoints);
		UiUtils.addGeoPoint(8.746, 78.192, geoPoints);		
		
		listView = (ListView) findViewById(R.id.items);

		selectButton = (Button) findViewById(R.id.downloadSelect);
		// The button's label serves as its state: while it shows downloadSelect a click selects
		// everything, otherwise it clears selectedIds; every download task resets the label
		// afterwards.
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button button = (Button) v;
				// The label is compared with the resource string, so the select and unselect
				// strings must differ for the toggle to work.
				if (button.getText().equals(getResources().getString(R.string.downloadSelect))) {
					button.setText(R.string.downloadUnSelect);
					// Track modes select by serverId; trackAdapter is still null until the list
					// task delivers a non-empty list, hence the null check.
					if (3 == action || 4 == action) {
						for (WayTrack track : tracks) {
							// The contains test stops a second select-all from adding an id twice.
							if (!selectedIds.contains(track.serverId)) selectedIds.add(track.serverId);
						}
						if (trackAdapter != null) trackAdapter.notifyDataSetChanged();
					} else {
						// File modes select every FileDownloadID.id, including the single own-data
						// entry built in onCreate.
						for (FileDownloadID id : downloadIds) {
							if (!selectedIds.contains(id.id)) selectedIds.add(id.id);
						}
						fileAdapter.notifyDataSetChanged();
					}
				} else {
					button.setText(R.string.downloadSelect);
					selectedIds.clear();
					if (3 == action || 4 == action) {
						if (trackAdapter != null) trackAdapter.notifyDataSetChanged();
					} else {
						fileAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		downloadButton = (Button) findViewById(R.id.downloadButton);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing ticked the click does nothing and no dialog opens.
				if (selectedIds.size() == 0) return;
				// Indeterminate horizontal bar whose text is the only progress shown; the null
				// number and percent formats hide the counter labels.
				progressDialog2 = new ProgressDialog(DownloadDataActivity.this);
				progressDialog2.setMessage("Downloading...");
				progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog2.setIndeterminate(true);
				progressDialog2.setCanceledOnTouchOutside(false);
				progressDialog2.setProgressNumberFormat(null);
				progressDialog2.setProgressPercentFormat(null);
				progressDialog2.show();
				// Picks the task for the current mode: stones or waypoints, own stones,
				// navigation, depth, markers, and TrackDataDownloadTask for every other code
				// including 3 and 4.
				if (1 == action || 2 == action) {
					// Only a user with userStatus 1 in mode 1 gets StoneListDownloadTask, which
					// walks user.stonesUrls and ignores selectedIds.
					if (user != null && user.userStatus == 1 && 1 == action) {
						new StoneListDownloadTask().execute();
					} else {
						new StoneDownloadTask().execute();
					}
				} else if (7 == action) {
					new NavigationDownloadTask().execute();
				} else if (5 == action) {
					new DepthDownloadTask().execute();
				}else if (6 == action) {
					new MarkerDownloadTask().execute();
				} else {
					new TrackDataDownloadTask().execute();
				}
			}
		});

		// Read after the listeners are attached; this is harmless because the listeners only look
		// at action when clicked.
		action = getIntent().getIntExtra("action_SELECTED", 0);
		user = getIntent().getParcelableExtra("extra1");
		// Builds the list for the current mode: modes 1 and 2 show a local placeholder or the
		// intent's list, modes 6 and 7 one placeholder, and modes 3, 4 and 5 start a list task
		// behind a progress indicator.
		if (1 == action || 2 == action) {
			if (user != null && user.userStatus == 1 && 1 == action) {
				// Single entry for the user's own stones
				FileDownloadID downloadID = new FileDownloadID();
				downloadID.senderName = "My Stones";
				downloadID.createdDate = System.currentTimeMillis();
				downloadIds.add(downloadID);
				fileAdapter = new FileAdapter(getApplicationContext(), downloadIds);
				listView.setAdapter(fileAdapter);
			} else {
				// Replaces the downloadIds field with the list passed by the caller under "extra";
				// the adapter gets this new reference.
				downloadIds = getIntent().getParcelableArrayListExtra("extra");
				fileAdapter = new FileAdapter(getApplicationContext(), downloadIds);
				listView.setAdapter(fileAdapter);
			}
		} else if (5 == action) {
			// Depth mode hides select-all; showDepthFiles fills the list when DepthListLoadTask
			// returns.
			selectButton.setVisibility(View.GONE);
			showProgress();
			new DepthListLoadTask().execute();
		} else if (7 == action) {
			// Single entry for the user's own navigation points
			FileDownloadID downloadID = new FileDownloadID();
			downloadID.senderName = "My Navigation";
			downloadID.createdDate = System.currentTimeMillis();
			downloadIds.add(downloadID);
			fileAdapter = new FileAdapter(getApplicationContext(), downloadIds);
			listView.setAdapter(fileAdapter);
		} else if (6 == action) {
			// Single entry for the user's own markers
			FileDownloadID downloadID = new FileDownloadID();
			downloadID.senderName = "My Markers";
			downloadID.createdDate = System.currentTimeMillis();
			downloadIds.add(downloadID);
			fileAdapter = new FileAdapter(getApplicationContext(), downloadIds);
			listView.setAdapter(fileAdapter);
		} else if (4 == action) {
			// Mode 4 lists tracks offered for download; TrackDownloadListTask hands them to
			// showTrackDownloads.
			showProgress();
			new TrackDownloadListTask().execute();
		} else if (3 == action){
			// Load the track list first
			showProgress();
			new TrackListLoadTask().execute();
		}

		// The clicked index is used against the list behind the active adapter, downloadIds or
		// tracks, so both must stay in step with their adapters.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
				if (1 == action || 2 == action) {
					// The boxed Integer makes remove below call remove(Object); with a plain int,
					// ArrayList.remove would drop the element at that index instead.
					Integer id = new Integer(downloadIds.get(index).id);
					if (selectedIds.contains(id)) {
						// A second click on the same row removes the id, so each row toggles.
						selectedIds.remove(id);
					} else {
						selectedIds.add(id);
					}
					fileAdapter.notifyDataSetChanged();
				} else if (3 == action || 4 == action) {
					Integer id = new Integer(tracks.get(index).serverId);
					if (selectedIds.contains(id)) {
						selectedIds.remove(id);
					} else {
						selectedIds.add(id);
					}
					trackAdapter.notifyDataSetChanged();
				} else {
					Integer id = new Integer(downloadIds.get(index).id);
					if (selectedIds.contains(id)) {
						selectedIds.remove(id);
					} else {
						selectedIds.add(id);
					}
					fileAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Binds FileDownloadID rows to download_adapter views; the check state is looked up in the
	 * outer selectedIds on each bind rather than stored per row.
	 */
	public class FileAdapter extends BaseAdapter {
		public LayoutInflater inflater;

		/**
		 * Replaced in the constructor by the caller's list, so the adapter and the activity share
		 * one list.
		 */
		public ArrayList<FileDownloadID> files = new ArrayList<FileDownloadID>();

		public FileAdapter(Context context, ArrayList<FileDownloadID> downloadList) {
			inflater = LayoutInflater.from(context);
			files = downloadList;
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int index) {
			// Indexes at or past the end give null instead of throwing.
			if (files != null && index < files.size()) {
				return files.get(index);
			}
			return null;
		}

		@Override
		public long getItemId(int index) {
			// Row position doubles as item id; selection uses FileDownloadID.id instead.
			return index;
		}

		public class FileViewHolder {
			public TextView	dateView;
			public CheckBox	checkBox;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			FileViewHolder holder;
			// Inflates once per recycled view and caches the two children in a holder tag, so
			// rebinding skips findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.download_adapter, null);
				holder = new FileViewHolder();
				holder.dateView = (TextView) convertView.findViewById(R.id.date);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.ownerName);
				convertView.setTag(holder);
			} else {
				holder = (FileViewHolder) convertView.getTag();
			}
			FileDownloadID downloadID = files.get(index);
			// The int id is autoboxed, so contains compares by value against the stored Integers.
			if (selectedIds.contains(downloadID.id)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			// The checkbox carries the sender name as its label, and the date view shows the
			// entry's formatted date.
			holder.checkBox.setText(downloadID.senderName);
			holder.dateView.setText(downloadID.getFormattedDate());
			return convertView;
		}
	}

	@Override
	public boolean isJson(String Json) {
		try {
			new JSONObject(Json);
		} catch (JSONException ex) {
			try {
				new JSONArray(Json);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Downloads each selected file (stone URLs in mode 1, waypoints otherwise) and stores points
	 * not already present; each row counts as downloaded, exists or failed, and totalCount sums
	 * them.
	 */
	public class StoneDownloadTask extends AsyncTask<Void, String, Void> {
		/**
		 * Counters are read by onPostExecute for the summary dialog; errorCode carries the
		 * CodedException code of the current item.
		 */
		public int					totalCount = 0, downloadedCount = 0, existsCount = 0, failedCount = 0, errorCode;
		boolean				result1;
		@Override
		public Void doInBackground(Void... arg0) {
			// Snapshot of the number of selected ids, used only as the denominator of the progress
			// text.
			int total = selectedIds.size();
			for (int index = 0; index < selectedIds.size(); index++) {
				JsonHelper response = null;
				// The third of five items shows "Downloading...3/5".
				publishProgress("Downloading..." + (index + 1) + "/" + total);
				int itemId = selectedIds.get(index);
				// Reset per item so one failed request does not mark the following ones as failed.
				errorCode = 0;
				try {
					// Mode 1 asks for the stone URL content by id; every other mode that reaches
					// this task asks for waypoints.
					if (action == 1) {
						response = ServerApi.instance.downloadStoneUrl(itemId);
					} else {
						response = ServerApi.instance.getWaypoints(itemId);
					}
				} catch (CodedException e) {
					e.printStackTrace();
					errorCode = e.code;
				}
				if (errorCode == 0) {
					// A null response or null body counts as one failure for the whole file.
					if (response != null && response.stringValue != null) {
						result1 = true;
						// In mode 1 only a non-JSON body is parsed; it is read as CSV with the
						// header on line index 2 and data from index 3.
						if (action == 1) {
							result1 = isJson(response.stringValue);
							if (!result1) {
								String[] lines2 = response.stringValue.split("\n");
								if (lines2.length > 2) {
									// Header names are matched case-insensitively; a missing
									// column leaves its index at 0, so with header
									// "Latitude,Longitude,Remarks,StoneType,Owner" the indexes are
									// 0 to 4, and without an Owner column the owner is read from
									// column 0.
									String[] columns = lines2[2].split(",");									
									int latLocation = 0, lngLocation = 0, remarksLocation = 0, typeLocation = 0, ownerLocation = 0;
									for (int j = 0; j < columns.length; j++) {										
										if (columns[j].equalsIgnoreCase("lat") ||
											columns[j].equalsIgnoreCase("Latitude")) {
											latLocation = j;
										}
										if (columns[j].equalsIgnoreCase("lng") ||
											columns[j].equalsIgnoreCase("Longitude")) {
											lngLocation = j;
										}
										if (columns[j].equalsIgnoreCase("Remarks")) {
											remarksLocation = j;
										}
										if (columns[j].equalsIgnoreCase("StoneType")) {
											typeLocation = j;
										}
										if (columns[j].equalsIgnoreCase("Owner")) {
											ownerLocation = j;
										}
									}
									ArrayList<ContentValues> stonesPoints = new ArrayList<ContentValues>();
									// Data starts at index 3, after the two leading lines and the
									// header.
									for (int k = 3; k < lines2.length; k++) {
										String[] row = lines2[k].split(",");
										// Rows with fewer than three fields, such as blank lines,
										// are skipped without touching any counter.
										if (row.length > 2) {
											try {
												// A stone already stored at the same coordinates
												// counts as existing and is not inserted again.
												if (!FishTrackerApplication.database.hasStoneAt(Double.parseDouble(row[latLocation]), Double.parseDouble(row[lngLocation]))) {													
													ContentValues cv = new ContentValues();
													cv.put("lat", Double.parseDouble(row[latLocation]));
													cv.put("lng", Double.parseDouble(row[lngLocation]));
													// Guards the optional columns: remarks at index 3
													// needs at least 4 fields, otherwise no notes value
													// is put.
													if(row.length >= remarksLocation + 1){
														cv.put("notes", DateUtils2.decodeSafely(row[remarksLocation]));
													}
													if(row.length >= typeLocation + 1){
														cv.put("type", row[typeLocation]);
													}													
													// A non-numeric owner throws; the catch below then
													// counts the row as failed and drops the half-built
													// ContentValues.
													cv.put("owner", Integer.parseInt(row[ownerLocation]));
													cv.put("saved", 1);													
													stonesPoints.add(cv);													
													downloadedCount++;
													totalCount++;
												} else {
													existsCount++;
													totalCount++;
												}
											} catch (Exception e) {
												e.printStackTrace();
												failedCount++;
												totalCount++;
											}
										}
									}
									// All new rows of one file are written in a single upsert call
									// after parsing.
									if (stonesPoints.size() > 0) {
										FishTrackerApplication.database.upsertStonePoints(stonesPoints);
										stonesPoints.clear();
									}
								} else {
									failedCount++;
									totalCount++;
								}
							}
						} else {
							// Parse Json response
							result1 = isJson(response.stringValue);
							if (result1) {
								try {
									// The JSON form is an array of stone objects turned into
									// StonePoint; a bad element counts as failed and the loop goes
									// on.
									ArrayList<ContentValues> stonesPoints = new ArrayList<ContentValues>();
									JSONArray jsonArray = new JSONArray(response.stringValue);
									for (int j = 0; j < jsonArray.length(); j++) {
										JSONObject jsonObject = jsonArray.getJSONObject(j);
										try {
											// Convert Json to object
											StonePoint stonePoint = StonePoint.fromJson(jsonObject);
											// The same position check as the CSV path, using the
											// parsed latitude and longitude.
											if (!FishTrackerApplication.database.hasStoneAt(stonePoint.latitude, stonePoint.longitude)) {
												ContentValues cv = new ContentValues();
												cv.put("lat", stonePoint.latitude);
												cv.put("lng", stonePoint.longitude);
												cv.put("notes", stonePoint.notes);
												cv.put("width", stonePoint.width);
												cv.put("type", stonePoint.stoneType);
												cv.put("owner", stonePoint.ownerId);
												stonesPoints.add(cv);												
												downloadedCount++;
												totalCount++;
											} else {
												existsCount++;
												totalCount++;
											}
										} catch (Exception e) {
											failedCount++;
											totalCount++;
										}
									}
									if (stonesPoints.size() > 0) {
										FishTrackerApplication.database.upsertStonePoints(stonesPoints);
										stonesPoints.clear();
									}
								} catch (JSONException e) {									
									e.printStackTrace();
								}
							} else {
								// Mode 2 CSV layout: line index 1 holds the owner in its first
								// field and data starts at index 2 with fixed columns lat, lng,
								// notes, type.
								String[] lines2 = response.stringValue.split("\n");									
								if (lines2.length > 1) {
									// Only the first field of this line is used, as the owner of
									// every row below it.
									String[] columns = lines2[1].split(",");
									ArrayList<ContentValues> stonesPoints = new ArrayList<ContentValues>();
									for (int j = 2; j < lines2.length; j++) {										
										String[] row = lines2[j].split(",");
										// Unlike the mode 1 CSV path, rows with fewer than three
										// fields count as failed here.
										if (row.length > 2) {
											try {
												if (!FishTrackerApplication.database.hasStoneAt(Double.parseDouble(row[0]), Double.parseDouble(row[1]))) {														
													ContentValues cv = new ContentValues();
													cv.put("lat", Double.parseDouble(row[0]));
													cv.put("lng", Double.parseDouble(row[1]));
													if(row.length >= 3){
														cv.put("notes", DateUtils2.decodeSafely(row[2]));														
													}
													if(row.length >= 4){
														cv.put("type", row[3]);
													}													
													// The owner of every row comes from the header line,
													// so one bad owner value fails every row of the
													// file.
													cv.put("owner", Integer.parseInt(columns[0]));
													cv.put("saved", 1);
													stonesPoints.add(cv);													
													downloadedCount++;
													totalCount++;
												} else {
													existsCount++;
													totalCount++;
												}
											} catch (Exception e) {											
												failedCount++;
												totalCount++;
											}
										} else {											
											failedCount++;
											totalCount++;
										}
									}
									if (stonesPoints.size() > 0) {										
										FishTrackerApplication.database.upsertStonePoints(stonesPoints);
										stonesPoints.clear();
									}
								}								
							}
						}
						// Set once any non-null body was processed, even if every row failed or
						// already existed.
						FishTrackerApplication.putBooleanPref("modified_stone", false);
					} else {
						// Null response or body: the whole file counts as one failure.
						failedCount++;
						totalCount++;
					}
				} else {					
					// A CodedException from the request counts the item as one failure.
					failedCount++;
					totalCount++;
				}
			}
			// Runs on the worker thread after all items, whatever the counts, so the derived
			// tracks and markers reflect the newly stored stones.
			rebuildNearbyTracks(DownloadDataActivity.this);
			return null;
		}
		
		@Override
		public void onProgressUpdate(String... params) {
			// Runs on the main thread and only replaces the dialog text.
			progressDialog2.setMessage(params[0]);
		}

		@Override
		public void onPostExecute(Void result) {
			// hideProgress covers a progress indicator that BaseActivity may show; the download
			// dialog is dismissed separately.
			hideProgress();
			progressDialog2.dismiss();
			// Resets the toggle label; selectedIds keeps its contents after a stone download.
			selectButton.setText(getResources().getString(R.string.downloadSelect));
			// Skips the summary dialog when the activity is finishing, since a dialog needs a live
			// window.
			if(!isFinishing()){				
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(DownloadDataActivity.this);
				alertDialog.setTitle("Stone Download Status");
				alertDialog.setMessage(	"Total Stones - " + totalCount + "\n"
										+ "Downloaded - " + downloadedCount + "\n"
										+ "Exists - " + existsCount + "\n"
										+ "Failed - " + failedCount);
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton("Ok", new StoneDownloadStatusListener(this));
				alertDialog.create().show();
			}
		}
	}

	/**
	 * Own-stones import for a user with userStatus 1: it makes one downloadStoneUrl call per entry
	 * in user.stonesUrls, passing the loop index, and ignores selectedIds.
	 */
	public class StoneListDownloadTask extends AsyncTask<Void, String, Void> {
		public int	totalCount = 0, downloadedCount = 0, existsCount = 0, failedCount = 0, erroCode;

		@Override
		public Void doInBackground(Void... params) {
			// user is non-null here because the download click only starts this task after
			// checking it.
			for (int i = 0; i < user.stonesUrls.size(); i++) {
				JsonHelper response = null;
				erroCode = 0;
				try {
					// The argument is the position in stonesUrls, not a FileDownloadID id, and no
					// progress text is published, so the dialog keeps "Downloading...".
					response = ServerApi.instance.downloadStoneUrl(i);
				} catch (CodedException e) {
					e.printStackTrace();
					erroCode = e.code;
				}
				if (erroCode == 0) {
					if (response != null && response.stringValue != null) {
						// Started only in mode 1, so this branch parses both a JSON array and the
						// header-at-index-2 CSV; unlike StoneDownloadTask, JSON rows here are also
						// marked saved.
						if (action == 1) {
							boolean result = isJson(response.stringValue);
							if (result) {
								try {
									ArrayList<ContentValues> points = new ArrayList<ContentValues>();
									JSONArray jsonArray = new JSONArray(response.stringValue);
									for (int j = 0; j < jsonArray.length(); j++) {
										JSONObject jsonObject = jsonArray.getJSONObject(j);
										try {
											// Convert Json to object
											StonePoint stonePoint = StonePoint.fromJson(jsonObject);
											if (!FishTrackerApplication.database.hasStoneAt(stonePoint.latitude, stonePoint.longitude)) {
												ContentValues cv = new ContentValues();
												cv.put("lat", stonePoint.latitude);
												cv.put("lng", stonePoint.longitude);
												cv.put("notes", stonePoint.notes);
												cv.put("saved", 1);												
												cv.put("width", stonePoint.width);
												cv.put("type", stonePoint.stoneType);
												cv.put("owner", stonePoint.ownerId);
												points.add(cv);												
												downloadedCount++;
												totalCount++;
											} else {
												existsCount++;
												totalCount++;
											}
										} catch (Exception e) {
											failedCount++;
											totalCount++;
										}
									}
									if (points.size() > 0) {										
										FishTrackerApplication.database.upsertStonePoints(points);
										points.clear();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// Same column discovery and row rules as the mode 1 CSV path in
								// StoneDownloadTask.
								String[] lines2 = response.stringValue.split("\n");
								if (lines2.length > 2) {
									String[] columns = lines2[2].split(",");
									int latLocation = 0, lngLocation = 0, remarksLocation = 0, typeLocation = 0, ownerLocation = 0;
									for (int z = 0; z < columns.length; z++) {
										if (columns[z].equalsIgnoreCase("lat") || columns[z].equalsIgnoreCase("Latitude")) {
											latLocation = z;
										}
										if (columns[z].equalsIgnoreCase("lng") || columns[z].equalsIgnoreCase("Longitude")) {
											lngLocation = z;
										}
										if (columns[z].equalsIgnoreCase("Remarks")) {
											remarksLocation = z;
										}
										if (columns[z].equalsIgnoreCase("StoneType")) {
											typeLocation = z;
										}
										if (columns[z].equalsIgnoreCase("Owner")) {
											ownerLocation = z;
										}
									}
									ArrayList<ContentValues> points = new ArrayList<ContentValues>();
									for (int k = 3; k < lines2.length; k++) {
										String[] row = lines2[k].split(",");
										if (row.length > 2) {
											try {
												if (!FishTrackerApplication.database.hasStoneAt(Double.parseDouble(row[latLocation]), Double.parseDouble(row[lngLocation]))) {
													
													ContentValues cv = new ContentValues();
													cv.put("lat", Double.parseDouble(row[latLocation]));
													cv.put("lng", Double.parseDouble(row[lngLocation]));
													if(row.length >= remarksLocation + 1){
														cv.put("notes", DateUtils2.decodeSafely(row[remarksLocation]));
													}
													if(row.length >= typeLocation + 1){
														cv.put("type", row[typeLocation]);
													}													
													cv.put("owner", Integer.parseInt(row[ownerLocation]));
													cv.put("saved", 1);													
													points.add(cv);													
													downloadedCount++;
													totalCount++;
												} else {
													existsCount++;
													totalCount++;
												}
											} catch (Exception e) {
												e.printStackTrace();
												failedCount++;
												totalCount++;
											}
										}
									}
									if (points.size() > 0) {										
										FishTrackerApplication.database.upsertStonePoints(points);
										points.clear();
									}
								} else {
									failedCount++;
									totalCount++;
								}
							}
						} else {
							// Parse Json response
							boolean result = isJson(response.stringValue);
							// Same parsing as the mode 1 branch above: JSON rows are marked saved,
							// and otherwise the owner comes from line index 1 with data from index
							// 2.
							if (result) {
								try {
									ArrayList<ContentValues> points = new ArrayList<ContentValues>();
									JSONArray jsonArray = new JSONArray(response.stringValue);
									for (int j = 0; j < jsonArray.length(); j++) {
										JSONObject jsonObject = jsonArray.getJSONObject(j);
										try {
											// Convert Json to object
											StonePoint stonePoint = StonePoint.fromJson(jsonObject);
											if (!FishTrackerApplication.database.hasStoneAt(stonePoint.latitude, stonePoint.longitude)) {
												
												ContentValues cv = new ContentValues();
												cv.put("lat", stonePoint.latitude);
												cv.put("lng", stonePoint.longitude);
												cv.put("notes", stonePoint.notes);
												cv.put("saved", 1);
												cv.put("width", stonePoint.width);
												cv.put("type", stonePoint.stoneType);
												cv.put("owner", stonePoint.ownerId);
												points.add(cv);												
												downloadedCount++;
												totalCount++;
											} else {												
												existsCount++;
												totalCount++;
											}
										} catch (Exception e) {											
											failedCount++;
											totalCount++;
										}
									}
									if (points.size() > 0) {										
										FishTrackerApplication.database.upsertStonePoints(points);
										points.clear();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// Header line index 1 supplies the owner for every row, with fixed
								// lat, lng, notes, type columns from index 2.
								String[] lines2 = response.stringValue.split("\n");									
								if (lines2.length > 1) {
									String[] columns = lines2[1].split(",");
									ArrayList<ContentValues> points = new ArrayList<ContentValues>();
									for (int j = 2; j < lines2.length; j++) {										
										String[] row = lines2[j].split(",");
										if (row.length > 2) {
											try {
												if (!FishTrackerApplication.database.hasStoneAt(Double.parseDouble(row[0]), Double.parseDouble(row[1]))) {														
													ContentValues cv = new ContentValues();
													cv.put("lat", Double.parseDouble(row[0]));
													cv.put("lng", Double.parseDouble(row[1]));
													if(row.length >= 3){
														cv.put("notes", DateUtils2.decodeSafely(row[2]));														
													}
													if(row.length >= 4){
														cv.put("type", row[3]);
													}													
													cv.put("owner", Integer.parseInt(columns[0]));
													cv.put("saved", 1);
													points.add(cv);													
													downloadedCount++;
													totalCount++;
												} else {
													existsCount++;
													totalCount++;
												}
											} catch (Exception e) {											
												failedCount++;
												totalCount++;
											}
										} else {
											
											failedCount++;
											totalCount++;
										}
									}
									if (points.size() > 0) {										
										FishTrackerApplication.database.upsertStonePoints(points);
										points.clear();
									}
								}								
							}
						}
						FishTrackerApplication.putBooleanPref("modified_stone", false);
					} else {
						failedCount++;
						totalCount++;
					}
				} else {					
					failedCount++;
					totalCount++;
				}
			}
			// Rebuilds the derived tracks and markers after all URLs are processed.
			rebuildNearbyTracks(DownloadDataActivity.this);
			return null;
		}
		
		/**
		 * Never called, since this task publishes no progress.
		 */
		@Override
		public void onProgressUpdate(String... params) {
			progressDialog2.setMessage(params[0]);
		}

		@Override
		public void onPostExecute(Void result) {
			// Same shutdown as StoneDownloadTask; StoneListDownloadStatusListener handles the Ok
			// button.
			hideProgress();
			progressDialog2.dismiss();
			selectButton.setText(getResources().getString(R.string.downloadSelect));
			if(!isFinishing()){				
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(DownloadDataActivity.this);
				alertDialog.setTitle("Stone Download Status");
				alertDialog.setMessage("Total Stones - " + totalCount+"\n"+
									   "Downloaded - " + downloadedCount+"\n"+
									   "Exists - " + existsCount+"\n"+
									   "Failed - " + failedCount);
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton("Ok", new StoneListDownloadStatusListener(this));
				alertDialog.create().show();
			}
		}
	}
	
	/**
	 * Regenerates system-owned planned tracks and markers from stones and buoys within 60 nautical
	 * miles of the stored user position. Each point is grouped by grid cell and by its whole-mile
	 * distance to an interpolated reference path built from geoPoints. Buckets holding five or
	 * more points are walked in order to build planned tracks, and grid cells with two or more
	 * points get one marker each. It runs on the caller's thread and does database work
	 * throughout.
	 */
	public static void rebuildNearbyTracks(DownloadDataActivity activity) {
		ArrayList<WayTrack> plannedTracks = FishTrackerApplication.database.getPlannedTracks();
		for(WayTrack plannedTrack: plannedTracks){
			// Deletes the planned tracks with ownerId 1 that an earlier run saved, so repeated
			// runs do not pile up tracks.
			if(plannedTrack.ownerId == 1) {
				FishTrackerApplication.database.deleteTrack(plannedTrack);
			}
		}
		// The saved buoys and planned tracks made below are not deleted here; only the position
		// check before saving keeps grouped markers from repeating.
		ArrayList<StonePoint> stonepPointsList = FishTrackerApplication.database.getStonePoints();
		System.out.println("robin:size:"+stonepPointsList.size());
		ArrayList<BuoyTrackPoint> buoyList = FishTrackerApplication.database.getBuoyPointsSorted("_id", "DESC");
		ArrayList<GeoPoint>drawCircleLines = new ArrayList<GeoPoint>();
		// The user position comes from stored float preferences, not a live fix, so stale
		// preferences shift every 60-mile test.
		double lat = FishTrackerApplication.getFloatPref("user_lat");
		double lng = FishTrackerApplication.getFloatPref("user_lng");
		// Distances are in meters; the factor 0.00053996 turns them into nautical miles
		for(StonePoint sp: stonepPointsList) {
			// A stone is kept when it lies no more than 60 nautical miles from the user; a
			// distance of 100000 m gives about 54.0 and is kept.
			double miles = GeoFormat.haversineDistance(sp.latitude, sp.longitude, lat, lng) * 0.00053996;
			if(miles <= 60.00) {
				drawCircleLines.add(sp.toGeoPoint());
			}
		}		
		for(BuoyTrackPoint sp: buoyList) {
			// Only buoys of type 1 or 2 take part.
			if(sp.type ==2 || sp.type == 1){
				double miles = GeoFormat.haversineDistance(sp.lat, sp.lng, lat, lng) * 0.00053996;
				if(miles <= 60.00) {
					drawCircleLines.add(sp.toGeoPoint());
				}
			}	
		}
		// Grid cells keyed by gridKey; each cell counts the points that fall into it and keeps
		// them in routePoints.
		HashMap<String,GridCell> voronoiList = new HashMap<String,GridCell>();
		// Buckets keyed by the whole-number distance in nautical miles from a point to its nearest
		// reference path point, truncated by the int cast: 3.7 goes into bucket 3.
		HashMap<Integer, ArrayList<GeoPoint>> Pointz = new HashMap<Integer, ArrayList<GeoPoint>>();
		double km = 0.0;
		ArrayList<GeoPoint> paths = new ArrayList<GeoPoint>();		
		ArrayList<GeoPoint> step2 = new ArrayList<GeoPoint>();		
		// Only reference points within 60 nautical miles of the user are kept, in their original
		// order.
		for (GeoPoint gp : activity.geoPoints) {
			km = GeoFormat.haversineDistance(gp.getLatitude(), gp.getLongitude(), lat, lng) * 0.00053996;
			if(km <= 60.00){
				step2.add(gp);
			}
		}
		// Each consecutive pair of kept points is joined with interpolated points at spacing
		// argument 300.0, giving the dense path used for nearest-point lookups.
		for (int i = 0; i < step2.size(); i++) {
			GeoPoint gp = step2.get(i);
			if (i > 0) {
				GeoPoint cp = step2.get(i - 1);
				paths.addAll(TrackOverlays.instance.interpolate(cp.getLatitude(), cp.getLongitude(), gp.getLatitude(), gp.getLongitude(), 300.0));
			}
		}
		// Collected but not read later in this method.
		ArrayList<VoronoiPoint> finalVoro = new ArrayList<VoronoiPoint>();
		for (GeoPoint gp : drawCircleLines) {
			// A 1.0 cell size is passed to gridCell; if the map already holds a cell with the same
			// key, that stored cell is used so the counts add up.
			GridCell gc = TrackOverlays.instance.gridCell(gp.getLatitude(), gp.getLongitude(), 1.0);
			GridCell gc2 = voronoiList.get(gc.gridKey());
			if(gc2!= null){
				gc = gc2;
			}
			// catchCount and routePoints grow together, so routePoints.size() equals catchCount
			// when markers are made below.
			gc.catchCount++;
			gc.routePoints.add(gp);
			voronoiList.put(gc.gridKey(), gc);
			finalVoro.add(new VoronoiPoint(gp, false));
			// Repeats the 60-mile test, so points kept above pass it.
			km = GeoFormat.haversineDistance(gp.getLatitude(), gp.getLongitude(), lat, lng) * 0.00053996;
			if(km <= 60.00){
				// Sorts the whole path list per point to find the nearest path point, which costs
				// one sort of paths for every collected point.
				Collections.sort(paths, new PointDistanceComparator(activity, gp));
				GeoPoint path = paths.isEmpty() ? null : paths.get(0);
				if(path != null){
					km = GeoFormat.haversineDistance(path.getLatitude(), path.getLongitude(), gp.getLatitude(), gp.getLongitude()) * 0.00053996;
					// If step2 kept no reference points, paths is empty and no point is bucketed,
					// so no planned tracks are made.
					ArrayList<GeoPoint> aList = Pointz.get((int)km);
					if(aList == null){
						aList = new ArrayList<GeoPoint>();
					}
					aList.add(gp);
					Pointz.put((int)km, aList);
				}
			}
		}
		
		// Bucket order follows HashMap iteration, so the order in which tracks are saved is not
		// fixed.
		Set<Integer> keySett = Pointz.keySet();
		Iterator itr = keySett.iterator();
		ArrayList<BuoyTrackPoint> newBuoyPoints = new ArrayList<BuoyTrackPoint>();
		while(itr.hasNext()){
			Integer kKey = (Integer)itr.next();
			ArrayList<GeoPoint> gpList = Pointz.get(kKey);
			// Buckets with fewer than five points are skipped.
			if(gpList.size() < 5){
				continue;
			}
			// Orders the bucket with OriginDistanceComparator before walking it.
			Collections.sort(gpList, new OriginDistanceComparator(activity));
			ArrayList<GeoPoint> temppaths = new ArrayList<GeoPoint>();
			GeoPoint prevPoint1 = null;
			// Walks the sorted points: neighbours no more than 1000 m apart extend the current
			// segment with points at spacing argument 100.0, and a wider gap ends the segment and
			// starts a new one.
			for (int x = 0; x < gpList.size(); x++) {
				GeoPoint path = gpList.get(x);
				if (x > 0) {
					GeoPoint path1 = gpList.get(x - 1);
					// Gap in the units haversineDistance returns; the 1000 and 3000 limits below
					// use the same units, and the mile conversions multiply this by 0.00053996.
					double gap = GeoFormat.haversineDistance(path1.getLatitude(), path1.getLongitude(), path.getLatitude(), path.getLongitude());
					if(!(gap > 1000)){
						// Close points are joined by interpolated points; the segment start is kept
						temppaths.addAll(TrackOverlays.instance.interpolate(path1.getLatitude(), path1.getLongitude(), path.getLatitude(), path.getLongitude(), 100.0));
						continue;
					}
					// Closing a segment: the previous point is added as its last point before any
					// track is saved.
					temppaths.add(path1);
					double newlastlat = FishTrackerApplication.getFloatPref("user_lat");
					double newlastlng = FishTrackerApplication.getFloatPref("user_lng");
					GeoPoint lastPath = null;
					// The end nearer the stored user position becomes the marker location: of
					// prevPoint1 and path1, path1 is chosen when prevPoint1 is farther away.
					double k1 = GeoFormat.haversineDistance(newlastlat, newlastlng, prevPoint1.getLatitude(), prevPoint1.getLongitude());
					double k2 = GeoFormat.haversineDistance(newlastlat, newlastlng, path1.getLatitude(), path1.getLongitude());
					if(k1 > k2) {
						lastPath = path1;
					}
					else {
						lastPath = prevPoint1;
					}
					double addBuoy = GeoFormat.haversineDistance(prevPoint1.getLatitude(), prevPoint1.getLongitude(), path1.getLatitude(), path1.getLongitude());
					// A track is saved only when the distance measured between prevPoint1 and
					// path1 is at least 3000.
					if(!(addBuoy < 3000)){
						double newUnits = FishTrackerApplication.convertSpeedToUnits(addBuoy);
						WayTrack plannedTrack = new WayTrack();
						plannedTrack.createdDate = System.currentTimeMillis();
						plannedTrack.startLatitude = prevPoint1.getLatitude();
						plannedTrack.startLongitude = prevPoint1.getLongitude();
						plannedTrack.endLatitude = path1.getLatitude();
						plannedTrack.endLongitude = path1.getLongitude();
						plannedTrack.note = UiUtils.appendFormatted(activity.decimalFormat, newUnits, new StringBuilder(), " ");
						// ownerId 1 marks the track as made by this method, which is what lets the
						// deletion loop at the top remove it on the next run.
						plannedTrack.ownerId = 1;
						plannedTrack.trackType = 1000;
						plannedTrack.ownerName = "System";
						plannedTrack.netType = 4;
						// saveTrack returns the local id, which each saved path point stores in
						// wayId.
						plannedTrack.trackId = FishTrackerApplication.database.saveTrack(plannedTrack);
						ArrayList<WayTrackPoint> plannedPoints = new ArrayList<WayTrackPoint>();
						for(GeoPoint gp:temppaths) {
							WayTrackPoint wp = new WayTrackPoint();
							wp.wayId = plannedTrack.trackId;
							wp.lat = gp.getLatitude();
							wp.lng = gp.getLongitude();
							wp.date = System.currentTimeMillis();
							plannedPoints.add(wp);
						}
						FishTrackerApplication.database.saveWayPoints(plannedPoints);
						BuoyTrackPoint newBuy = new BuoyTrackPoint();
						// A type 28 buoy linked to the saved track, with the same distance text as
						// the track note.
						newBuy.type = 28;
						newBuy.trackId = plannedTrack.trackId;
						newBuy.lat = lastPath.getLatitude();
						newBuy.lng = lastPath.getLongitude();
						newBuy.owner = 1;
						newBuy.notes = UiUtils.appendFormatted(activity.decimalFormat, newUnits, new StringBuilder(), " ");
						FishTrackerApplication.database.saveBuoyPoint(newBuy);
					}
					// A new list starts for the next segment whether or not a track was saved.
					temppaths = new ArrayList<GeoPoint>();
				} else {
					temppaths.add(path);
				}
				prevPoint1 = path;
			}
		}	
		// Every grid cell with at least two points yields one candidate marker.
		for (Object gridCell_ : voronoiList.keySet()) {
			GridCell gridCell = voronoiList.get(gridCell_);
			if (gridCell.catchCount >= 2) {
				BuoyTrackPoint newBuy = new BuoyTrackPoint();
				newBuy.type = 27;
				// The point nearest the stored user position represents the cell: with three
				// stones in a cell, the marker note reads "3" followed by the translated stones
				// label.
				Collections.sort(gridCell.routePoints, new LocationDistanceComparator(activity, lat, lng));
				GeoPoint newPath = gridCell.routePoints.get(0);
				newBuy.lat = newPath.getLatitude();
				newBuy.lng = newPath.getLongitude();
				newBuy.owner = 1;
				newBuy.notes = gridCell.routePoints.size() + " " + activity.getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_stones));
				double kmdis = GeoFormat.haversineDistance(newPath.getLatitude(), newPath.getLongitude(), lat, lng) * 0.00053996;
				// Only candidates within 60 nautical miles of the user are considered.
				if(kmdis <= 60.00){
					double latitude = newPath.getLatitude();
					double longitude = newPath.getLongitude();
					// Raw SQL against the FloatPoint table; a candidate is dropped if any row's
					// lat and lng are within 0.00000000009 of it, so rerunning does not add the
					// same marker twice.
					SQLiteDatabase db = FishTrackerApplication.database.database;
					// Look for an existing marker at the same position
					Cursor cursor = db.rawQuery("SELECT * FROM FloatPoint WHERE " + latitude + " BETWEEN (lat- 0.00000000009)  AND (lat+ 0.00000000009) AND "
							+ longitude + " BETWEEN (lng- 0.00000000009)  AND (lng+ 0.00000000009) ", null);
					boolean hasRecord = cursor.getCount() > 0;
					cursor.close();
					if (!hasRecord) {
						newBuoyPoints.add(newBuy);
					}
				}
			}
		}	
		// Type 27 markers are saved in one batch after all cells are checked.
		FishTrackerApplication.database.saveBuoyPoints(newBuoyPoints);
	}
	
	/**
	 * Fills the track list for mode 4 with offered tracks whose serverId is not already among the
	 * stored planned tracks; a null or empty response leaves the list and adapter unchanged.
	 */
	public static void showTrackDownloads(DownloadDataActivity activity, ArrayList<WayTrack> tracks) {
		// When this returns early, trackAdapter stays null, which the select-all handler allows
		// for.
		if (tracks == null || tracks.size() == 0) return;
		ArrayList<Integer> ownerIds = new ArrayList<Integer>();
		ArrayList<Integer> list = new ArrayList<Integer>();
		activity.tracks.clear();
		// Gathers the serverIds of every stored planned track as the exclusion set.
		for (WayTrack track : FishTrackerApplication.database.getPlannedTracks()) {
			ownerIds.add(track.serverId);
		}		
		// Each serverId is added to ownerIds after its check, so a repeated id in the response is
		// listed once: with stored id 7 and a response of 5, 7, 5, only the first 5 is shown.
		for (WayTrack track: tracks) {
			if (!ownerIds.contains(track.serverId)) {
				activity.tracks.add(track);
			}
			if (!list.contains(track.serverId)) {
				list.add(track.serverId);
			}
			ownerIds.add(track.serverId);
		}
		// A new adapter over activity.tracks; later removals from that list show up after
		// notifyDataSetChanged.
		activity.trackAdapter = activity.new TrackAdapter(activity.getApplicationContext(), activity.tracks);
		activity.listView.setAdapter(activity.trackAdapter);
	}
	
	/**
	 * Mode 3 version, fed by TrackListLoadTask, with the same filtering against stored planned
	 * tracks and the same duplicate handling as showTrackDownloads.
	 */
	public static void showTrackDownloadList(DownloadDataActivity activity, ArrayList<WayTrack> tracks) {
		if (tracks == null || tracks.size() == 0) return;
		ArrayList<Integer> ownerIds = new ArrayList<Integer>();
		ArrayList<Integer> list = new ArrayList<Integer>();
		activity.tracks.clear();
		for (WayTrack track : FishTrackerApplication.database.getPlannedTracks()) {
			ownerIds.add(track.serverId);
		}
		for (WayTrack track: tracks) {
			if (!ownerIds.contains(track.serverId)) {
				activity.tracks.add(track);
			}
			if (!list.contains(track.serverId)) {
				list.add(track.serverId);
			}
			ownerIds.add(track.serverId);
		}
		activity.trackAdapter = activity.new TrackAdapter(activity.getApplicationContext(), activity.tracks);
		activity.listView.setAdapter(activity.trackAdapter);
	}
	/**
	 * Called on the main thread by DepthListLoadTask; it always adds the "My Depth" entry first,
	 * before any server files.
	 */
	public static void showDepthFiles(DownloadDataActivity activity, ArrayList input) {
		// Entry for the user's own depth data, followed by the depth files
		FileDownloadID downloadID2 = new FileDownloadID();
		downloadID2.senderName = "My Depth";
		downloadID2.createdDate = System.currentTimeMillis();
		activity.downloadIds.add(downloadID2);
		// The raw list is cast to LabeledValue; only entries whose value is "depth" become rows.
		for (LabeledValue labeledValue : (ArrayList<LabeledValue>) input) {
			if ("depth".equals(labeledValue.value)) {
				FileDownloadID downloadID = new FileDownloadID();
				downloadID.senderName = labeledValue.label;
				// The server file index becomes the row id, which DepthDownloadTask passes to
				// getSharedDepth.
				downloadID.id = labeledValue.index;
				downloadID.createdDate = System.currentTimeMillis();
				activity.downloadIds.add(downloadID);
			}
		}
		// The adapter is only created here, so depth mode has no list until this runs.
		activity.fileAdapter = activity.new FileAdapter(activity.getApplicationContext(), activity.downloadIds);
		activity.listView.setAdapter(activity.fileAdapter);
	}
	
	/**
	 * Same row layout as FileAdapter but bound to WayTrack; ticks are matched on serverId, the
	 * label shows the owner name and the date view shows formatDate.
	 */
	public class TrackAdapter extends BaseAdapter {
		public ArrayList<WayTrack> tracks = new ArrayList<WayTrack>();
		public LayoutInflater inflater;
		/**
		 * Keeps the caller's list reference, which in practice is the activity's tracks field.
		 */
		public TrackAdapter(Context context, ArrayList<WayTrack> tracks2) {
			inflater = LayoutInflater.from(context);
			tracks = tracks2;
		}

		@Override
		public int getCount() {
			return tracks.size();
		}

		@Override
		public Object getItem(int index) {
			if (tracks != null && index < tracks.size()) {
				return tracks.get(index);
			}
			return null;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		public class TrackViewHolder {
			public TextView	dateView;
			public CheckBox	checkBox;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			TrackViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.download_adapter, null);
				holder = new TrackViewHolder();
				holder.dateView = (TextView) convertView.findViewById(R.id.date);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.ownerName);
				convertView.setTag(holder);
			} else {
				holder = (TrackViewHolder) convertView.getTag();
			}
			WayTrack track = tracks.get(index);
			// The boxed serverId is compared by value against selectedIds.
			if (selectedIds.contains(new Integer(track.serverId))) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			holder.checkBox.setText(track.ownerName);
			holder.dateView.setText(track.formatDate());

			return convertView;
		}
	}
	
	/**
	 * Mode 3 list loader: fetches the user's tracks off the main thread, then either shows them or
	 * reports the error code.
	 */
	public class TrackListLoadTask extends AsyncTask<Void, Void, ArrayList<WayTrack>> {
		public int	error = 0;

		@Override
		public ArrayList<WayTrack> doInBackground(Void... param) {
			ArrayList<WayTrack> files = null;
			try {
				// On a CodedException files stays null and error holds the code, so onPostExecute
				// takes the error branch.
				files = ServerApi.instance.getMyTracks();
			} catch (CodedException e) {
				e.printStackTrace();
				error = e.code;
			}
			return files;
		}

		@Override
		public void onPostExecute(ArrayList<WayTrack> files) {
			hideProgress();
			if (error == 0) {
				showTrackDownloadList(DownloadDataActivity.this, files);
			} else {
				handleHttpError(error);
			}			
		}
	}
	
	/**
	 * Mode 4 list loader, the same as TrackListLoadTask but using getTrackDownloadList and
	 * showTrackDownloads.
	 */
	public class TrackDownloadListTask extends AsyncTask<Void, Void, ArrayList<WayTrack>> {
		public int	error = 0;

		@Override
		public ArrayList<WayTrack> doInBackground(Void... param) {
			ArrayList<WayTrack> files = null;
			try {
				// Same error handling: a non-zero code goes to handleHttpError instead of updating
				// the list.
				files = ServerApi.instance.getTrackDownloadList();
			} catch (CodedException e) {
				e.printStackTrace();
				error = e.code;
			}
			return files;
		}

		@Override
		public void onPostExecute(ArrayList<WayTrack> files) {
			hideProgress();
			if (error == 0) {
				showTrackDownloads(DownloadDataActivity.this, files);
			} else {
				handleHttpError(error);
			}
			
		}
	}
	
	/**
	 * Downloads each selected track, stores it with its points, and collects the stored tracks so
	 * onPostExecute can remove them from the list.
	 */
	public class TrackDataDownloadTask extends AsyncTask<Void, String, Void> {
		public int	downloadedCount = 0,totalCount,failedCount = 0, errorCode = 0;
		boolean isJson = false;
		/**
		 * Filled on the worker thread and read only in onPostExecute, so the shared tracks list is
		 * changed on the main thread only.
		 */
		ArrayList<WayTrack> removedTracks = new ArrayList<WayTrack>();
		@Override
		public Void doInBackground(Void... paramss) {
			// Counts every selected id, including ids with no matching track, which are skipped
			// without being counted as downloaded or failed.
			totalCount = selectedIds.size();
			// Walks the selection from last to first; the progress number still climbs, since with
			// 3 ids, i = 2 gives "1/3".
			for(int i=selectedIds.size() - 1; i >= 0; i--) {
				JsonHelper response = null;
				publishProgress("Downloading..." + (selectedIds.size() - i) + "/" + totalCount);
				WayTrack track = null;
				// Linear search of tracks for the selected serverId.
				for(WayTrack dTrack: tracks) {
					if (dTrack.serverId == selectedIds.get(i)) {
						track = dTrack;
						break;
					}
				}
				// ADD INTO DB
				if (track != null) {
					errorCode = 0;
					try {
						// Both modes call downloadTrack with the serverId.
						if (action == 3) {
							response = ServerApi.instance.downloadTrack(track.serverId);
						} else {
							response = ServerApi.instance.downloadTrack(track.serverId);
						}
					} catch (CodedException e) {
						e.printStackTrace();
						errorCode = e.code;
					}
					// A failed request leaves response null, so isJson is false and the else
					// branch counts the failure.
					isJson = response != null && response.stringValue != null && isJson(response.stringValue);
					if (isJson) {
						if (errorCode == 0 && response.stringValue != null) {
							// CREATE TRACK
							track.trackId = FishTrackerApplication.database.saveTrack(track);
							ArrayList<WayTrackPoint> wOrderBuoyTrackPoint = new ArrayList<WayTrackPoint>();
							JSONArray trackPointsArray;
							try {
								// A malformed array counts the track as failed, but the track row
								// saved above stays.
								trackPointsArray = new JSONArray(response.stringValue);
								for (int x = 0; x < trackPointsArray.length(); x++) {
									// Every point is linked to the local track id before the batch
									// save.
									WayTrackPoint wayPoint = WayTrackPoint.fromJson(trackPointsArray.getJSONObject(x));
									wayPoint.wayId = track.trackId;
									wOrderBuoyTrackPoint.add(wayPoint);
								}
								// An empty array still counts as downloaded but keeps the track in
								// the list, since it is queued for removal only when points were
								// stored.
								if (wOrderBuoyTrackPoint.size() > 0) {
									FishTrackerApplication.database.saveWayPoints(wOrderBuoyTrackPoint);
									wOrderBuoyTrackPoint.clear();
									WayTrack freemTrack = null;
									for(WayTrack tmTrack: tracks) {
										if (tmTrack.serverId == track.serverId) {
											freemTrack = tmTrack;
											break;
										}
									}
									if (freemTrack != null) {
										// A track is queued for removal only after its points
										// are stored. onPostExecute removes it from the shared
										// list on the main thread and then refreshes the adapter.
										removedTracks.add(freemTrack);
									}
								}
								downloadedCount++;
							} catch (JSONException e) {
								e.printStackTrace();
								failedCount++;
							}
						} else {							
							failedCount++;
						}
					} else {
						if (errorCode == 0 && response != null && response.stringValue != null) {
							// This is the CSV form. Line index 1 holds serverId, ownerId, date,
							// start lat, start lng, end lat, end lng. Each line from index 2 holds
							// lat, lng and epoch millis. A parse exception here counts the track
							// as failed.
							try {
							String[] lines = response.stringValue.split("\n");
							// A body with fewer than two lines counts as failed.
							if (lines.length > 1) {
								String[] columns = lines[1].split(",");
								// serverId and ownerId come from the header line, while type, net
								// type, owner name and note are copied from the listed track.
								int ownerId		 = Integer.parseInt(columns[1]);
								int serverId	 = Integer.parseInt(columns[0]);
								String dateTm 	 = columns[2];
								WayTrack wayTrack = new WayTrack();
								// Parses the header date with dateFormat.
								wayTrack.createdDate = GeoFormat.parseTimeMillis(dateTm, dateFormat);
								wayTrack.startLatitude = Double.parseDouble(columns[3]);
								wayTrack.startLongitude = Double.parseDouble(columns[4]);
								wayTrack.endLatitude = Double.parseDouble(columns[5]);
								wayTrack.endLongitude = Double.parseDouble(columns[6]);
								wayTrack.trackType = track.trackType;
								wayTrack.netType = track.netType;
								wayTrack.ownerId = ownerId;
								wayTrack.ownerName = track.ownerName;
								wayTrack.serverId = serverId;
								wayTrack.note = DateUtils2.decodeSafely(track.note);
								// The track row is saved before its points so that wayId can be
								// set.
								wayTrack.trackId = FishTrackerApplication.database.saveTrack(wayTrack);
								ArrayList<WayTrackPoint> wOrderBuoyTrackPoint = new ArrayList<WayTrackPoint>();
								// A line with too few fields or a bad number throws and counts the
								// whole track as failed, after the track row has been saved.
								for(int rr=2; rr < lines.length; rr++) {
									columns = lines[rr].split(",");
									WayTrackPoint wP = new WayTrackPoint();
									wP.lat = Double.parseDouble(columns[0]);
									wP.lng = Double.parseDouble(columns[1]);
									wP.date = Long.parseLong(columns[2]);
									wP.wayId = wayTrack.trackId;
									if(debug){
										Log.e(TAG, "Id - " + wP.id);
									}
									if(debug){
										Log.e(TAG, "Points - " + wP.formatCoordinates(", "));
									}
									if(debug){
										Log.e(TAG, "Time - " + wP.formatDate());
									}									
									wOrderBuoyTrackPoint.add(wP);
								}
								// The list entry is matched by the serverId from the header line,
								// not the selected id.
								if (wOrderBuoyTrackPoint.size() > 0) {
									FishTrackerApplication.database.saveWayPoints(wOrderBuoyTrackPoint);
									wOrderBuoyTrackPoint.clear();
									WayTrack freemTrack = null;
									for(WayTrack tmTrack: tracks)
									{
										if (tmTrack.serverId == serverId)
										{	
											freemTrack = tmTrack;
											break;
										}
									}
									if (freemTrack != null)
									{
										removedTracks.add(freemTrack);
									}
								}
								// Counted only after the points are built, even when there are
								// none.
								downloadedCount++;
							} else {
								failedCount++;
							}
							} catch (Exception e) {
								e.printStackTrace();
								failedCount++;
							}
						} else {							
							failedCount++;
						}
					}
					// Cleared for every selected id that matched a track, whether it downloaded or
					// failed.
					FishTrackerApplication.putBooleanPref("modified_tracks", false);
				}
			}			
			return null;
		}
		
		@Override
		public void onProgressUpdate(String... params) {
			progressDialog2.setMessage(params[0]);
		}

		@Override
		public void onPostExecute(Void result) {
			// Unlike the other tasks, this one does not call hideProgress.
			progressDialog2.dismiss();
			// The selection is cleared before removing the tracks, so no stored track stays
			// ticked.
			selectedIds.clear();
			// removeAll works on the shared list that TrackAdapter holds, and the notify on the
			// next line updates the rows.
			tracks.removeAll(removedTracks);
			trackAdapter.notifyDataSetChanged();
			selectButton.setText(getResources().getString(R.string.downloadSelect));
			if(!isFinishing()){				
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(DownloadDataActivity.this);
				alertDialog.setTitle("Track Download Status");
				// Selected Tracks shows the number of ids chosen, so it can exceed downloaded plus
				// failed when an id had no matching track.
				alertDialog.setMessage("Selected Tracks - " + totalCount+"\n"+
									   "Downloaded - " + downloadedCount+"\n"+
									   "Failed - " + failedCount);
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton("Ok", new TrackDownloadStatusListener(this));
				alertDialog.create().show();				
			}
		}
	}

	/**
	 * Downloads every navigation point of the user in one request, without using selectedIds, and
	 * saves each point as it is parsed.
	 */
	public class NavigationDownloadTask extends AsyncTask<Void, String, Void> {		
		public int	totalCount = 0, failedCount = 0, errorCode;

		@Override
		public Void doInBackground(Void... params) {
			JsonHelper response = null;
			try {
				// A CodedException leaves response null and errorCode set, which counts as one
				// failure below.
				response = ServerApi.instance.downloadNavigation();
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			if (errorCode == 0 && response != null) {
				if (response.stringValue != null) {
					// A non-JSON body is ignored, with no count and no preference change.
					boolean isJson = isJson(response.stringValue);
					if (isJson) {
						try {
							JSONArray jsonArray = new JSONArray(response.stringValue);
							ArrayList<NavigateToPoint>_navigateToPoints = new ArrayList<NavigateToPoint>();
							// Each point is saved before the next is parsed, so a JSONException
							// part way keeps the earlier points, and totalCount shows how many
							// were saved.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								NavigateToPoint _nPoint = NavigateToPoint.fromJson(jsonObject);
								_navigateToPoints.add(_nPoint);
								totalCount++;
								FishTrackerApplication.database.saveNavigatePoint(_nPoint);
							}
							// Cleared only when the whole array was read.
							FishTrackerApplication.putBooleanPref("modified_navigation", false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					failedCount++;
				}
			} else {
				failedCount++;
			}
			return null;
		}
		
		@Override
		public void onProgressUpdate(String... params) {
			progressDialog2.setMessage(params[0]);
		}

		@Override
		public void onPostExecute(Void result) {
			hideProgress();
			progressDialog2.dismiss();
			selectButton.setText(getResources().getString(R.string.downloadSelect));
			if(!isFinishing()){				
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(DownloadDataActivity.this);
				alertDialog.setTitle("Download Status");
				alertDialog.setMessage("Total - "+totalCount+", "+
								   "Failed - "+failedCount);
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton("Ok", new NavigationDownloadStatusListener(this));
				alertDialog.create().show();
			}
		}
	}

	/**
	 * Downloads all markers in one request, saves them in one batch, then rebuilds the derived
	 * tracks and markers.
	 */
	public class MarkerDownloadTask extends AsyncTask<Void, String, Void> {		
		public int	totalCount = 0, failedCount = 0, errorCode;

		@Override
		public Void doInBackground(Void... params) {
			JsonHelper response = null;
			try {
				// Same failure handling as NavigationDownloadTask: an error code or null response
				// counts one failure.
				response = ServerApi.instance.downloadMarkers();
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			if (errorCode == 0 && response != null) {
				if (response.stringValue != null) {
					boolean isJson = isJson(response.stringValue);
					if (isJson) {
						try {
							JSONArray jsonArray = new JSONArray(response.stringValue);
							ArrayList<BuoyTrackPoint> _buoyTrackPoints = new ArrayList<BuoyTrackPoint>();
							// Points are only collected here, so a JSONException part way saves
							// none of them, although totalCount has already counted those parsed.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								BuoyTrackPoint _bPoint = BuoyTrackPoint.fromJson(jsonObject);
								_buoyTrackPoints.add(_bPoint);
								totalCount++;								
							}
							// The batch save is skipped for an empty array.
							if ( _buoyTrackPoints.size() > 0){
								FishTrackerApplication.database.saveBuoyPoints(_buoyTrackPoints);	
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Set after any JSON body, even if parsing threw.
						FishTrackerApplication.putBooleanPref("modified_markers", false);
					}
				} else {
					failedCount++;
				}
			} else {
				failedCount++;
			}
			// Always runs, even after a failed request, using the markers already stored.
			rebuildNearbyTracks(DownloadDataActivity.this);
			return null;
		}
		
		@Override
		public void onProgressUpdate(String... params) {
			progressDialog2.setMessage(params[0]);
		}

		@Override
		public void onPostExecute(Void result) {
			hideProgress();
			progressDialog2.dismiss();
			selectButton.setText(getResources().getString(R.string.downloadSelect));
			if(!isFinishing()){				
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(DownloadDataActivity.this);
				alertDialog.setTitle("Download Status");
				alertDialog.setMessage("Total - "+totalCount+", "+
								   "Failed - "+failedCount);
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton("Ok", new MarkerDownloadStatusListener(this));
				alertDialog.create().show();
			}
		}
	}

	/**
	 * Depth list loader: fetches the "depth" file list and hands it to showDepthFiles, or reports
	 * the error code.
	 */
	public class DepthListLoadTask extends AsyncTask<Void, Void, ArrayList<LabeledValue>> {
		
		public int	error = 0;
		
		@Override
		public ArrayList<LabeledValue> doInBackground(Void... param) {
			ArrayList<LabeledValue> files = null;
			try {
				// On error files stays null; onPostExecute then only calls handleHttpError.
				files = ServerApi.instance.getFileList("depth");
			} catch (CodedException e) {
				e.printStackTrace();
				error = e.code;
			}
			return files;
		}

		@Override
		public void onPostExecute(ArrayList<LabeledValue> files) {
			hideProgress();
			if (error == 0) {
				showDepthFiles(DownloadDataActivity.this, files);
			} else {
				handleHttpError(error);
			}			
		}
	}

	/**
	 * For each selected depth id it stores the shared depth records, and for id 0 it first fetches
	 * the user's own depth for each entry of user.depthUrls.
	 */
	public class DepthDownloadTask extends AsyncTask<Void, String, Void> {
		public int failedCount = 0, totalCount = 0;
		
		@Override
		public Void doInBackground(Void... paramss) {
			// Request failures are only logged, and the loop goes on with the next id.
			for (int i=0; i < selectedIds.size(); i++) {
				// Id 0 triggers getMyDepth once per position in user.depthUrls before the shared
				// fetch below.
				if (selectedIds.get(i) == 0) {
					for (int j=0; j < user.depthUrls.size(); j++) {
						try {
							ArrayList<DepthRecord> depths = ServerApi.instance.getMyDepth(j);
							if (depths.size() > 0) {
								FishTrackerApplication.database.saveDepthPoints(depths);
								FishTrackerApplication.putBooleanPref("modified_depth", false);
							}
						} catch (CodedException e) {
							e.printStackTrace();
						}
					}
				}
				try {
					// Runs for every selected id, including 0; each non-empty result is saved and
					// clears the modified_depth preference.
					ArrayList<DepthRecord> depths = ServerApi.instance.getSharedDepth(selectedIds.get(i));
					if (depths.size() > 0) {
						FishTrackerApplication.database.saveDepthPoints(depths);
						FishTrackerApplication.putBooleanPref("modified_depth", false);
					}
				} catch (CodedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		public void onProgressUpdate(String... params) {
			progressDialog2.setMessage(params[0]);
		}

		@Override
		public void onPostExecute(Void result) {
			hideProgress();
			progressDialog2.dismiss();
			selectButton.setText(getResources().getString(R.string.downloadSelect));
			if(!isFinishing()){				
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(DownloadDataActivity.this);
				alertDialog.setTitle("Download Status");
				alertDialog.setMessage("Total - "+totalCount+", "+
								   "Failed - "+failedCount);
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton("Ok", new DepthDownloadStatusListener(this));
				alertDialog.create().show();				
			}
		}
	}
}
