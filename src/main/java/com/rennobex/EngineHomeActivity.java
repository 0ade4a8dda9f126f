package com.rennobex;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rennobex.hd.R;
import com.rennobex.models.Complaint;
import com.rennobex.models.ServiceTicket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.EngineComplaintClickListener;
import unnamed.EngineDialogClickListener;
import unnamed.EngineHomeDialogListener;
import unnamed.EngineHomeItemClickListener;
import unnamed.FishingSpot;
import unnamed.MapEventListener2;
import unnamed.ServerApi;
import unnamed.TicketDateComparator;

/**
 * Home of an engine (service company) user: the service tickets counted by status (a tap opens the
 * tickets of that status: unassigned ones to assign mechanics, the others with their mechanics on
 * a map), the newest tickets narrowed by the complaint chosen in the complaint tree, and the
 * company's branches on a map, where a tap on a branch edits it and a long press adds one.
 */
public class EngineHomeActivity extends BaseActivity implements View.OnClickListener {

	/** Status of a ticket nobody is assigned to yet; ServiceListActivity assigns its mechanics. */
	public static final String STATUS_OPEN = "open";

	public ListView statusList;
	public ListView categoryList;
	public ListView ticketList;
	public View addTicketButton;
	public MapView mapView;

	public ArrayList<ServiceTicket> tickets = new ArrayList<ServiceTicket>();
	public ArrayList<ServiceTicket> shownTickets = new ArrayList<ServiceTicket>();
	public ArrayList<String> statuses = new ArrayList<String>();
	public ArrayList<Complaint> complaints = new ArrayList<Complaint>();
	public ArrayList<Complaint> shownComplaints = new ArrayList<Complaint>();
	public ArrayList<FishingSpot> branches = new ArrayList<FishingSpot>();

	public ArrayAdapter<String> statusAdapter;
	public ArrayAdapter<Complaint> categoryAdapter;
	public ArrayAdapter<String> ticketAdapter;
	/** The complaint whose sub-complaints and tickets are shown; null or id 0 means all of them. */
	public Complaint selectedComplaint;

	/** True between a zoom and the delayed message 0 of mapHandler; the branches are not drawn then. */
	public boolean mapLoading;
	public Handler handler = new Handler();

	/**
	 * Redraws without touching mapLoading, so it draws nothing while a zoom is pending.
	 */
	public Runnable mapRunnable = new Runnable() {
		@Override
		public void run() {
			drawBranches();
		}
	};

	/**
	 * Clears mapLoading before drawing, so this redraw brings the markers back.
	 */
	public final Handler mapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mapLoading = false;
			drawBranches();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.engine_home);

		addTicketButton = findViewById(R.id.addTicket);
		addTicketButton.setOnClickListener(this);

		statusList = (ListView) findViewById(R.id.statusList);
		// The adapter has its own list. statuses holds the keys in the same row order, so a tapped
		// position indexes statuses; fill the two together.
		statusAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		statusList.setAdapter(statusAdapter);
		statusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openTickets(statuses.get(position));
			}
		});

		categoryList = (ListView) findViewById(R.id.categoryList);
		// Backed directly by shownComplaints. updateComplaintLists edits that list in place and
		// notifies; assigning a new list to the field would leave the adapter on the old one.
		categoryAdapter = new ArrayAdapter<Complaint>(this, android.R.layout.simple_list_item_1, shownComplaints) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				android.widget.TextView row = (android.widget.TextView) super.getView(position, convertView, parent);
				Complaint c = getItem(position);
				// The placeholder with id 0 reads ".." and leads back to all complaints.
				row.setText(c.id == 0 ? ".." : c.name);
				return row;
			}
		};
		categoryList.setAdapter(categoryAdapter);
		categoryList.setOnItemClickListener(new EngineComplaintClickListener(this));

		ticketList = (ListView) findViewById(R.id.tickets);
		ticketAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ticketList.setAdapter(ticketAdapter);
		ticketList.setOnItemClickListener(new EngineHomeItemClickListener(this));

		mapView = (MapView) findViewById(R.id.map);
		mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
		mapView.setMultiTouchControls(true);
		// Fixed starting view. The map is not moved to the branches after they load.
		mapView.getController().setZoom(8.0);
		mapView.getController().setCenter(new GeoPoint(9.0, 77.0));
		mapView.addMapListener(new MapEventListener2(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so tickets and branches added on other screens show up on
		// return.
		showProgress();
		new DashboardRefreshTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (v == addTicketButton) {
			startActivity(new Intent(this, ServiceTicketAddActivity.class));
		}
	}

	/** Opens the tickets of one status: open ones to assign mechanics, the others to follow them. */
	public void openTickets(String status) {
		// The whole ticket list goes along with the status to narrow it by.
		Intent i = new Intent(this, STATUS_OPEN.equals(status) ? ServiceListActivity.class : ServiceStatusListActivity.class);
		i.putParcelableArrayListExtra("extra", tickets);
		i.putExtra("extra1", status);
		startActivity(i);
	}

	/**
	 * Shows the sub-complaints of selectedComplaint (the top ones when none is chosen, with ".." to
	 * go back to all), or keeps the list of a complaint that has none; then the tickets of the
	 * chosen complaint and its sub-complaints, newest first.
	 */
	public static void updateComplaintLists(EngineHomeActivity activity) {
		Complaint selected = activity.selectedComplaint;
		// Choosing ".." resets the field too, so later calls start from all complaints.
		if (selected != null && selected.id == 0) {
			selected = activity.selectedComplaint = null;
		}
		ArrayList<Complaint> children = new ArrayList<Complaint>();
		for (Complaint c : activity.complaints) {
			// Top-level complaints have a parentId of 0 or less.
			if (selected == null ? c.parentId <= 0 : c.parentId == selected.id) {
				children.add(c);
			}
		}
		// A complaint without sub-complaints leaves the previous list in place, but the tickets
		// below are still narrowed to it.
		if (selected == null || children.size() > 0) {
			activity.shownComplaints.clear();
			if (selected != null) {
				// The ".." placeholder always comes first, above the sub-complaints.
				activity.shownComplaints.add(new Complaint());
			}
			activity.shownComplaints.addAll(children);
			activity.categoryAdapter.notifyDataSetChanged();
		}

		ArrayList<String> names = new ArrayList<String>();
		// Tickets match by complaint name, exactly as spelled. Only the chosen complaint and its
		// direct sub-complaints count, not deeper levels.
		if (selected != null) {
			names.add(selected.name);
			for (Complaint c : children) {
				names.add(c.name);
			}
		}
		// shownTickets and the adapter rows are filled in the same order, so a row position
		// indexes shownTickets.
		activity.shownTickets.clear();
		activity.ticketAdapter.clear();
		for (ServiceTicket t : activity.tickets) {
			if (selected == null || names.contains(t.complaint)) {
				activity.shownTickets.add(t);
				activity.ticketAdapter.add(t.code + "  " + t.boatName + "  " + t.complaint + "  (" + t.status + ")");
			}
		}
		activity.ticketAdapter.notifyDataSetChanged();
	}

	/** The dialog that edits a branch's name and position; its save button stores the branch. */
	public static void showBranchEditDialog(EngineHomeActivity activity, FishingSpot spot) {
		LinearLayout form = new LinearLayout(activity);
		form.setOrientation(LinearLayout.VERTICAL);
		EditText name = new EditText(activity);
		name.setHint(R.string.label_name);
		name.setText(spot.name);
		EditText latitude = new EditText(activity);
		// Signed decimal input, so coordinates south or west (negative) can be typed.
		latitude.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		latitude.setText(String.valueOf(spot.latitude));
		EditText longitude = new EditText(activity);
		longitude.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		longitude.setText(String.valueOf(spot.longitude));
		form.addView(name);
		form.addView(latitude);
		form.addView(longitude);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(form);
		builder.setPositiveButton(R.string.OK, new EngineDialogClickListener(activity, name, latitude, longitude, spot));
		builder.setNegativeButton(R.string.label_cancel, new EngineHomeDialogListener(activity));
		// No dialog is shown once the activity is finishing.
		if (!activity.isFinishing()) {
			builder.show();
		}
	}

	/** Called before a branch is saved: the progress shows until SaveSpotTask ends. */
	public void prepareSave() {
		showProgress();
	}

	/** Draws each branch as a marker; a tap edits it, a long press on the map adds one there. */
	public void drawBranches() {
		// Clearing comes first, so while mapLoading the map has neither markers nor the long-press
		// overlay.
		mapView.getOverlays().clear();
		if (mapLoading) {
			return;
		}
		// The events overlay goes in before the markers, so it sits beneath them.
		mapView.getOverlays().add(new MapEventsOverlay(new MapEventsReceiver() {
			@Override
			public boolean singleTapConfirmedHelper(GeoPoint p) {
				// false lets a single tap go on to other handlers.
				return false;
			}

			@Override
			public boolean longPressHelper(GeoPoint p) {
				// A new branch carries only the pressed position. The dialog adds the name.
				FishingSpot spot = new FishingSpot();
				spot.latitude = p.getLatitude();
				spot.longitude = p.getLongitude();
				showBranchEditDialog(EngineHomeActivity.this, spot);
				return true;
			}
		}));
		for (final FishingSpot spot : branches) {
			Marker marker = new Marker(mapView);
			marker.setPosition(new GeoPoint(spot.latitude, spot.longitude));
			marker.setTitle(spot.name);
			marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker m, MapView map) {
					showBranchEditDialog(EngineHomeActivity.this, spot);
					return true;
				}
			});
			mapView.getOverlays().add(marker);
		}
		mapView.invalidate();
	}

	/** Loads the tickets (newest first), the complaints and the branches, and shows them. */
	public class DashboardRefreshTask extends AsyncTask<Void, String, Void> {
		public int errorCode = 0;

		@Override
		public Void doInBackground(Void... params) {
			try {
				ArrayList<ServiceTicket> loaded = ServerApi.instance.getServiceTickets();
				// Sorted here, off the main thread, so the lists show the newest tickets first.
				Collections.sort(loaded, new TicketDateComparator(this));
				ArrayList<Complaint> loadedComplaints = ServerApi.instance.loadComplaints();
				ArrayList<FishingSpot> loadedBranches = ServerApi.instance.getBranches();
				// The fields are set only after all three loads succeed. Any failure keeps the
				// previous lists.
				tickets = loaded;
				complaints = loadedComplaints;
				branches = loadedBranches;
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			hideProgress();
			if (errorCode != 0) {
				handleHttpError(errorCode);
				return;
			}
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			// open is seeded with 0, so it is always the first row, even with no open tickets.
			// Other statuses follow in first-seen order. Statuses closed, open, closed give "open:
			// 1" and "closed: 2".
			counts.put(STATUS_OPEN, 0);
			for (ServiceTicket t : tickets) {
				Integer n = counts.get(t.status);
				counts.put(t.status, n == null ? 1 : n + 1);
			}
			statuses.clear();
			statusAdapter.clear();
			for (Map.Entry<String, Integer> e : counts.entrySet()) {
				statuses.add(e.getKey());
				statusAdapter.add(e.getKey() + ": " + e.getValue());
			}
			statusAdapter.notifyDataSetChanged();
			updateComplaintLists(EngineHomeActivity.this);
			drawBranches();
		}
	}

	/** Stores a new or edited branch, then draws the branches again; after, if given, runs next. */
	public class SaveSpotTask extends AsyncTask<FishingSpot, String, FishingSpot> {
		public int errorCode = 0;
		public Runnable after;

		public SaveSpotTask(Runnable after) {
			this.after = after;
		}

		@Override
		public FishingSpot doInBackground(FishingSpot... params) {
			try {
				return ServerApi.instance.saveBranch(params[0]);
			} catch (CodedException e) {
				e.printStackTrace();
				errorCode = e.code;
			}
			return null;
		}

		@Override
		public void onPostExecute(FishingSpot saved) {
			hideProgress();
			if (errorCode != 0) {
				handleHttpError(errorCode);
				return;
			}
			// The branch is added unless the list already contains it by FishingSpot's equals.
			if (!branches.contains(saved)) {
				branches.add(saved);
			}
			drawBranches();
			// after runs only when the save succeeded.
			if (after != null) {
				after.run();
			}
		}
	}
}
