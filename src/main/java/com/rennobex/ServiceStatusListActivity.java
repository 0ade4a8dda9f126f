/*
 * Shows the tickets passed in by the launching intent whose status matches a requested status,
 * next to a map of the users assigned to a tapped ticket. onCreate filters the intent's tickets
 * into the list, sets up the map and starts TicketLoadTask, which fetches branches and users in
 * the background and counts each user's tickets. Tapping a row matches that ticket's assigners
 * against the loaded users, then OverlayRefreshTask rebuilds the overlays off the main thread and
 * updateMap redraws them. Map scrolls and zooms are debounced through two handlers before
 * redrawing, and a zoom in progress keeps the overlays cleared.
 */
package com.rennobex;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rennobex.hd.R;
import com.rennobex.models.ServiceTicket;
import com.rennobex.models.User;

import java.util.ArrayList;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import unnamed.BaseActivity;
import unnamed.CodedException;
import unnamed.DateUtils2;
import unnamed.FishingSpot;
import unnamed.OverlayManager;
import unnamed.ServerApi;

public class ServiceStatusListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Replaced wholesale by TicketLoadTask with the server's branch list.
	 */
	public ArrayList<FishingSpot> loadedItems = new ArrayList<FishingSpot>();
	/**
	 * Subset of allTickets whose status equals statusFilter; it alone backs the list adapter, so
	 * list positions index this list.
	 */
	public ArrayList<ServiceTicket> visibleTickets = new ArrayList<ServiceTicket>();
	/**
	 * Every ticket handed over in the intent extra "extra"; TicketLoadTask also uses it to count
	 * how many tickets each loaded user is on.
	 */
	public ArrayList<ServiceTicket> allTickets = new ArrayList<ServiceTicket>();
	public ArrayList<String> complaints = new ArrayList<String>();
	/**
	 * Replaced by TicketLoadTask and empty until that load finishes, so a row tapped earlier finds
	 * no users to match its assigners.
	 */
	public ArrayList<User> users = new ArrayList<User>();
	/**
	 * The loaded User objects matching the tapped ticket's assigners by id; OverlayRefreshTask
	 * hands this list to the overlay manager.
	 */
	public ArrayList<User> selectedUsers = new ArrayList<User>();
	public String statusFilter;
	public TicketListAdapter ticketAdapter;
	public BitmapFactory.Options bitmapOptions;
	public ListView ticketList;
	// Mapping and location stuff
	public MapView mapView;
	/**
	 * True from a zoom event until zoomHandler fires one second after the last zoom; while set,
	 * redrawOverlays only clears the map.
	 */
	public boolean zooming;
	public OverlayManager overlayManager;
	/**
	 * The latest overlay refresh, kept so that a newer row tap can cancel it.
	 */
	public OverlayRefreshTask refreshTask;

	/**
	 * Rebuilds the overlays for selectedUsers on a worker thread, then redraws the map on the main
	 * thread.
	 */
	public class OverlayRefreshTask extends AsyncTask<Double, String, Void> {
		@Override
		public Void doInBackground(Double... params) {
			overlayManager.refreshOverlays(selectedUsers);
			return null;
		}

		@Override
		public void onPostExecute(Void results) {
			super.onPostExecute(results);
			// A task cancelled by a later tap skips its redraw, so an older selection does not
			// repaint over the newer one.
			if (!isCancelled()) {
				updateMap(ServiceStatusListActivity.this);
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onProgressUpdate(String... values) {

		}
	}

	/**
	 * Binds visibleTickets to rows and handles taps on each row's ticket number and share link;
	 * the one adapter instance is the click listener for every row.
	 */
	public class TicketListAdapter extends BaseAdapter implements View.OnClickListener {
		public LayoutInflater inflater;

		public TicketListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return visibleTickets.size();
		}

		@Override
		public Object getItem(int position) {
			if (visibleTickets != null && position < visibleTickets.size())
				return visibleTickets.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are recycled: a new row is inflated and its views are cached in a ViewHolder
			// tag, while a reused row reads the cached holder back.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.service_ticket_row, null);
				vh = new ViewHolder();
				vh.ticketNo = (TextView) convertView.findViewById(R.id.ticketno);
				vh.boatName = (TextView) convertView.findViewById(R.id.boatName);
				vh.location = (TextView) convertView.findViewById(R.id.location);
				vh.phone = (TextView) convertView.findViewById(R.id.phoneNum);
				vh.complaint = (TextView) convertView.findViewById(R.id.complaint);
				vh.uniqueNo = (TextView) convertView.findViewById(R.id.uniqueNo);
				vh.share = (TextView) convertView.findViewById(R.id.share);
				vh.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
				vh.price = (TextView) convertView.findViewById(R.id.price);
				vh.assigners = (TextView) convertView.findViewById(R.id.assigners);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			ServiceTicket t = visibleTickets.get(position);

			vh.ticketNo.setText("NO#: " + t.code);
			// Closed tickets drop the edit icon from the ticket number; every other status shows
			// it at the right end.
			if("closed".equals(t.status)) {
				vh.ticketNo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				 
			} else {
				vh.ticketNo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_edit_black_24dp, 0);
			}
			// The ticket is stored as the view's tag so onClick can tell which ticket was tapped,
			// even after the row has been recycled for another ticket.
			vh.ticketNo.setOnClickListener(this);
			vh.ticketNo.setTag(t);
			vh.boatName.setText("Boat Name: " + t.boatName);
			vh.location.setText("Location: " + t.location);
			vh.phone.setText("Mob: " + t.phone);
			vh.complaint.setText(t.complaint);
			vh.uniqueNo.setText("No: " + t.uniqueNo);
	
			vh.price.setText(DateUtils2.formatPrice(t.price));
			vh.assigners.setText(t.getCaptainNames());

			vh.price.setVisibility(View.VISIBLE);
			vh.assigners.setVisibility(View.VISIBLE);

			// For a closed ticket, a rating of 0 means not yet rated, so the share link asking for
			// a rating is shown; any other rating goes on the bar instead, e.g. rating 4 shows
			// four stars and hides share.
			if ("closed".equals(t.status)) {
				if (t.rating == 0) {
					vh.share.setVisibility(View.VISIBLE);
					vh.ratingBar.setVisibility(View.GONE);
				} else {
					vh.ratingBar.setVisibility(View.VISIBLE);
					vh.ratingBar.setRating(t.rating);
					vh.share.setVisibility(View.GONE);
				}
			}
			vh.share.setOnClickListener(this);
			vh.share.setTag(t);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Share sends a plain-text message whose body is the rating address with the ticket
			// code appended, offered through the system chooser.
			if (v.getId() == R.id.share) {
				ServiceTicket t = (ServiceTicket) v.getTag();
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");

				// Marks the launched activity to be cleared from the task when the task is reset
				// from the launcher.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

				i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Thank you for using our Services. Please rate our service.");
				i.putExtra(android.content.Intent.EXTRA_TEXT,
						new StringBuilder("http://www.boatservice.example/rate?id=").append(t.code).toString());

				startActivity(Intent.createChooser(i, "Share this"));
			} else if (v.getId() == R.id.ticketno) {
				ServiceTicket t = (ServiceTicket) v.getTag();
				ArrayList<ServiceTicket> ta = new ArrayList<ServiceTicket>();
				ta.add(t);

				Intent i = new Intent(ServiceStatusListActivity.this, ServiceListActivity.class);
				i.putParcelableArrayListExtra("extra", ta);
				i.putExtra("extra1", t.status);
				i.putExtra("mode", "edit");

				startActivity(i);
				ServiceStatusListActivity.this.finish();
			}

		}

		public class ViewHolder {
			public TextView ticketNo;
			public TextView boatName;
			public TextView location;
			public TextView phone;
			public TextView complaint;
			public TextView uniqueNo;
			public RatingBar ratingBar;
			public TextView share;
			public TextView price;
			public TextView assigners;
		}
	}

	public class TicketLoadTask extends AsyncTask<Void, String, Void> {
		/**
		 * 0 means success; otherwise it holds the code carried by the CodedException thrown by a
		 * server call.
		 */
		public int errorCode = 0;

		@Override
		public Void doInBackground(Void... params) {
			try {
				loadedItems = ServerApi.instance.getBranches();
                            		users = ServerApi.instance.getUsers();
                            		// Counts, for each user, the tickets in allTickets that name
                            		// that user; e.g. a user on three of the tickets has flags
                            		// raised by 3. This runs on the worker thread, before the list
                            		// is refreshed.
                            		for(User u : users) {
                            			for(ServiceTicket t : allTickets) {
                            				if(t.hasUserId(u.id)) {
                            					u.flags++;
                            				}
                            			}
                            		}
			} catch (CodedException ce) {
				ce.printStackTrace();
				errorCode = ce.code;
			}

			return null;
		}

		@Override
		public void onPostExecute(Void results) {
			// Pairs with the showProgress call that onCreate makes before starting this task.
			ServiceStatusListActivity.this.hideProgress();
			if (errorCode == 0) {
				ticketAdapter.notifyDataSetChanged();
			} else if (errorCode == 401) {
				handleHttpError(errorCode);
			} else {
				handleHttpError(errorCode);
			}
		}

		@Override
		public void onProgressUpdate(String... values) {

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.service_tickets_status);

		// The launcher must supply "extra" as a Parcelable list of tickets and "extra1" as the
		// status to show.
		allTickets = getIntent().getParcelableArrayListExtra("extra");
		statusFilter = getIntent().getStringExtra("extra1");

		// Example: with statuses open, closed, open and a filter of open, the first and third
		// tickets are listed in their original order.
		for (ServiceTicket cr : allTickets) {
			if (cr.status.equals(statusFilter)) {
				visibleTickets.add(cr);
			}
		}

		ticketList = (ListView) findViewById(R.id.tickets);
		ticketAdapter = new TicketListAdapter(this);
		ticketList.setAdapter(ticketAdapter);
		ticketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// getItem returns null for a position past the end of visibleTickets.
				ServiceTicket t = (ServiceTicket) ticketAdapter.getItem(index);
				selectedTicket = t;
				selectedUsers = new ArrayList<User>();

				// Each assigner is matched by id to the first loaded User with the same id;
				// assigners with no loaded match are left out.
				for (User u : selectedTicket.assigners) {
					for (User u2 : users) {
						if (u2.id == u.id) {
							selectedUsers.add(u2);
							break;
						}
					}
				}

				// Cancel a refresh that is still running, so only the new selection is drawn
				if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED)
					refreshTask.cancel(false);

				refreshTask = new OverlayRefreshTask();
				refreshTask.execute();

				Toast.makeText(ServiceStatusListActivity.this, "Refreshing", Toast.LENGTH_LONG).show();
			}
		});

		// Map + location init
		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPurgeable = true;
		// Must be set before any map scroll, because scrollRunnable is posted through it.
		handler = new Handler();
		mapView = (MapView) findViewById(R.id.map);
		mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);

		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);
		mapView.setUseDataConnection(true);
		// The map starts at zoom 8, centred on the default position below.
		mapView.getController().setZoom(8.0);
		mapView.postInvalidate();

		// Default map position
		mapView.getController().animateTo(new GeoPoint(9.0, 77.0));

		mapView.setMapListener(new MapListener() {
			@Override
			public boolean onScroll(ScrollEvent event) {
				// Drops any pending scroll redraw and posts a new one, so the redraw happens 1.5 s
				// after the last scroll event.
				handler.removeCallbacks(scrollRunnable);
				handler.postDelayed(scrollRunnable, 1500);
				return true;
			}

			@Override
			public boolean onZoom(ZoomEvent event) {
				// Want to refresh only after a while as there can be lots of
				// zooms in series
				// So, each zoom drops the pending refresh and posts it again
				mapView.getOverlays().clear();
				zooming = true;
				zoomHandler.removeMessages(0);
				zoomHandler.sendEmptyMessageDelayed(0, 1000);
				return false;
			}
		});

		// Used by both OverlayRefreshTask and redrawOverlays.
		overlayManager = new OverlayManager(mapView, this);

		showProgress();
		new TicketLoadTask().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public Handler handler;

	public Runnable scrollRunnable = new Runnable() {

		@Override
		public void run() {
			updateMap(ServiceStatusListActivity.this);
		}

	};

	/**
	 * Created along with the activity, so it delivers on the thread that built the activity;
	 * message 0 ends a zoom and redraws.
	 */
	public final Handler zoomHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			zooming = false;
			updateMap(ServiceStatusListActivity.this);
		}
	};

	/**
	 * Shared entry point for the refresh task, the scroll runnable and the zoom handler; it reads
	 * the map centre and then redraws the overlays for the current selection.
	 */
	public static void updateMap(ServiceStatusListActivity act) {
		double lat = act.mapView.getMapCenter().getLatitude();
		double lng = act.mapView.getMapCenter().getLongitude();

		act.redrawOverlays();
	}
	
	public ServiceTicket selectedTicket;

	/**
	 * While zooming it only clears; otherwise it clears, asks the overlay manager to add its
	 * overlays and invalidates so the map repaints.
	 */
	public void redrawOverlays() {
		if (zooming) {
			mapView.getOverlays().clear();
			return;
		}

		mapView.getOverlays().clear();
		overlayManager.showOverlays();
		mapView.invalidate();
	}

	@Override
	public void onClick(View v) {

	}
}
