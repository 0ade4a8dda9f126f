/*
 * Lists saved stone points from the local database, plots them on an osmdroid map, and lets the
 * user add, edit, filter, delete, share and navigate to them. Background tasks load points into
 * stonePoints. Their onPostExecute swaps the list on the UI thread and calls refreshStoneList,
 * which updates the point adapter, the total and the folder groups. Map scroll and zoom events set
 * mapScrolling and post a delayed message to mapIdleHandler, which later calls refreshMapView;
 * that may start a BuoyFetchTask for stones near the new centre. editingPoint links the edit
 * buttons to the add button. ShareStonesTask needs pendingShareId from onActivityResult and, for a
 * folder share, shareTargetOwner set beforehand.
 */
package com.rennobex;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.rennobex.hd.R;
import com.rennobex.model.BuoyTrackPoint;
import com.rennobex.model.StonePoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import unnamed.BaseActivity;
import unnamed.BuoyMarkerOverlay;
import unnamed.BuoyTrackListener;
import unnamed.CodedException;
import unnamed.CoordinateParts;
import unnamed.CreateFolderListener;
import unnamed.DeleteFolderCancelListener;
import unnamed.DeleteFolderListener;
import unnamed.DeleteStoneCancelListener;
import unnamed.DeleteStoneConfirmListener;
import unnamed.EmptyDialogClickListener;
import unnamed.FishDatabase;
import unnamed.GeoFormat;
import unnamed.GpsTvPointsClickListener;
import unnamed.GpsTvPointsDialogListener;
import unnamed.RemarksEncoder;
import unnamed.ServerApi;
import unnamed.StoneOverlay;
import unnamed.StonePointListener;
import unnamed.Translations;
import unnamed.UiUtils;

/**
 * GpsTVPointsListActivity class is an Activity which lists the saved stone points
 * and plots them in the map.
 */
public class GpsTVPointsListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher, StonePointListener{

	/**
	 * Variables for Map head Menu items
	 */
	public View addStoneView;
	
	/**
	 * Holds "Zoom: current(max)" text, written by refreshMapView and by the zoom listener in
	 * onCreate.
	 */
	public TextView zoomText;
	/**
	 * Shows the map centre as latitude and longitude on two lines, built by
	 * UiUtils.appendCoordinatePair in refreshMapView.
	 */
	public TextView currentLocationText;
	/**
	 * Tab labels: folderTab switches viewFlipper to child 1, the folder list. The other three show
	 * child 0 and set listMode before reloading.
	 */
	public TextView folderTab;
	public TextView positionTab;
	public TextView myStonesTab;
	public TextView sharedStonesTab;
	/**
	 * Child 0 holds the point list and child 1 the expandable folder list.
	 */
	public ViewFlipper viewFlipper;
	
	/**
	 * Each button is routed through the activity's onClick by identity comparison, except
	 * shareButton, which has its own listener.
	 */
	public Button addFolderButton;
	public Button addNewStoneButton;
	public Button cancelButton;
	public Button shareButton;
	public Button addButton;
	public Button sortButton;
	public Button searchButton;

	/**
	 * Shows the size of stonePoints, set only through updateTotalCount.
	 */
	public TextView totalText;	

	/**
	 *Variables Holding coordinate values
	 */
	public EditText latDegEdit;
	/**
	 * The six coordinate fields of the add/edit form. afterTextChanged moves focus forward as each
	 * one fills.
	 */
	public EditText latMinEdit;
	public EditText latSecEdit;
	public EditText lngDegEdit;
	public EditText lngMinEdit;
	public EditText lngSecEdit;
	public EditText notesEdit;
	
	/**
	 * Selected index of the filter direction spinners (0 = N or E, 1 = S or W), read by
	 * onItemSelected to mirror the search range.
	 */
	public int latDirectionIndex;
	public int lngDirectionIndex;
	
	/**
	 * Selected index of the form direction spinners, with the same meaning. The add branch of
	 * onClick reads them to sign the saved coordinates.
	 */
	public int latDirectionIndex2;
	public int lngDirectionIndex2;

	public Spinner latDirectionSpinner, latDirectionSpinner2;
	public Spinner lngDirectionSpinner, lngDirectionSpinner2;
	/**
	 * Filter spinners for degrees (0–90 and 0–180) and minutes (0–59). Each spinner's position
	 * equals its value.
	 */
	public Spinner latDegSpinner, latMinSpinner;
	public Spinner lngDegSpinner, lngMinSpinner;
	public Spinner stoneTypeSpinner;
	/**
	 * Position 0 is always the "--SELECT FOLDER--" entry. Only positions above 0 assign a folder
	 * when a stone is saved.
	 */
	public Spinner trackFolderSpinner; 
	
	/**
	 * Variables for list modes
	 */
	public ListView pointList;
	/**
	 * StoneFilterTask compares listMode with the three mode values below to choose its owner
	 * filter. It starts at 0, equal to positionMode, so the first load lists every stone.
	 */
	public int listMode = 0;
	public int positionMode = 0;
	public int myStonesMode = 1;
	public int sharedStonesMode = 2;

	/**
	 * Either "ASC" or "DESC". It is placed directly after the ORDER BY column in the queries and
	 * passed to getStonePointsSorted.
	 */
	public String sortOrder = "DESC";
	
	/**
	 * When null, the add button creates a new stone. When set by editStone, it updates that stone
	 * instead. It is cleared after a successful save and on cancel.
	 */
	public StonePoint editingPoint;
	/**
	 * Id returned by FriendsActivity under the "extra" key. ShareStonesTask passes it to
	 * ServerApi.shareStones.
	 */
	public int pendingShareId;
	/**
	 * Folder name that limits a share. When null or blank, ShareStonesTask shares every own stone
	 * in the list. It is set by the folder share icon and cleared by the share button and after
	 * each share.
	 */
	public String shareTargetOwner;
	
	/**
	 * MapView declarations
	 */
	public MapView mapView;
	/**
	 * Map centre returned by UiUtils.clearOverlaysAndCreatePoint. It becomes the only overlay
	 * item, which DirectionOverlay draws at.
	 */
	public GeoPoint currentLocation;
	
	
	public BitmapFactory.Options bitmapOptions;
	
	/**
	 * True from a scroll or zoom event until mapIdleHandler fires. While it is true,
	 * refreshMapView only updates the zoom label and empties the overlays.
	 */
	public boolean mapScrolling = false;

	/**
	 * The Map Layout's overlay holder class variable
	 */
	public ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	
	/**
	 * Buoy Overlay Class variable
	 */
	public BuoyMarkerOverlay stoneOverlays;
	
	/**
	 * Overlay holding the stones loaded around the map center
	 */
	public StoneOverlay buoyLoader;
	/**
	 * Only one fetch runs at a time. refreshMapView creates a new task only when this is null or
	 * FINISHED.
	 */
	public BuoyFetchTask buoyTask; 
	
	
	/**
	 * Variables holding the old Map Location
	 */
	public double buoyLatitude;
	/**
	 * Centre of the last completed fetch, written in BuoyFetchTask.onPostExecute. refreshMapView
	 * measures the distance from here to decide whether to fetch again.
	 */
	public double buoyLongitude;
	public double storedLatitude = 0;
	public double storedLongitude = 0;
	
	/**
	 * Variables holding the Stone Points
	 */
	public ArrayList<StonePoint> stonePoints = new ArrayList<StonePoint>();
	/**
	 * Rebuilt by bindFolderAdapter from stonePoints, keyed by folder name. Stones with a null or
	 * blank folder are left out. FolderExpandableAdapter holds this same map object.
	 */
	public HashMap<String, ArrayList<StonePoint>> stonesByFolder = new HashMap<String, ArrayList<StonePoint>>();
	/**
	 * Reads the stonePoints field on every call, so each replacement or change of that list needs
	 * notifyDataSetChanged before the rows update.
	 */
	public StonePointAdapter pointAdapter;
	
	/**
	 * Expandable list holder for Folder
	 */
	public ExpandableListView folderList;
	/**
	 * A new instance is created on every bindFolderAdapter call.
	 */
	public FolderExpandableAdapter folderAdapter;
	
	/**
	 * Draws the direction arrow at the map center
	 */
	public DirectionOverlay directionOverlay;

	// Refreshes the map once scrolling or zooming has stopped
	public final Handler mapIdleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The flag is cleared first; otherwise refreshMapView would take its early return and
			// leave the overlays empty.
			mapScrolling = false;
			refreshMapView(GpsTVPointsListActivity.this);
		}

	}; 

	public GpsTVPointsListActivity() {
		new Handler();
		new ArrayList<>();
		new ArrayList<>();
	}

	/**
	 * Method to refresh the Map Pane holding the points 
	 * 
	 */
	public static void refreshMapView(GpsTVPointsListActivity activity) {
		// The centre is read before the scrolling check, so the zoom label at least updates during
		// a scroll.
		double centerLatitude = activity.mapView.getMapCenter().getLatitude();
		double centerLongitude = activity.mapView.getMapCenter().getLongitude();
		
		StringBuilder message = new StringBuilder();
		message.append("Zoom: ");
		message.append(activity.mapView.getZoomLevel());
		message.append("(");
		message.append(activity.mapView.getMaxZoomLevel());
		message.append(")");
		activity.zoomText.setText(message.toString());

		// During a scroll or zoom, every overlay is removed and the method stops here. The delayed
		// mapIdleHandler message later repeats the call with the flag cleared.
		if (activity.mapScrolling) {
			activity.mapView.getOverlays().clear();
			return;
		}
		// The returned point becomes currentLocation. The marker, stone and direction overlays are
		// then added back, in that order.
		activity.currentLocation = UiUtils.clearOverlaysAndCreatePoint(activity.mapView, centerLatitude, centerLongitude);
		/**
		 * StoneOverlay is the overlay for showing placing the saved points in the 
		 * Map
		 */
		BuoyMarkerOverlay markerOverlay = activity.stoneOverlays;
		// Saved markers are re-added only when the marker overlay is not in its selected state and
		// has at least one marker.
		if (!markerOverlay.selected && markerOverlay.markers.size() > 0) {
			markerOverlay.mapView.getOverlays().addAll(markerOverlay.markers);
		}
		activity.buoyLoader.refreshOverlays();
			
		// overlayItems is rebuilt to exactly one item at the centre, because DirectionOverlay.draw
		// only reads item 0.
		activity.overlayItems.clear();
		OverlayItem current = new OverlayItem("", "", "", activity.currentLocation);
		activity.overlayItems.add(current);
		// osmdroid draws overlays in list order, so the direction arrow, added last, is drawn over
		// the markers and stones.
		activity.mapView.getOverlays().add(activity.directionOverlay);
		
		// A new fetch of nearby stones starts only when the map centre is more than 100 (in the
		// units GeoFormat.haversineDistance returns) away from the centre of the last completed
		// fetch, or when buoyLatitude is -1.
		if (GeoFormat.haversineDistance(centerLatitude, centerLongitude, activity.buoyLatitude, activity.buoyLongitude) > 100
				|| activity.buoyLatitude == -1) {
			
			// If a fetch is still running, no second one starts. When the running one finishes,
			// its onPostExecute calls this method again, which re-checks the distance from the new
			// centre.
			if (activity.buoyTask == null ||
					activity.buoyTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
				activity.buoyTask = activity.new BuoyFetchTask();
				// The centre is passed as a two-element array that BuoyFetchTask.doInBackground
				// reads as latitude, then longitude.
				activity.buoyTask.execute(new Double[] {centerLatitude, centerLongitude});
				Toast.makeText(activity, "Refreshing", Toast.LENGTH_LONG).show();
			}
		}
		GeoFormat.haversineDistance(centerLatitude, centerLongitude, activity.storedLatitude, activity.storedLongitude);
		
		StringBuffer labelString = new StringBuffer();

		// The boolean flags mark the first value as latitude and the second as longitude, and "\n"
		// separates them, as in the two-line label.
		UiUtils.appendCoordinatePair(centerLatitude, true, labelString, "\n", centerLongitude, false);
		
		activity.currentLocationText.setText(labelString);
		// Forces a redraw so the rebuilt overlays appear.
		activity.mapView.invalidate();
	}

	/**
	 * Zooms the map in on the given stone.
	 */
	public static void zoomToStone(GpsTVPointsListActivity activity, StonePoint stone) {
		// Zoom 14 then animateTo is the same centring used by the folder child click and after a
		// save.
		activity.mapView.getController().setZoom(14.0);
		activity.mapView.getController().animateTo(stone.toGeoPoint());
	}

	/**
	 * Refreshes the list, the total count and the folder list after the points changed.
	 */
	public static void refreshStoneList(GpsTVPointsListActivity activity){
		// Must run on the UI thread; every caller is an onPostExecute. The map moves to the first
		// point in the current list order, and nothing moves when the list is empty.
		activity.pointAdapter.notifyDataSetChanged();
		activity.updateTotalCount();
		if(activity.stonePoints.size() > 0){
			StonePoint stone = activity.stonePoints.get(0);
			activity.mapView.getController().animateTo(stone.toGeoPoint());
		}
		// Regroups the folder view so it reflects the list just loaded.
		activity.bindFolderAdapter();
	}

	/**
	 * The value returned by UiUtils.setDialogMessage is the positive button's label. The deletion
	 * itself is done by DeleteStoneConfirmListener when the user confirms.
	 */
	public static void confirmDeleteStone(GpsTVPointsListActivity activity, final StonePoint point) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setPositiveButton(UiUtils.setDialogMessage(R.string.label_delete_confirm, builder, true, R.string.label_yes),
				new DeleteStoneConfirmListener(activity, point));
		builder.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_no), new DeleteStoneCancelListener(activity));
		builder.create().show();
	}

	/**
	 * Starts navigation to the given position, asking for the GPS device configuration if needed.
	 */
	public static void navigateToStone(GpsTVPointsListActivity activity, double lat, double lng) {
		// Defaults are "1" for gps_option and an empty device address.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		String gpsOption = preferences.getString("gps_option", "1");
		String deviceAddr = preferences.getString("device_address", "");
		
		// Any other gps_option value is overwritten with "1" and committed, so the re-read below
		// always yields "1" and the Bluetooth branch is taken.
		if (!gpsOption.equals("1")) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("gps_option", "1");
			editor.putString("device_address", deviceAddr);
			editor.commit();
		}
		gpsOption = preferences.getString("gps_option", "1");
		if (gpsOption.equals("1")) {
			// With Bluetooth on and a stored address, navigation opens RecordFragmentActivity.
			// With no address, a toast is shown and the Bluetooth GPS setup opens. With Bluetooth
			// off, the setup opens directly.
			boolean bluetoothEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled(); 
			if(bluetoothEnabled){
				if(!deviceAddr.equals("")){
					Intent recFragment = new Intent(activity, RecordFragmentActivity.class);
					// RecordFragmentActivity receives the device address and the target as nav_lat
					// and nav_lng extras.
					recFragment.putExtra("device_address", deviceAddr);
					recFragment.putExtra("nav_lat", lat);
					recFragment.putExtra("nav_lng", lng);
					SharedPreferences.Editor edt = preferences.edit();
					edt.putString("device_address", deviceAddr);
					edt.commit();
					activity.startActivity(recFragment);
				}else{
					Toast.makeText(activity, "Configure GPS Device for location data", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(activity, BluetoothGPSConfig.class);
					activity.startActivity(intent);
				}
			}else{
				Intent intent = new Intent(activity, BluetoothGPSConfig.class);
				activity.startActivity(intent);
			}
		}
	}	
	
	/**
	 * Shows the given stone in the add/edit form.
	 */
	public static void editStone(GpsTVPointsListActivity activity, final StonePoint stone) {
		// Setting editingPoint before the form is shown makes the next add click update this stone
		// instead of inserting a new one.
		activity.editingPoint = stone;
		activity.addStoneView.setVisibility(View.VISIBLE);
		if (activity.editingPoint != null) {
			// toDms splits the decimal value into degree, minute and second strings for the three
			// fields. Each setText also fires afterTextChanged, so focus can jump between fields
			// while the form fills.
			CoordinateParts coord = CoordinateParts.toDms(activity.editingPoint.latitude, true);
			activity.latDegEdit.setText(coord.degrees);
			activity.latMinEdit.setText(coord.minutes);
			activity.latSecEdit.setText(coord.seconds);
            
			// The direction comes from the sign: a value above 0 selects index 0 (N or E). Zero or
			// a negative value selects index 1, so a latitude of exactly 0.0 shows as S.
			if (activity.editingPoint.latitude > 0) {
				activity.latDirectionSpinner2.setSelection(0);
			} else {
				activity.latDirectionSpinner2.setSelection(1);
			}
			
			if (activity.editingPoint.longitude > 0) {
				activity.lngDirectionSpinner2.setSelection(0);
			} else {
				activity.lngDirectionSpinner2.setSelection(1);
			}
			
			coord = CoordinateParts.toDms(activity.editingPoint.longitude, false);
			activity.lngDegEdit.setText(coord.degrees);
			activity.lngMinEdit.setText(coord.minutes);
			activity.lngSecEdit.setText(coord.seconds);
			activity.notesEdit.setText(activity.editingPoint.notes);
			// getIconOrder turns the stored type code back into a spinner position, the reverse of
			// the typeCodes lookup when the stone is saved.
			activity.stoneTypeSpinner.setSelection(StonePoint.getIconOrder(activity.editingPoint.stoneType));

			// Resets to the placeholder, then scans the entries for an exact label match with the
			// stone's folder. If nothing matches, the placeholder stays selected.
			activity.trackFolderSpinner.setSelection(0);
			if(activity.editingPoint.folder != null && activity.editingPoint.folder.trim().length() > 0){
				for (int index=0; index < activity.trackFolderSpinner.getCount(); index++) {
					if (activity.trackFolderSpinner.getItemAtPosition(index).toString().equals(activity.editingPoint.folder)) {
						activity.trackFolderSpinner.setSelection(index);
						break;
					} 
				}
			}
		}	
	}

	/**
	 * Rebuilds the folder groups from the current stonePoints.
	 */
	public static void refreshFolderList(GpsTVPointsListActivity activity) {
		activity.bindFolderAdapter();
	}

	/**
	 * Same dialog shape as confirmDeleteStone. DeleteFolderListener receives the folder name and
	 * acts on confirmation.
	 */
	public static void confirmDeleteFolder(GpsTVPointsListActivity activity, final String folderName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setPositiveButton(UiUtils.setDialogMessage(R.string.label_delete_confirm, builder, true, R.string.label_yes),
				new DeleteFolderListener(activity,folderName));
		builder.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_no), new DeleteFolderCancelListener(activity));
		builder.create().show();
	}

	/**
	 * Private Method which refreshes the List that contains the Points 
	 */
	public final void updateTotalCount() {
		// For example, a list of 12 stones shows "12".
		this.totalText.setText(UiUtils.newStringBuilder("").append(this.stonePoints.size()).toString());
	}

	/**
	 * Groups the listed points by folder and binds the folder list.
	 */
	public final void bindFolderAdapter() {
		// Stones without a folder appear only in the point list. Each stone with a folder is
		// appended to that folder's list, which is created on first use.
		this.stonesByFolder.clear();
		for(int i=0; i<this.stonePoints.size();i++){
			StonePoint point = this.stonePoints.get(i);
			if (point.folder == null || point.folder.trim().length() == 0) {
				continue;
			}
			ArrayList<StonePoint> ptList = this.stonesByFolder.get(point.folder);
			if (ptList == null) {
				ptList = new ArrayList<StonePoint>();
			}
			ptList.add(point);
			this.stonesByFolder.put(point.folder, ptList);
		}
		// Groups come from the database's folder names, not from the map keys. A folder with no
		// listed stones still shows as a group with 0 children. A stone whose folder is not in
		// this list appears in no group.
		final ArrayList<String> folderNames = FishTrackerApplication.database.getFolderNames(1);
		this.folderAdapter = new FolderExpandableAdapter(this, folderNames, this.stonesByFolder);
		this.folderList.setAdapter(this.folderAdapter);
		this.folderList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPostion) {
			}
		});
		this.folderList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});
		this.folderList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so an empty folder never expands.
				if(GpsTVPointsListActivity.this.folderAdapter.getChildrenCount(groupPosition) == 0){
					return true; // consume event if no children
				}
				return false;
			}
		});
		this.folderList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Looks up the child through the same folderNames list the adapter uses. Returning
				// false leaves the default child-click handling in place.
				StonePoint point = GpsTVPointsListActivity.this.stonesByFolder.get(folderNames.get(groupPosition)).get(childPosition);
				GpsTVPointsListActivity.this.mapView.getController().setZoom(14.0);
				GpsTVPointsListActivity.this.mapView.getController().animateTo(point.toGeoPoint());
				return false;
			}
		});
	}

	/***
	 * Method to be called when editor text is changed
	 */
	@Override
	public void afterTextChanged(Editable edit) {
	    // Moves focus once a field reaches its length: 2 digits for latitude degrees and minutes
	    // and for longitude minutes, 3 for latitude seconds and longitude degrees. Typing "45"
	    // into latitude degrees jumps to latitude minutes. The longitude seconds field has no
	    // rule. The Editable is matched to its field by identity.
	    if (edit == this.latDegEdit.getEditableText() &&
				edit.toString().length() == 2) {
			this.latMinEdit.requestFocus();
		} else if (edit == this.latMinEdit.getEditableText() &&
					edit.toString().length() == 2) {
			this.latSecEdit.requestFocus();
		} else if (edit == this.latSecEdit.getEditableText() &&
					edit.toString().length() == 3) {
			this.lngDegEdit.requestFocus();
		} else if (edit == this.lngDegEdit.getEditableText() &&
					edit.toString().length() == 3) {
			this.lngMinEdit.requestFocus();
		} else if (edit == this.lngMinEdit.getEditableText() &&
					edit.toString().length() == 2) {
			this.lngSecEdit.requestFocus();
		}
	}

	/**
	 * Method to be called when this Activity's result is set
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 3 is FriendsActivity, started by the share button and by folder share icons. A
		// share runs only on RESULT_OK with an id above 0. Any other request code except 5,
		// including a cancelled request 3, clears shareTargetOwner.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3 && resultCode == RESULT_OK) {
			this.pendingShareId = data.getIntExtra("extra", 0);
			if (this.pendingShareId > 0) {
				showProgress();
				// The progress shown here is hidden in ShareStonesTask.onPostExecute. The task
				// copies stonePoints when it is constructed here.
				new ShareStonesTask().execute(new Void[0]);
			}
		}else if (requestCode != 5) {
			this.shareTargetOwner = null;
		}
	}

	/**
	 * Method to be called when User clicks on Any View elements in the Screen
	 */
	@Override
	public void onClick(View view) {
		// All six coordinate fields must be non-empty. Otherwise the click does nothing and shows
		// no message.
		if (view == this.addButton) {
			if (!TextUtils.isEmpty(this.latDegEdit.getText()) &&
			    !TextUtils.isEmpty(this.latMinEdit.getText()) &&
			    !TextUtils.isEmpty(this.latSecEdit.getText()) &&
			    !TextUtils.isEmpty(this.lngDegEdit.getText()) &&
			    !TextUtils.isEmpty(this.lngMinEdit.getText()) &&
			    !TextUtils.isEmpty(this.lngSecEdit.getText())) {
				double deg = UiUtils.readDouble(latDegEdit);
				double min = UiUtils.readDouble(latMinEdit);
				// The result, built from the seconds field together with the degree and minute
				// values, is used as the unsigned decimal latitude.
				double sec = UiUtils.readScaledValue(latSecEdit, 1000, 60, deg, min);
				boolean isAddedToDB = false;
				// A new stone belongs to the current consumer. An existing one, set by editStone,
				// takes the update path below.
				if (this.editingPoint == null) {
					this.editingPoint = new StonePoint();
					this.editingPoint.ownerId = FishTrackerApplication.getConsumerId();
				} else {
					isAddedToDB = true;
				}
				// Index 0 (N) keeps the value positive, and index 1 (S) negates it.
				if (latDirectionIndex2 == 0){
					this.editingPoint.latitude = sec;
				}else{
					this.editingPoint.latitude = -sec;
				}
				deg = UiUtils.readDouble(lngDegEdit);
				min = UiUtils.readDouble(lngMinEdit);
				// The longitude magnitude stays in sec until the range check passes. Only then is
				// it signed by lngDirectionIndex2 and stored.
				sec = UiUtils.readScaledValue(lngSecEdit, 1000, 60, deg, min);
				
				// Latitude must be within ±90 and longitude within ±180. On failure only the toast
				// is shown: nothing is saved, the form keeps its values and editingPoint is reset
				// only when it was created here for a new stone.
				if (this.editingPoint.latitude > 90 || this.editingPoint.latitude < -90
						|| sec > 180 || sec < -180 ) {
					Toast.makeText(this, "Invalid Number.", Toast.LENGTH_SHORT).show();
					if (!isAddedToDB) {
						this.editingPoint = null;
					}
				} else {
					if (lngDirectionIndex2 == 0){
						this.editingPoint.longitude = sec;
					}else{
						this.editingPoint.longitude = -sec;
					}
					// With the placeholder selected, the folder is left unchanged, so an edited
					// stone keeps its previous folder.
					if(this.trackFolderSpinner.getSelectedItemPosition() > 0){
						this.editingPoint.folder = this.trackFolderSpinner.getSelectedItem().toString();
					}
					this.editingPoint.notes = this.notesEdit.getText().toString();
					// The spinner position indexes typeCodes, and that string is parsed into the
					// stored type code.
					this.editingPoint.stoneType = Integer.parseInt(StonePoint.typeCodes[this.stoneTypeSpinner.getSelectedItemPosition()]);
					
					// An edited stone is the object taken from the list or a folder group, so its
					// fields change in place; here only its database row is written.
					if (isAddedToDB) {
						FishTrackerApplication.database.updateStonePoint(this.editingPoint);
						Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();
					} else {
						// Dont add record if this exists
						if (!FishTrackerApplication.database.hasStoneAt(this.editingPoint.latitude, this.editingPoint.longitude)) { 
							// The row id returned by the insert is kept, because DeleteAllTask
							// deletes by _id. The new stone is appended at the end, whatever the
							// sort order or list mode.
							this.editingPoint.rowId = FishTrackerApplication.database.insertStonePoint(this.editingPoint);
							Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();
							this.stonePoints.add(this.editingPoint);
							this.pointAdapter.notifyDataSetChanged();
							updateTotalCount();
						} else {
							Toast.makeText(this, "Already Exists", Toast.LENGTH_SHORT).show();
						}
					}
					// Only seconds and notes are cleared. Degrees, minutes, directions, folder and
					// type stay, so a nearby stone needs only new seconds.
					this.lngSecEdit.setText("");
					this.latSecEdit.setText("");
					this.notesEdit.setText("");
					
					this.mapView.getController().setZoom(14.0);
					this.mapView.getController().animateTo(this.editingPoint.toGeoPoint());
					// Cleared so the next add click creates a new stone.
					this.editingPoint = null;
				}
			}
		} else if (view == this.sortButton) {
			// Each click flips the order and reloads through StoneFilterTask, using the current
			// listMode.
			if ("DESC".equals(this.sortOrder)) {
				this.sortOrder = "ASC";
			} else {
				this.sortOrder = "DESC";
			}
			new StoneFilterTask().execute(new String[]{"lat", this.sortOrder});
		} else if(view == this.searchButton){
			// Sets all four filter spinners back to their first entry, where onItemSelected runs
			// no query, and reloads the full list in DESC order.
			this.latDegSpinner.setSelection(0);
			this.latMinSpinner.setSelection(0);
			this.lngDegSpinner.setSelection(0);
			this.lngMinSpinner.setSelection(0);
			this.sortOrder = "DESC";
			new StoneFilterTask().execute(new String[]{"lat", this.sortOrder});
			
		} else if(view == null){
			// Checked before the last branch, which calls view.getId(). Without consumer
			// credentials this opens registration.
			if (!FishTrackerApplication.hasConsumerCredentials()) {
				Intent regIntent = new Intent(getApplicationContext(), RegisterActivity.class);
				startActivity(regIntent);
			}
		}else if(this.addFolderButton == view){
			// CreateFolderListener receives the EditText and reads the name from it when OK is
			// pressed.
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
			builder.setTitle("Folder Name");
			final EditText folderEdit = new EditText(this);
			folderEdit.setHint("Enter folder name");
			builder.setView(folderEdit);
			builder.setPositiveButton("OK", new CreateFolderListener(this, folderEdit));
			builder.setNegativeButton("Cancel", new GpsTvPointsDialogListener(this));
			builder.show();
		} else if (this.addNewStoneButton == view){
			// Only shows the form. editingPoint is not reset here; the cancel button does that.
			this.addStoneView.setVisibility(View.VISIBLE);
		}else if (this.cancelButton == view){
			// Clears editingPoint and every field, resets the folder spinner and hides the form.
			this.editingPoint = null;
			this.lngSecEdit.setText("");
			this.latSecEdit.setText("");
			this.latDegEdit.setText("");
			this.lngDegEdit.setText("");
			this.latMinEdit.setText("");
			this.lngMinEdit.setText("");
			this.notesEdit.setText("");
			this.trackFolderSpinner.setSelection(0);
			this.addStoneView.setVisibility(View.GONE);
		}else if (this.positionTab  == view){
			// listMode is set before the task starts, because doInBackground reads it. The folder
			// spinner adapter is rebuilt, with the placeholder at index 0, to include folders
			// created since.
			findViewById(R.id.bottom_buttons1).setVisibility(View.GONE);
			findViewById(R.id.bottom_buttons).setVisibility(View.VISIBLE);
			this.listMode = this.positionMode;
			this.viewFlipper.setDisplayedChild(0);
			ArrayList<String> folders = FishTrackerApplication.database.getFolderNames(1);
			folders.add(0,"--SELECT FOLDER--");
			ArrayAdapter<String> folderNameAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_row, folders);
			showProgress();
			new StoneFilterTask().execute(new String[]{"lat", this.sortOrder});
			this.trackFolderSpinner.setAdapter(folderNameAdapter);
		} else if (this.folderTab   == view){
			// listMode is not changed, so the groups are built from whatever the last list tab
			// loaded.
			this.viewFlipper.setDisplayedChild(1);
			bindFolderAdapter();
		}else if (this.myStonesTab   == view){
			// My Stones keeps stones whose owner is 0 or the current consumer.
			findViewById(R.id.bottom_buttons1).setVisibility(View.GONE);
			findViewById(R.id.bottom_buttons).setVisibility(View.VISIBLE);
			this.listMode = this.myStonesMode;
			this.viewFlipper.setDisplayedChild(0);
			ArrayList<String> folders = FishTrackerApplication.database.getFolderNames(1);
			folders.add(0,"--SELECT FOLDER--");
			ArrayAdapter<String> folderNameAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_row, folders);
			this.trackFolderSpinner.setAdapter(folderNameAdapter);
			showProgress();
			new StoneFilterTask().execute(new String[]{"lat", this.sortOrder});
						
		}else if (this.sharedStonesTab  == view){
			// The shared tab shows the other bottom button row and keeps stones owned by other
			// consumers.
			findViewById(R.id.bottom_buttons1).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_buttons).setVisibility(View.GONE);
			this.listMode = this.sharedStonesMode;
			this.viewFlipper.setDisplayedChild(0);
			ArrayList<String> folders = FishTrackerApplication.database.getFolderNames(1);
			folders.add(0,"--SELECT FOLDER--");
			ArrayAdapter<String> folderNameAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_row, folders);
			this.trackFolderSpinner.setAdapter(folderNameAdapter);
			showProgress();
			new StoneFilterTask().execute(new String[]{"lat", this.sortOrder});
		}else if(view.getId() == R.id.deleteAll){
			
			// The confirming action is handled by GpsTvPointsClickListener, and the negative
			// button by GpsTvPointsDialogListener.
			AlertDialog.Builder deletedialogBuilder = new AlertDialog.Builder(this);
			deletedialogBuilder.setPositiveButton(UiUtils.setDialogMessage(R.string.label_delete_confirm, deletedialogBuilder, true, R.string.label_yes),
					new GpsTvPointsClickListener(this));
			deletedialogBuilder.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_no), new GpsTvPointsDialogListener(this));
			
			AlertDialog alert = deletedialogBuilder.create();
			alert.show();
			
		}
	}

	/**
	 * Method to be called when the Activity is Created
	 * 
	 * @param savedInstanceState the previous saved instance state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views, overlays and adapters are all bound before the first StoneFilterTask at the end,
		// because its onPostExecute touches totalText, pointAdapter, the map and folderList.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_list);
		/**
		 * Code for Map Initializing and controller starts below
		 */
		this.mapView = (MapView) findViewById(R.id.map);
		// Zoom is limited to 3–18, matching the tile source's maximum level of 18. Tiles are 256
		// pixels with a ".jpg" suffix.
		this.mapView.setMinZoomLevel(3.0);
		this.mapView.setMaxZoomLevel(18.0);
		final XYTileSource tileSource = new XYTileSource("Rennobex", 0, 18, 256, ".jpg", new String[] { ""}, "abstract data");
		this.mapView.setTileSource(tileSource);
		this.mapView.setBuiltInZoomControls(true);
		this.mapView.setMultiTouchControls(true);
		this.mapView.setUseDataConnection(true);
		this.mapView.getController().setZoom(7);
		this.mapView.postInvalidate();
		
		// Both overlays are created before the map listener, because refreshMapView uses them.
		this.stoneOverlays = new BuoyMarkerOverlay(this.mapView, this);
		
		this.buoyLoader = new StoneOverlay(this.mapView,this, this);
		
		this.zoomText = (TextView) findViewById(R.id.zoomView);
		this.currentLocationText = (TextView) findViewById(R.id.currLocation);
		
		// The overlay receives overlayItems itself, so the single centre item set in
		// refreshMapView is what it draws.
		this.directionOverlay = new DirectionOverlay(this.overlayItems, null, getApplicationContext());
		this.mapView.getOverlays().add(this.directionOverlay);
		
		new ArrayList<>();
		
		// Both handlers debounce: each event removes the pending message 0 and posts a new one.
		// Scroll events every 100 ms therefore delay the refresh until 1.5 s after the last one;
		// zoom waits 1 s.
		this.mapView.setMapListener(new MapListener(){
			@Override
			public boolean onScroll(ScrollEvent e){
				mapScrolling = true;
				mapIdleHandler.removeMessages(0);
				mapIdleHandler.sendEmptyMessageDelayed(0, 1500);
				return true;
			}
			@Override
			public boolean onZoom(ZoomEvent e){
				// Overlays are removed at once and return only when the delayed refresh runs. The
				// label shows FishTrackerApplication.defaultZoom, not the map's current level.
				mapView.getOverlays().clear();
				mapScrolling = true;
				
				StringBuilder message = new StringBuilder();
				message.append("Zoom: ");
				message.append(FishTrackerApplication.defaultZoom);
				message.append("(");
				message.append(mapView.getMaxZoomLevel());
				message.append(")");
				zoomText.setText(message.toString());
				mapIdleHandler.removeMessages(0);
				mapIdleHandler.sendEmptyMessageDelayed(0, 1000);
				return false;
			}
		});
		
		// spinner1–4 and direction1–2 make up the search filter. direction3 and direction4 belong
		// to the add/edit form.
		this.latDegSpinner = (Spinner) findViewById(R.id.spinner1);
		this.latMinSpinner = (Spinner) findViewById(R.id.spinner2);
		this.lngDegSpinner = (Spinner) findViewById(R.id.spinner3);
		this.lngMinSpinner = (Spinner) findViewById(R.id.spinner4);
		this.latDirectionSpinner = (Spinner) findViewById(R.id.direction1);
		this.lngDirectionSpinner = (Spinner) findViewById(R.id.direction2);
		this.latDirectionSpinner2 = (Spinner) findViewById(R.id.direction3);
		this.lngDirectionSpinner2 = (Spinner) findViewById(R.id.direction4);
		// Adapters are filled here, after the spinners are found and before their listeners are
		// attached.
		bindLatLonAdapters();
		
		/**
		 * Bind Spinner event listeners
		 */
		latDegSpinner.setOnItemSelectedListener(this);
		// All four spinners share onItemSelected, which reads every one of them, so changing any
		// degree or minute reruns the range search.
		latMinSpinner.setOnItemSelectedListener(this);
		lngDegSpinner.setOnItemSelectedListener(this);
		lngMinSpinner.setOnItemSelectedListener(this);
		
		// The direction spinners only record their index. A change of N/S or E/W applies at the
		// next degree or minute selection.
		latDirectionSpinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						latDirectionIndex = position;
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		
		// Read by the add branch of onClick to sign the saved latitude.
		latDirectionSpinner2.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						latDirectionIndex2 = position;
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		
		lngDirectionSpinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						lngDirectionIndex = position;
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		
		
		// Read by the add branch of onClick to sign the saved longitude after the range check.
		lngDirectionSpinner2.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						lngDirectionIndex2 = position;
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		
		this.totalText = (TextView) findViewById(R.id.total);
		this.pointList = (ListView) findViewById(R.id.list);
		
		this.addButton = (Button) findViewById(R.id.add);
		this.addButton.setOnClickListener(this);
		this.addButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_add));
		
		this.addFolderButton = (Button) findViewById(R.id.addfolder);
		this.addFolderButton.setOnClickListener(this);
		
		this.shareButton = (Button) findViewById(R.id.share);
		this.shareButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_friends));
		// Without credentials this opens registration. Otherwise shareTargetOwner is cleared so
		// the whole list is shared, and FriendsActivity is started with request code 3.
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (!FishTrackerApplication.hasConsumerCredentials()) {
					Intent regIntent = new Intent(getApplicationContext(), RegisterActivity.class);
					startActivity(regIntent);
					
				} else {
					shareTargetOwner = null;
					Intent intent = new Intent(getApplicationContext(), FriendsActivity.class);
					startActivityForResult(intent, 3);
				}
			}
		});
		
		// BluetoothActivity receives PARENT_ACTIVITY set to STONE_ACTIVITY.
		findViewById(R.id.bluetooth).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GpsTVPointsListActivity.this, BluetoothActivity.class);
				intent.putExtra("PARENT_ACTIVITY", "STONE_ACTIVITY");
				startActivity(intent);
			}
		});
		
		this.sortButton = (Button) findViewById(R.id.sort);
		this.sortButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_sort));
		this.sortButton.setOnClickListener(this);
		
		getIntent().getStringExtra("extra");
		
		// The adapter reads the stonePoints field on each call, so replacing the list reference
		// works once it is notified.
		this.pointAdapter = new StonePointAdapter(this);
		this.pointList.setAdapter(pointAdapter);
		this.pointList.setScrollingCacheEnabled(false);
		this.pointList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes the current stonePoints, matching the adapter's order.
				StonePoint stone = stonePoints.get(position);
				zoomToStone(GpsTVPointsListActivity.this, stone);
			}
		});
		
		this.searchButton = (Button) findViewById(R.id.srchbutton);
		this.searchButton.setOnClickListener(this);
		this.searchButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_delete));
		
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		this.addNewStoneButton = (Button) findViewById(R.id.addnewstone);
		this.addNewStoneButton.setOnClickListener(this);
		this.addNewStoneButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_add));

		// Hidden and shown by the add, edit and cancel actions.
		this.addStoneView = findViewById(R.id.addStoneView);		
		
		this.cancelButton = (Button) findViewById(R.id.cancel);
		this.cancelButton.setOnClickListener(this);
		this.cancelButton.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_cancel));		
		
		this.folderTab = (TextView) findViewById(R.id.folderView);
		this.folderTab.setOnClickListener(this);

		this.positionTab = (TextView) findViewById(R.id.positionView);
		this.positionTab.setOnClickListener(this);

		this.myStonesTab = (TextView) findViewById(R.id.mypointsView);
		this.myStonesTab.setOnClickListener(this);
		this.myStonesTab.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_my_stones));

		this.sharedStonesTab = (TextView) findViewById(R.id.sharedpointsView);
		this.sharedStonesTab.setOnClickListener(this);
		this.sharedStonesTab.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_download));

		// This button has no field. onClick reaches it through its id in the last branch.
		Button deleteAll = (Button) findViewById(R.id.deleteAll);
		
		deleteAll.setOnClickListener(this);

		this.viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
		
		/**
		 * Binding Expandable List view
		 */
		this.folderList = (ExpandableListView) findViewById(R.id.expandableListView);
		
		// The activity watches all six fields; afterTextChanged tells them apart by their
		// Editable.
		this.latDegEdit = (EditText) findViewById(R.id.latDeg);
		this.latMinEdit = (EditText) findViewById(R.id.latMin);
		this.latSecEdit = (EditText) findViewById(R.id.latSec);
		this.latDegEdit.addTextChangedListener(this);
		this.latMinEdit.addTextChangedListener(this);
		this.latSecEdit.addTextChangedListener(this);

		this.lngDegEdit = (EditText) findViewById(R.id.lngDeg);
		this.lngMinEdit = (EditText) findViewById(R.id.lngMin);
		this.lngSecEdit = (EditText) findViewById(R.id.lngSec);
		this.lngDegEdit.addTextChangedListener(this);
		this.lngMinEdit.addTextChangedListener(this);
		this.lngSecEdit.addTextChangedListener(this);
		
		this.stoneTypeSpinner = (Spinner) findViewById(R.id.stonetype);
		// Spinner positions line up with StonePoint.typeCodes, which the save and edit code rely
		// on.
		StoneTypeAdapter adapter = new StoneTypeAdapter(this, R.layout.stone_type_row, StonePoint.typeCodes);
		this.stoneTypeSpinner.setAdapter(adapter);

		this.notesEdit = (EditText) findViewById(R.id.notes);
		
		TextView notesLbl = (TextView) findViewById(R.id.notesLbl);
		notesLbl.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_note));
				
		TextView stoneTypeLbl = (TextView) findViewById(R.id.stoneTypeLbl);
		stoneTypeLbl.setText(Translations.getInstance().translateToCurrentLanguage(R.string.label_select_one));

		this.trackFolderSpinner = (Spinner) findViewById(R.id.trackfolder);
		
		// The placeholder entry is inserted at index 0, which the folder checks elsewhere rely on.
		ArrayList<String> folders = FishTrackerApplication.database.getFolderNames(1);
		folders.add(0,"--SELECT FOLDER--");
		ArrayAdapter<String> folderNameAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_row, folders);
		this.trackFolderSpinner.setAdapter(folderNameAdapter);
		
		// listMode is still 0 (positionMode), so the first load lists every stone in ascending
		// order.
		this.sortOrder = "ASC";
		new StoneFilterTask().execute(new String[]{"lat", this.sortOrder});

	}

	/**
	 * Method to be called when User selects an Item from Spinner Dropdown Lists
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		// Reads all four filter spinners, whichever one fired. Each text is parsed with
		// GeoFormat.parseDoubleSafe.
		String minutesStr;
		
		minutesStr = latDegSpinner.getSelectedItem().toString();
		double latDeg = GeoFormat.parseDoubleSafe(minutesStr);
		
		minutesStr = latMinSpinner.getSelectedItem().toString();
		double latMin = GeoFormat.parseDoubleSafe(minutesStr);
		// The lower bound uses 0 seconds.
		double minLat = GeoFormat.dmsToDecimal(latDeg, latMin, 0);
		// The upper bound uses 60 × parseDoubleSafe("999") / 1000 seconds, which is 59.94 when
		// that parses to 999, so the range spans the selected minute.
		double maxLat = GeoFormat.dmsToDecimal(latDeg, latMin, 60.0 * (GeoFormat.parseDoubleSafe("999") / 1000.0));
		minutesStr = lngDegSpinner.getSelectedItem().toString();
		double lngDeg = GeoFormat.parseDoubleSafe(minutesStr);
		
		minutesStr = lngMinSpinner.getSelectedItem().toString();
		double lngMin = GeoFormat.parseDoubleSafe(minutesStr);
		double minLng = GeoFormat.dmsToDecimal(lngDeg, lngMin, 0);
		double maxLng = GeoFormat.dmsToDecimal(lngDeg, lngMin, 60.0 * (GeoFormat.parseDoubleSafe("999") / 1000.0));
		// S and W (index 1) mirror the range to negative values.
		if (latDirectionIndex == 1 && minLat > 0) {
			// The bounds are negated and swapped so the minimum stays below the maximum: a range
			// of 10.0 to 10.2 becomes -10.2 to -10.0. At 0 degrees 0 minutes, minLat is not above
			// 0 and nothing is mirrored.
			double south = -maxLat;
			maxLat = -minLat;
			minLat = south;
		}
		if (lngDirectionIndex == 1 && minLng > 0) {
			double west = -maxLng;
			maxLng = -minLng;
			minLng = west;
		}

		// With every spinner at its first entry both lower bounds are 0, and no query runs. A
		// search needs a latitude or a longitude other than 0.
		if(minLat != 0 || minLng != 0){
			// The order is forced to ASC, so the next sort click switches to DESC. StoneQueryTask
			// chooses its query from which bound is 0.
			this.sortOrder = "ASC";
			new StoneQueryTask(minLat, maxLat, minLng, maxLng).execute(new String[0]);
		}
		
	}

	/**
	 * Implementation of Methods of interface TextWatcher 
	 */
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	/**
	 * StonePointListener callbacks. This activity is passed to StoneOverlay as that listener, and
	 * these methods do nothing.
	 */
	@Override
	public void onStoneChanged(boolean isStart, StonePoint stone, TextView status) {
	}

	@Override
	public void onStoneTapped(StonePoint stone) {
	}

	@Override
	public void onStoneDeleted(StonePoint stone) {
	}

	/**
	 * Method to be called when User does not select an Item from Spinner Dropdown Lists
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Implementation of methods of interface TextWatcher
	 */
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	/**
	 * Fills the degree, minute and direction spinners.
	 */
	private void bindLatLonAdapters() {

			/**
			 * Spinner adapter for dropdown list for latdegree
			 */
			ArrayAdapter<String> latDegDropDownAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			// Latitude degrees 0 to 90 give 91 entries, so position equals degrees.
			latDegDropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			String temporary;
			
			for(int i=0; i<=90; i++){
				temporary = ""+i;
			    latDegDropDownAdapter.add(temporary);
			    latDegDropDownAdapter.notifyDataSetChanged();
			}
			
			latDegSpinner.setAdapter(latDegDropDownAdapter);
		
			/**
			 * Spinner adapter for dropdown list for latMin
			 */
			ArrayAdapter<String> latMinDropDownAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			latMinDropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			// Minutes 0 to 59 give 60 entries. Values up to 9 are added with the "0" prefix
			// argument, and position still equals minutes.
			for(int i=0; i<=59; i++){
				if(i<=9){
				    UiUtils.addLabeledItem("0", i, latMinDropDownAdapter);
				}else{
				    UiUtils.addLabeledItem("", i, latMinDropDownAdapter);
				}
			    latMinDropDownAdapter.notifyDataSetChanged();
			}
			latMinSpinner.setAdapter(latMinDropDownAdapter);
			
			/**
			 * Spinner adapter for dropdown list for lngdegree
			 */
			ArrayAdapter<String> lngDegDropDownAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			lngDegDropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			// Longitude degrees 0 to 180 give 181 entries.
			for(int i=0; i<=180; i++){
				temporary = ""+i;
			    lngDegDropDownAdapter.add(temporary);
			    lngDegDropDownAdapter.notifyDataSetChanged();
			}
			
			lngDegSpinner.setAdapter(lngDegDropDownAdapter);
		
			/**
			 * Spinner adapter for dropdown list for lngMin 
			 */
			ArrayAdapter<String> lngMinDropDownAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			lngMinDropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			for(int i=0; i<=59; i++){
				if(i<=9){
				    UiUtils.addLabeledItem("0", i, lngMinDropDownAdapter);
				}else{
				    UiUtils.addLabeledItem("", i, lngMinDropDownAdapter);
				}
			    lngMinDropDownAdapter.notifyDataSetChanged();
			}		
			lngMinSpinner.setAdapter(lngMinDropDownAdapter);		
		/**
		 * Spinner for latDirec
		 */
			
			ArrayAdapter<String> latDirectionDropDownAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			latDirectionDropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Index 0 is N and index 1 is S, which is what latDirectionIndex and
			// latDirectionIndex2 hold.
			latDirectionDropDownAdapter.add("N");
			latDirectionDropDownAdapter.add("S");
			latDirectionDropDownAdapter.notifyDataSetChanged();
			
			// The filter and form latitude spinners share one adapter. Only their selections
			// differ.
			latDirectionSpinner.setAdapter(latDirectionDropDownAdapter);
			latDirectionSpinner2.setAdapter(latDirectionDropDownAdapter);
			
			/**
			 * Spinner for lngDirec
			 */
			
			ArrayAdapter<String> lngDirectionDropDownAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			lngDirectionDropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Index 0 is E and index 1 is W, which is what lngDirectionIndex and
			// lngDirectionIndex2 hold.
			lngDirectionDropDownAdapter.add("E");
			lngDirectionDropDownAdapter.add("W");
			lngDirectionDropDownAdapter.notifyDataSetChanged();
			
			lngDirectionSpinner.setAdapter(lngDirectionDropDownAdapter);
			lngDirectionSpinner2.setAdapter(lngDirectionDropDownAdapter);			
	}

	/**
	 * Adapter for the folder list; each child row shows a stone's coordinates and notes
	 * with delete, navigation, edit and map buttons.
	 */
	public class FolderExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener{
		
		/**
		 * Group order follows folderNames. Children come from folderStones under each name.
		 */
		public Context context = null;
		public ArrayList<String> folderNames;
		/**
		 * The same map object as the activity's stonesByFolder, not a copy.
		 */
		public HashMap<String, ArrayList<StonePoint>> folderStones;
		public LayoutInflater inflater;
		
		public String deleteLabel;
		public String continueLabel;
		public String editLabel;
		public String mapLabel;

		/**
		 * Consumer id taken once at construction. Rows compare stone owners against it.
		 */
		public int ownerId;
		
		/**
		 * Constructor Class
		 * @param context
		 * @param folders
		 * @param points
		 */
		public FolderExpandableAdapter(Context context, ArrayList<String> folders, HashMap<String, ArrayList<StonePoint>> points) {
			this.context = context;
			this.folderNames = folders;
			this.folderStones = points;
			this.inflater = LayoutInflater.from(context);
			
			// translateToCurrentLanguage gives a string resource id here, which getString resolves
			// once for every row.
			this.deleteLabel = getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_delete));
			this.continueLabel = getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_continue));
			this.editLabel = getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_edit));
			this.mapLabel = getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_map));	
			this.ownerId = FishTrackerApplication.getConsumerId();
		}
		/**
		 * return StonePoint from stone list which contains groupPostion list child position
		 * @param groupPostion
		 * @param ChildPosition
		 */
		@Override
		public StonePoint getChild(int groupPostion, int ChildPosition){ 
			// Only reached for children counted by getChildrenCount, which returns 0 for a folder
			// that has no list in the map.
			return this.folderStones.get(this.folderNames.get(groupPostion)).get(ChildPosition);
		}
		
		/** 
		 * @param groupPosition
		 * @param childPosition
		 * @return the child position
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition){ 
			// Ids are positions, not row ids, and hasStableIds returns false.
			return childPosition;
		}
		/**
		 *returns child view for the Expandable list
		 *@param groupPosition
		 *@param childPosition
		 *@param isLastChild
		 *@param convertView
		 *@param parent
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, 
				ViewGroup parent) {			
			StonePoint point = getChild(groupPosition, childPosition);
			ChildViewHolder holder=null;
			// A new row gets a ChildViewHolder stored in its tag. A recycled row reuses its
			// holder, so every field is rebound below.
			if (null == convertView) { 
				convertView = this.inflater.inflate(R.layout.point_tv_row, null);
				holder = new ChildViewHolder();
				holder.pointText = (TextView)convertView.findViewById(R.id.point);
				holder.stoneIcon = (ImageView)convertView.findViewById(R.id.stone);
				holder.ownerIcon = (ImageView)convertView.findViewById(R.id.owner);
				holder.deleteButton = (Button) convertView.findViewById(R.id.deleteStone);
				holder.navigationButton = (Button) convertView.findViewById(R.id.navigation);
				holder.editButton = (Button) convertView.findViewById(R.id.edit);
				holder.mapButton = (Button) convertView.findViewById(R.id.map);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectIt);
				convertView.setTag(holder);
				convertView.setTag(holder);
			}else{
				holder = (ChildViewHolder)convertView.getTag();
			}
			// The row text is "lat / lng", with " (notes)" appended when notes are non-empty.
			StringBuffer pointsString = new StringBuffer();
			pointsString.append(GeoFormat.formatDegreesMinutes(point.latitude, true));
			pointsString.append(" / ");
			pointsString.append(GeoFormat.formatDegreesMinutes(point.longitude, false));

			String pNotes = point.notes;

			if(pNotes != null && pNotes.length() > 0){
				pointsString.append(" ("); 
				pointsString.append(pNotes);
				pointsString.append(")");
			}
			holder.pointText.setText(pointsString);
			holder.stoneIcon.setVisibility(View.VISIBLE);
			holder.stoneIcon.setImageResource(StonePoint.getTypeIcon(point.stoneType));
			// An own stone (owner 0 or this consumer) has no person icon and a visible checkbox.
			// Another owner's stone shows the person icon and hides the checkbox.
			if (point.ownerId == 0 || point.ownerId == this.ownerId) {
				holder.ownerIcon.setImageBitmap(null);
				holder.selectIcon.setVisibility(View.VISIBLE);		
			} else {
				holder.ownerIcon.setImageResource(R.mipmap.ic_person_black_24dp);
				holder.selectIcon.setVisibility(View.INVISIBLE);
			}
			// saved above 0 shows the green check, otherwise the red empty box. It is set even
			// when the box is hidden.
			if (point.saved > 0){
				holder.selectIcon.setImageResource(R.drawable.ic_check_box_green_24dp);
			}else {
				holder.selectIcon.setImageResource(R.drawable.ic_check_box_outline_blank_red_24dp);
			}
			// Each button is tagged with this row's stone on every bind, because rows are
			// recycled. onClick reads the stone back from the tag.
			holder.deleteButton.setTag(point);		
			holder.deleteButton.setOnClickListener(this);
			holder.deleteButton.setText(this.deleteLabel);
			
			holder.navigationButton.setTag(point);		
			holder.navigationButton.setOnClickListener(this);
			holder.navigationButton.setText(this.continueLabel);
			
			holder.editButton.setTag(point);
			holder.editButton.setOnClickListener(this);
			holder.editButton.setText(this.editLabel);
			
			holder.mapButton.setTag(point);
			holder.mapButton.setOnClickListener(this);
			holder.mapButton.setText(this.mapLabel);
			return convertView;
		}
		/**
		 * Method returns the number of stones in a particular Folder  
		 * @param groupPosition
		 * @return
		 */
		@Override
		public int getChildrenCount(int groupPosition){
			// Returns 0 when a folder from the database has no entry in the map.
			ArrayList<StonePoint> pointList = this.folderStones.get(this.folderNames.get(groupPosition));
			if (pointList == null) {
				return 0;
			}
			return pointList.size();
			
		}
		/**
		 * Method returns the name of the group at the groupPosition
		 * @param groupPosition
		 * @return
		 */
		@Override
		public Object getGroup(int groupPosition){
			return this.folderNames.get(groupPosition);
		}
		@Override
		public long getGroupId(int groupPosition){
			return groupPosition;
		}
		@Override
		public int getGroupCount(){
			return this.folderNames.size();
		}
		@Override
		public boolean hasStableIds(){
			// Ids are positions, so they are not stable across data changes.
			return false;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition){
			return true;
		}
		/**
		 * @param groupPosition
		 * @param isExpanded
		 * @param convertView
		 * @param parent
		 * @return View
		 */
		@Override
		public View getGroupView(int groupPosition,boolean isExpanded,View convertView,ViewGroup parent){
			// The header row carries share and delete icons tagged with the folder name, which
			// onClick reads.
			String folderName = this.folderNames.get(groupPosition);
			if (convertView == null) {
				LayoutInflater inf = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inf.inflate(R.layout.folder_waypoint_row, null);
			}
				
				TextView sanoName = (TextView) convertView.findViewById(R.id.listTitle);
				sanoName.setTextSize(20);
				ImageView image = (ImageView) convertView.findViewById(R.id.indicator);

				sanoName.setText(folderName);
				
				ImageView shareImge = (ImageView) convertView.findViewById(R.id.share);
				shareImge.setOnClickListener(this);
				shareImge.setTag(folderName);

				ImageView deleteImge = (ImageView) convertView.findViewById(R.id.delete);
				deleteImge.setOnClickListener(this);
				deleteImge.setTag(folderName);
				// Empty folders hide the indicator. Others show an up or down arrow depending on
				// isExpanded.
				if(getChildrenCount(groupPosition) == 0){
					image.setVisibility(View.INVISIBLE);					
				}else{
					image.setVisibility(View.VISIBLE);
					image.setImageResource(isExpanded?R.mipmap.up:R.mipmap.down);
				}
				convertView.setBackgroundColor(Color.LTGRAY);

			
			return convertView;
		}
		
		@Override
		public void onClick(View v) {
			// Dispatches by view id: the four stone buttons, then the folder share and delete
			// icons.
			if (v.getId() == R.id.deleteStone) {
				StonePoint point = (StonePoint)v.getTag();
				confirmDeleteStone(GpsTVPointsListActivity.this, point);
			} else if (v.getId() == R.id.navigation) {
				StonePoint point = (StonePoint)v.getTag();
				navigateToStone(GpsTVPointsListActivity.this, point.latitude, point.longitude);
			} else if (v.getId() == R.id.edit) {
				StonePoint point = (StonePoint)v.getTag();
				editStone(GpsTVPointsListActivity.this, point);
			} else if (v.getId() == R.id.map) {
				StonePoint point = (StonePoint)v.getTag();
				zoomToStone(GpsTVPointsListActivity.this, point);
			}else if( v.getId() == R.id.share){
				// Set before FriendsActivity starts, so the share that follows the result only
				// sends stones in this folder.
				GpsTVPointsListActivity.this.shareTargetOwner = (String) v.getTag();
				Intent intent = new Intent(getApplicationContext(), FriendsActivity.class);
				startActivityForResult(intent, 3);
			}else if (v.getId() == R.id.delete){
				confirmDeleteFolder(GpsTVPointsListActivity.this, (String)v.getTag());
			}
		}


		/**
		 * Caches the row's child views, stored in the row's tag.
		 */
		public class ChildViewHolder {
			public TextView pointText;
			public ImageView stoneIcon;
			public ImageView ownerIcon;
			public ImageView selectIcon;
			public Button deleteButton;
			public Button navigationButton;
			public Button editButton;
			public Button mapButton;
		}
	}

	/**
	 * Class Extending AsycnTask to Extract the Saved points from the Db and list them in the ListView and Map
	 * 
	 *
	 */
	public class StoneQueryTask extends AsyncTask{

		/**
		 * Search bounds from onItemSelected. A 0 minimum means that axis was not chosen.
		 */
		public double minLatitude, maxLatitude, minLongitude, maxLongitude;
		
		
		public StoneQueryTask(double minLat, double maxLat, double minLng, double maxLng) {
			this.minLatitude = minLat;
			this.maxLatitude = maxLat;
			this.minLongitude = minLng;
			this.maxLongitude = maxLng;
			
		}

		@Override
		public Object doInBackground(Object[] objs) {
			ArrayList<StonePoint> found = null;
			// A longitude minimum of 0 gives a latitude-only query, a latitude minimum of 0 gives
			// a longitude-only one, and otherwise both ranges apply. onItemSelected never starts
			// the task with both minimums at 0.
			if (this.minLongitude == 0) {
				SQLiteDatabase db = FishTrackerApplication.database.database;
				// The bounds are appended into the SQL text through UiUtils helpers, ordered by
				// lat and then sortOrder.
				StringBuilder query = UiUtils.concatWithDouble("SELECT * FROM StonePoint WHERE lat >= ", this.minLatitude, " AND ", "lat");
				UiUtils.appendDouble(query, " <= ", this.maxLatitude, " ORDER BY ");
				Cursor cursor = db.rawQuery(UiUtils.appendThreeStrings(query, "lat", " ", GpsTVPointsListActivity.this.sortOrder), null);
				ArrayList<StonePoint> sortedPoints = new ArrayList<StonePoint>();
				// Every row is mapped through StonePoint.fromCursor. The cursor is closed after
				// the last row.
				if (cursor != null) {
					while (cursor.moveToNext()) {
						sortedPoints.add(StonePoint.fromCursor(cursor));
					}
					cursor.close();
				}
				// The list is replaced only in onPostExecute on the UI thread, which then tells
				// the adapter through refreshStoneList.
				found = sortedPoints;
			} else if (this.minLatitude == 0) {
				// Longitude-only query, ordered by lng instead of lat.
				SQLiteDatabase db = FishTrackerApplication.database.database;
				StringBuilder query = UiUtils.concatWithDouble("SELECT * FROM StonePoint WHERE lng >= ", this.minLongitude, " AND ", "lng");
				UiUtils.appendDouble(query, " <= ", this.maxLongitude, " ORDER BY ");
				Cursor cursor = db.rawQuery(UiUtils.appendThreeStrings(query, "lng", " ", GpsTVPointsListActivity.this.sortOrder), null);
				ArrayList<StonePoint> sortedPoints = new ArrayList<StonePoint>();
				if (cursor != null) {
					while (cursor.moveToNext()) {
						sortedPoints.add(StonePoint.fromCursor(cursor));
					}
					cursor.close();
				}
				found = sortedPoints;
				
			} else {
				// Combined query: both ranges must hold, and the results are ordered by lat.
				SQLiteDatabase db = FishTrackerApplication.database.database;
				StringBuilder query = UiUtils.concatWithDouble("SELECT * FROM StonePoint WHERE (lat >= ", this.minLatitude, " AND ", "lat");
				UiUtils.appendDouble(query, " <= ", this.maxLatitude, ") AND (");
				query.append("lng");
				query.append(" >= ");
				query.append(this.minLongitude);
				UiUtils.appendThree(query, " AND ", "lng", " <= ");
				Cursor cursor = db.rawQuery(query.append(this.maxLongitude).append(")  ORDER BY ").append("lat").append(" ")
						.append(GpsTVPointsListActivity.this.sortOrder).toString(), null);
				ArrayList<StonePoint> sortedPoints = new ArrayList<StonePoint>();
				if (cursor != null) {
					while (cursor.moveToNext()) {
						sortedPoints.add(StonePoint.fromCursor(cursor));
					}
					cursor.close();
				}
				found = sortedPoints;
			}
			return found;
		}
		
		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Replaces the list reference on the UI thread and refreshes. No progress indicator
			// was shown for this task.
			GpsTVPointsListActivity.this.stonePoints = (ArrayList<StonePoint>) result;
			refreshStoneList(GpsTVPointsListActivity.this);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * Loads all stones sorted and keeps those matching the current list mode.
	 */
	public class StoneFilterTask extends AsyncTask{
		
		@Override
		public Object doInBackground(Object[] objs) {
			// Expects two strings, the sort column and the order, for example {"lat", "ASC"}.
			String[] params = (String[])objs;
			ArrayList<StonePoint> found;

			// listMode is read on the background thread when the task runs, so a tab must set it
			// before starting the task.
			if(GpsTVPointsListActivity.this.listMode == GpsTVPointsListActivity.this.positionMode){
				found = FishTrackerApplication.database.getStonePointsSorted(params[0], params[1]);
			}
			else if(GpsTVPointsListActivity.this.listMode == GpsTVPointsListActivity.this.sharedStonesMode){
				ArrayList<StonePoint> allPoints = FishTrackerApplication.database.getStonePointsSorted(params[0], params[1]);
				ArrayList<StonePoint> sharedPoints = new ArrayList<StonePoint>();
				for(StonePoint sp: allPoints){
					// Shared mode keeps owners above 0 that are not this consumer. My Stones keeps
					// owner 0 or this consumer. A negative owner id matches neither filter.
					if(sp.ownerId > 0 && sp.ownerId != FishTrackerApplication.getConsumerId()){
						sharedPoints.add(sp);
					}
				}
				found = sharedPoints;
			}
			else{
				ArrayList<StonePoint> allPoints = FishTrackerApplication.database.getStonePointsSorted(params[0], params[1]);
				ArrayList<StonePoint> publicPoints = new ArrayList<StonePoint>();
				for(StonePoint pt: allPoints){
					if(pt.ownerId == 0 || pt.ownerId == FishTrackerApplication.getConsumerId()){
						publicPoints.add(pt);
					}
				}
				found = publicPoints;
			}
			return found;
		}
		
		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			GpsTVPointsListActivity.this.stonePoints = (ArrayList<StonePoint>) result;
			// Hides the progress shown by the tab clicks before refreshing the list.
			hideProgress();
			refreshStoneList(GpsTVPointsListActivity.this);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Deletes all listed stones from the database.
	 */
	public class DeleteAllTask extends AsyncTask{

		@Override
		public Object doInBackground(Object[] objs) {
			// Deletes only the stones currently listed, by row id, so stones filtered out of the
			// current mode stay in the database.
			FishDatabase database = FishTrackerApplication.database;
			ArrayList<StonePoint> points = GpsTVPointsListActivity.this.stonePoints;
			database.database.beginTransaction();
			// The modified_stone flag is written before the deletes start.
			FishTrackerApplication.putBooleanPref("modified_stone", true);
			try {
				for (StonePoint point : points) {
					// All deletes share one transaction. If one throws, endTransaction runs
					// without the success mark and none of them is committed.
					database.database.delete("StonePoint", "_id=" + point.rowId, null);
				}
				database.database.setTransactionSuccessful();
			} finally {
				database.database.endTransaction();
			}
			// The shared list is emptied in onPostExecute on the UI thread. refreshStoneList then
			// shows an empty list and a total of 0.
			return null;
		}

		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Clearing happens here on the UI thread, after the rows are gone.
			GpsTVPointsListActivity.this.stonePoints.clear();
			hideProgress();
			refreshStoneList(GpsTVPointsListActivity.this);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Loads the stones around the given map center into the stone overlay.
	 */
	public class BuoyFetchTask extends AsyncTask implements BuoyTrackListener{

		/**
		 * Centre of this fetch. It is copied to buoyLatitude and buoyLongitude only when the task
		 * finishes without being cancelled.
		 */
		public double nextLatitude;
		public double nextLongitude;
		
		@Override
		public Object doInBackground(Object[] objs) {
			Double[] points = (Double[])objs;
			// Reads the two-element Double array passed by refreshMapView.
			this.nextLatitude = points[0];
			this.nextLongitude = points[1];
			
			// Bearing and distance display are turned off before the stones around the centre are
			// loaded on this background thread, with this task as listener.
			buoyLoader.showBearing = false;
			buoyLoader.showDistance = false;
			
			buoyLoader.addStonesAroundCenter(this.nextLatitude, this.nextLongitude, true, this);
			
			return null; 
		}
		
		@Override
		public void onBuoyPointChanged(BuoyTrackPoint trackPoint) {
			// publishProgress hands control to onProgressUpdate on the UI thread. Its argument is
			// never read.
			publishProgress(new String[]{""});
		}

		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A cancelled task leaves the last fetch centre unchanged, so the next refresh may
			// fetch again.
			if (!isCancelled()) {
				buoyLatitude = this.nextLatitude;
				buoyLongitude = this.nextLongitude;
				refreshMapView(GpsTVPointsListActivity.this);
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		} 
	 
		@Override
		public void onProgressUpdate(Object[] progress) {
			// Redraws the stone overlay as points arrive during the fetch.
			buoyLoader.refreshOverlays();
		}
	}

	/**
	 * Draws an arrow bitmap at the first entry of overlayItems, the map centre set by
	 * refreshMapView.
	 */
	public class DirectionOverlay extends ItemizedIconOverlay<OverlayItem> {

		public DirectionOverlay(List<OverlayItem> pList, ItemizedIconOverlay.OnItemGestureListener<OverlayItem> pOnItemGestureListener, Context pContext) {
			// The gesture listener argument is not forwarded; super receives null.
			super(pList, null, pContext);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			
			// Draws only when refreshMapView has put the centre item in the list.
			if(!overlayItems.isEmpty()){
				GeoPoint geo = (GeoPoint) GpsTVPointsListActivity.this.overlayItems.get(0).getPoint();
				Point point = new Point();
				mapView.getProjection().toPixels(geo, point);
				// The bitmap is decoded on every draw. The identity Matrix makes createBitmap an
				// unrotated copy.
				Bitmap bitmap = BitmapFactory.decodeResource(GpsTVPointsListActivity.this.getResources(), R.drawable.direction_arrow,GpsTVPointsListActivity.this.bitmapOptions);
				Matrix matrix = new Matrix();

				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);				
				// The pixel position comes from the map projection. The draw offsets come from
				// UiUtils.rightOffset and bottomOffset with a divisor of 2.
				canvas.drawBitmap(bitmap, 
								  UiUtils.rightOffset(bitmap, 2, point.x), 
								  UiUtils.bottomOffset(bitmap, 2, point.y),  
								  null);
			}
		}
		
		@Override
		public boolean onSingleTapConfirmed(final MotionEvent event, final MapView mapView) {
			// The touch handlers all return false, so taps and touches pass on to the map and the
			// other overlays.
			return false;
        }
		
		@Override
		public boolean onSingleTapUp(MotionEvent event, MapView  mapView){
			    return false;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView){
			return false;
	    }
	}

	/**
	 * Spinner adapter showing each stone type with its icon and label.
	 */
	public class StoneTypeAdapter extends ArrayAdapter<String> {

		/**
		 * Items are the typeCodes strings, so a position maps to one type code.
		 */
		public StoneTypeAdapter(Context context, int resource, String[] types) {
			super(context, resource, types);
		}

		/**
		 * Every row is inflated fresh, whatever convertView holds. The icon and the translated
		 * label are both looked up by the parsed type code, not by the position.
		 */
		public View createRow(int position, ViewGroup parent) {
			View view = GpsTVPointsListActivity.this.getLayoutInflater().inflate(R.layout.stone_type_row, parent, false);
			((ImageView) view.findViewById(R.id.imageViewStone))
					.setImageResource(StonePoint.getTypeIcon(Integer.parseInt(StonePoint.typeCodes[position])));
			((TextView) view.findViewById(R.id.textView))
					.setText(Translations.getInstance().translateToCurrentLanguage(StonePoint.labelIds[Integer.parseInt(StonePoint.typeCodes[position])]));
			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return createRow(position, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return createRow(position, parent);
		}
	}
	
	/**
	 * Uploads the user's own listed stones, optionally only those of one folder,
	 * using the id returned by FriendsActivity.
	 */
	public class ShareStonesTask extends AsyncTask{

		/**
		 * Counts reported in the result dialog: stones in the snapshot, stones sent, and the
		 * difference.
		 */
		public int selectedCount = 0;
		public int sharedCount = 0;
		public int failedCount = 0;
		/**
		 * Snapshot taken when the task is constructed, so a reload during the upload does not
		 * change what is sent.
		 */
		public ArrayList<StonePoint> points = new ArrayList<StonePoint>(GpsTVPointsListActivity.this.stonePoints);
		
		@Override
		public Object doInBackground(Object[] objs) {
			int res = 0;
			JSONArray stoneList = new JSONArray();
			
			// With an empty snapshot, res stays 0 and the dialog reports failure.
			if(this.points.size()>0){
				int ownerId = FishTrackerApplication.getConsumerId();
				this.selectedCount = this.points.size();
				for (Iterator<StonePoint> iterator = this.points.iterator(); iterator.hasNext();) {
					StonePoint sp = iterator.next();
					// Stones owned by other consumers are skipped; owner 0 and this consumer are
					// sent.
					if (sp.ownerId > 0 && sp.ownerId != ownerId) {
						continue;
					}
					// A non-blank shareTargetOwner keeps only stones whose folder equals it
					// exactly.
					if (GpsTVPointsListActivity.this.shareTargetOwner != null && GpsTVPointsListActivity.this.shareTargetOwner.trim().length()>0) {
						if (!GpsTVPointsListActivity.this.shareTargetOwner.equals(sp.folder)) {
							continue;
						}
					}
					try {
						// Each stone becomes lat, lng, Owner, Remarks and StoneType. Notes go
						// through RemarksEncoder, and null notes become an empty string. A JSON
						// error skips that stone.
						JSONObject json = new JSONObject();
						json.put("lat", sp.latitude);
						json.put("lng", sp.longitude);
						json.put("Owner", ownerId);
						if (sp.notes != null) {
							json.put("Remarks", RemarksEncoder.encode(sp.notes));
						} else {
							json.put("Remarks", "");
						}
						json.put("StoneType", sp.stoneType);
						stoneList.put(json);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Skipped stones count as failed: of 10 listed, with 3 from other owners and 2
				// outside the folder, 5 are shared and 5 failed.
				this.sharedCount = stoneList.length();
				this.failedCount = this.selectedCount - stoneList.length();
				if(stoneList.length() > 0){
					try {
						// A CodedException leaves res at 0, which the dialog reports as failure.
						res = ServerApi.instance.shareStones(stoneList,GpsTVPointsListActivity.this.pendingShareId);
					} catch (CodedException e) {
						e.printStackTrace();
					}
				}
			}
			return res; 
		}

		@Override
		public void onPostExecute(Object result) {
			// shareTargetOwner is always cleared here, so the next share starts without a folder
			// limit.
			hideProgress();
			GpsTVPointsListActivity.this.shareTargetOwner = null;
			String msg = "Stone Sharing failed";
			// The counts are shown only when the server result is above 0. Otherwise the failure
			// message stays.
			if(((Integer)result).intValue() > 0){
				msg = UiUtils.newStringBuilder("Selected Stones - ").append(this.selectedCount).append("\nShared - ").append(this.sharedCount).append("\nFailed - ").append(this.failedCount).toString();
			}
			// No dialog is built while the activity is finishing.
			if (!GpsTVPointsListActivity.this.isFinishing()) {
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(GpsTVPointsListActivity.this);
				builder.setTitle("Stone Download Status");
				builder.setMessage(msg).setCancelable(false).setPositiveButton("Ok", new EmptyDialogClickListener(this));
				builder.create().show();
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Adapter for the point list; each row shows a stone's coordinates and notes
	 * with delete, navigation, edit and map buttons.
	 */
	public class StonePointAdapter extends BaseAdapter implements View.OnClickListener{
		/**
		 * Consumer id taken once when the adapter is created. Rows compare stone owners against
		 * it.
		 */
		public int ownerId = FishTrackerApplication.getConsumerId();
		public LayoutInflater inflater;
		
		public String deleteLabel;
		public String continueLabel;
		public String editLabel;
		public String mapLabel;
		
		public StonePointAdapter(Context context) {
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.deleteLabel = getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_delete));
			this.continueLabel = getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_continue));
			this.editLabel = getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_edit));
			this.mapLabel = getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_map));
		}

		@Override
		public int getCount() {
			// Reads the field on every call, so it follows each replacement of stonePoints.
			return stonePoints.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position past the end instead of throwing.
			Object returnval = null;
			if (stonePoints != null)
			{
				if (position < stonePoints.size()) 
					returnval = stonePoints.get(position);
			}
			return returnval;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			// A new row gets a ViewHolder stored in its tag. A recycled row reuses its holder and
			// every field is rebound.
			ViewHolder holder=null;
						
			if (convertView==null) {
				convertView = this.inflater.inflate(R.layout.point_tv_row, null);
				holder = new ViewHolder();
				holder.pointText = (TextView)convertView.findViewById(R.id.point);
				holder.stoneIcon = (ImageView)convertView.findViewById(R.id.stone);
				holder.ownerIcon = (ImageView)convertView.findViewById(R.id.owner);
				holder.deleteButton = (Button) convertView.findViewById(R.id.deleteStone);
				holder.navigationButton = (Button) convertView.findViewById(R.id.navigation);
				holder.editButton = (Button) convertView.findViewById(R.id.edit);
				holder.mapButton = (Button) convertView.findViewById(R.id.map);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectIt);
				convertView.setTag(holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Any exception during binding is printed, and the row is returned as it was.
			try{
				StonePoint point = stonePoints.get(position);
				
				StringBuffer pointsString = new StringBuffer();
				pointsString.append(GeoFormat.formatDegreesMinutes(point.latitude, true));
				pointsString.append(" / ");
				pointsString.append(GeoFormat.formatDegreesMinutes(point.longitude, false));
				
				String pNotes = point.notes;
				
				if (pNotes != null && pNotes.length() > 0) {
					pointsString.append(" ("); 
					pointsString.append(pNotes);
					pointsString.append(")");
				}
				
				holder.pointText.setText(pointsString);
				holder.stoneIcon.setVisibility(View.VISIBLE);
				holder.stoneIcon.setImageResource(StonePoint.getTypeIcon(point.stoneType));
				// Own stones (owner 0 or this consumer) hide the person icon and show the saved
				// checkbox. Other owners show the person icon and hide the checkbox.
				if (point.ownerId == 0 || point.ownerId == this.ownerId) {
					holder.ownerIcon.setImageBitmap(null);
					holder.selectIcon.setVisibility(View.VISIBLE);
				} else {
					holder.ownerIcon.setImageResource(R.mipmap.ic_person_black_24dp);
					holder.selectIcon.setVisibility(View.INVISIBLE);
				}
				if (point.saved > 0){
					holder.selectIcon.setImageResource(R.drawable.ic_check_box_green_24dp);
				}else {
					holder.selectIcon.setImageResource(R.drawable.ic_check_box_outline_blank_red_24dp);
				}
				// Buttons are re-tagged on every bind because rows are recycled. onClick reads the
				// stone back from the tag.
				holder.deleteButton.setTag(point);		
				holder.deleteButton.setOnClickListener(this);
				holder.deleteButton.setText(this.deleteLabel);
				
				holder.navigationButton.setTag(point);		
				holder.navigationButton.setOnClickListener(this);	
				holder.navigationButton.setText(this.continueLabel);
				
				holder.editButton.setTag(point);
				holder.editButton.setOnClickListener(this);
				holder.editButton.setText(this.editLabel);
				
				holder.mapButton.setTag(point);
				holder.mapButton.setOnClickListener(this);
				holder.mapButton.setText(this.mapLabel);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		@Override
		public void onClick(View v) {
			// Handles the same four stone actions as the folder adapter, but not the folder share
			// and delete icons.
			if (v.getId() == R.id.deleteStone) {
				StonePoint point = (StonePoint)v.getTag();
				confirmDeleteStone(GpsTVPointsListActivity.this, point);
			} else if (v.getId() == R.id.navigation) {
				StonePoint point = (StonePoint)v.getTag();
				navigateToStone(GpsTVPointsListActivity.this, point.latitude, point.longitude);
			} else if (v.getId() == R.id.edit) {
				StonePoint point = (StonePoint)v.getTag();
				editStone(GpsTVPointsListActivity.this, point);
			} else if (v.getId() == R.id.map) {
				StonePoint point = (StonePoint)v.getTag();
				zoomToStone(GpsTVPointsListActivity.this, point);
			}
		}

		@Override
		public long getItemId(int position) {
			// Ids are list positions, not database row ids.
			return position;
		}

		/**
		 * Caches the row's child views, stored in the row's tag.
		 */
		public class ViewHolder {
			public TextView pointText;
			public ImageView stoneIcon;
			public ImageView ownerIcon;
			public ImageView selectIcon;
			public Button deleteButton;
			public Button navigationButton;
			public Button editButton;
			public Button mapButton;
		}
	}

}
