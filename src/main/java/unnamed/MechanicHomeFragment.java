/*
 * Mechanic home screen: a ViewFlipper switches between a profile with a list of service tickets
 * and an osmdroid map carrying a heading arrow. onCreateView wires the views, map and list and
 * shows the progress indicator; each onResume then runs ProfileLoadTask, which fetches the user
 * once, reloads the tickets, and on the UI thread fills the profile, swaps in the tickets and
 * feeds the activity's location service. Tapping a waiting ticket asks whether to accept it, while
 * other tickets open the checklist or QR screen. TrackPolylineTask splits recorded track points
 * into visible and transparent polylines by gap size.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.rennobex.FishTrackerApplication;
import com.rennobex.LocationUpdatesService;
import com.rennobex.MechanicActivity;
import com.rennobex.MechanicCheckListActivity;
import com.rennobex.QRCodeActivity;
import com.rennobex.hd.R;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import com.rennobex.models.ServiceTicket;
import com.rennobex.models.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.CopyrightOverlay;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;

public class MechanicHomeFragment extends Fragment  implements View.OnClickListener {
	public ImageView profilePic;
	public LoadingIndicator presenter;
	public TextView nameText;
	public TextView phoneText;
	public TextView locationText;
	public TextView reqNoText;
	public MapView mapView;
	public CopyrightOverlay copyrightOverlay;
	/**
	 * Receives a circle around the user's position the first time ProfileLoadTask fetches the
	 * user.
	 */
	public ArrayList<Polygon> polygons = new ArrayList<Polygon>();
	/**
	 * Appended to by TrackPolylineTask and not cleared in this class, so each run adds to earlier
	 * results.
	 */
	public ArrayList<Polyline> polylines = new ArrayList<Polyline>();
	/**
	 * HeadingArrowOverlay.draw reads only the first item, as the arrow position; an empty list
	 * means no arrow.
	 */
	public ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	public GeoPoint startPoint;
	public Polyline routeLine;
	/**
	 * Rotation in degrees applied to the arrow bitmap on every draw.
	 */
	public int heading;
	public HeadingArrowOverlay arrowOverlay;
	public BitmapFactory.Options decodeOptions;
	public TextView positionText, mapLabel;
	public boolean followHeading = false;
	public ViewFlipper viewFlipper;
	public ListView ticketList;
	/**
	 * Backing list read directly by TicketAdapter; ProfileLoadTask replaces the whole reference,
	 * so notifyDataSetChanged must follow each swap.
	 */
	public ArrayList<ServiceTicket> tickets = new ArrayList<ServiceTicket>();
	public TicketAdapter ticketAdapter;
    public User user;

    /**
	 * Adapter for the list of service tickets.
	 *
	 */
	public class TicketAdapter extends BaseAdapter {
		/**
		 * Obtained once from the context so getView can inflate new rows without fetching an
		 * inflater each time.
		 */
		public LayoutInflater inflater;

		public TicketAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
		}

		/**
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// Reads the fragment's current tickets field, so a list swapped in by ProfileLoadTask
			// is counted after the adapter is notified.
			return tickets.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the end yield null instead of throwing; for example, position 3
			// with 3 tickets returns null.
			if (tickets == null || position >= tickets.size()) {
				return null;
			}

			return tickets.get(position);
		}

		/**
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so an id follows the row slot rather than the ticket
			// when the list changes.
			return position;
		}

		/**
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TicketRowHolder holder = null;
			// Only a freshly inflated row looks up its child views; recycled rows get their holder
			// back from the tag set below, so each row view calls findViewById just once.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.service_ticket_row, null);

				holder = new TicketRowHolder();
				holder.ticketNo = (TextView) convertView.findViewById(R.id.ticketno);
				holder.boatName = (TextView) convertView.findViewById(R.id.boatName);
				holder.locationText = (TextView) convertView.findViewById(R.id.location);
				holder.phoneText = (TextView) convertView.findViewById(R.id.phoneNum);
				holder.complaintText = (TextView) convertView.findViewById(R.id.complaint);
				holder.uniqueNoText = (TextView) convertView.findViewById(R.id.uniqueNo);
				holder.priceText= (TextView) convertView.findViewById(R.id.price);
				holder.assignersText = (TextView) convertView.findViewById(R.id.assigners);
				TextView statusText = (TextView) convertView.findViewById(R.id.status);
				convertView.setTag(holder);
			} else {
				holder = (TicketRowHolder) convertView.getTag();
			}

			ServiceTicket ticket = tickets.get(position);
            UiUtils.appendAndSet(UiUtils.newStringBuilder("NO#: "), ticket.code, holder.ticketNo);
            UiUtils.appendAndSet(UiUtils.newStringBuilder("Boat Name: "), ticket.boatName, holder.boatName);
            UiUtils.appendAndSet(UiUtils.newStringBuilder("Location: "), ticket.location, holder.locationText);
            UiUtils.appendAndSet(UiUtils.newStringBuilder("Mob: "), ticket.phone, holder.phoneText);

            holder.complaintText.setText(ticket.complaint);
            UiUtils.appendAndSet(UiUtils.newStringBuilder("No: "), ticket.uniqueNo, holder.uniqueNoText);

			holder.uniqueNoText.setText(ticket.status.toUpperCase());
			// Set on every bind so a recycled row never shows a drawable left over from another
			// ticket.
			holder.ticketNo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.priceText.setText(DateUtils2.formatPrice(ticket.price));
			holder.assignersText.setText(ticket.getCaptainNames());
			// Visibility is also set on every bind, so a recycled row cannot keep a hidden price
			// or assigners field.
			holder.priceText.setVisibility(View.VISIBLE);
			holder.assignersText.setVisibility(View.VISIBLE);

			// Background reflects status: waiting is transparent, accepted uses the amber color
			// resource, and any other value, for example started, is green.
			if ("waiting".equals(ticket.status)) {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			} else if ("accepted".equals(ticket.status)) {
				convertView.setBackgroundColor(getResources().getColor(R.color.amber));
			} else {
				convertView.setBackgroundColor(Color.GREEN);
			}

			return convertView;
		}

		/**
		 * A view holder design pattern
		 */
		public class TicketRowHolder {
			public TextView ticketNo;
			public TextView boatName;
			public TextView locationText;
			public TextView phoneText;
			public TextView complaintText;
			public TextView uniqueNoText;
			public TextView priceText;
			public TextView assignersText;
		}
	}

	/**
	 * Track-gap thresholds in haversineDistance's units: steps up to twice NEAR_DISTANCE (200)
	 * extend the visible line, steps above that up to FAR_DISTANCE (500) form a gap, and longer
	 * jumps split the track.
	 */
	public static final double NEAR_DISTANCE = 100.0;
	public static final double FAR_DISTANCE = NEAR_DISTANCE * 5.0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState){
			View v = inflater.inflate(R.layout.mechanic_home, container, false);
			super.onCreate(savedInstanceState);

			viewFlipper = (ViewFlipper) v.findViewById(R.id.viewFlipper);
			positionText = (TextView) v.findViewById(R.id.position);

			// These options are reused for every arrow decode in HeadingArrowOverlay.draw.
			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inPurgeable = true;

			mapLabel = (TextView) v.findViewById(R.id.mapLbl);
			// The fragment itself handles this click; onClick flips between the two ViewFlipper
			// children.
			mapLabel.setOnClickListener(this);

			mapView = (MapView) v.findViewById(R.id.map);

			// Tiles come from the default online source, with pinch zoom and zoom buttons that
			// fade out after use.
			mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
			mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);
			mapView.setMultiTouchControls(true);
			mapView.setUseDataConnection(true);

			copyrightOverlay = new CopyrightOverlay(getActivity());

			// Route style: a 10-pixel blue antialiased stroke with corners rounded at radius 10.
			routeLine = new Polyline();
			Paint polylineOutlinePaint = routeLine.getPaint();
			polylineOutlinePaint.setStrokeWidth(10);
			polylineOutlinePaint.setColor(Color.BLUE);
			polylineOutlinePaint.setPathEffect(new CornerPathEffect(10));
			polylineOutlinePaint.setAntiAlias(true);

			mapView.getOverlayManager().getTilesOverlay().setLoadingBackgroundColor(android.R.color.black);
			mapView.getOverlayManager().getTilesOverlay().setLoadingLineColor(android.R.color.black);

			// The overlay gets this same list object; draw reads the overlayItems field while the
			// base overlay holds the list passed here, so replacing the field later would split
			// the two.
			overlayItems = new ArrayList<OverlayItem>();
			arrowOverlay = new HeadingArrowOverlay(overlayItems, null, getActivity());
			mapView.getOverlays().add(arrowOverlay);

			Matrix m = new Matrix();
			m.postRotate(heading);

			// Starts at zoom level 8 until ProfileLoadTask animates to the user's position.
			mapView.getController().setZoom(8.0);
			mapView.postInvalidate();

			profilePic = (ImageView) v.findViewById(R.id.profilePic);
			nameText = (TextView) v.findViewById(R.id.name);
			phoneText = (TextView) v.findViewById(R.id.phoneNum);
			locationText = (TextView) v.findViewById(R.id.location);
			reqNoText = (TextView) v.findViewById(R.id.reqNo);

			ticketList = (ListView) v.findViewById(R.id.list);
			ticketAdapter = new TicketAdapter(presenter);
			ticketList.setAdapter(ticketAdapter);
			ticketList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
					final ServiceTicket ticket = (ServiceTicket) ticketAdapter.getItem(index);

					// Waiting tickets ask for confirmation; started tickets with a positive
					// checkListId open the checklist; anything else, including started with
					// checkListId 0 or accepted, opens the QR screen.
					if ("waiting".equals(ticket.status)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("");
						builder.setMessage(getString(R.string.label_do_you_want));
						builder.setNegativeButton(getString(R.string.label_no), new CancelClickListener(MechanicHomeFragment.this));
						builder.setPositiveButton(getString(R.string.label_accept), new AcceptClickListener(MechanicHomeFragment.this, ticket));
						AlertDialog dialog = builder.create();
						dialog.show();
					} else if ("started".equals(ticket.status) && ticket.checkListId > 0) {
						Intent intent = new Intent(getActivity(), MechanicCheckListActivity.class);
						// The ticket travels under the key "extra", so ServiceTicket must be
						// Serializable or Parcelable for this putExtra call to compile.
						intent.putExtra("extra", ticket);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), QRCodeActivity.class);
						intent.putExtra("extra", ticket);
						startActivity(intent);
					}
				}
			});

			// Stays visible until ProfileLoadTask.onPostExecute hides it; onResume starts that
			// task after this view exists.
			presenter.showProgress();

			return v;
	}

	/**
	 * Icon overlay that, after normal item drawing, paints a direction arrow rotated by heading at
	 * the first item's position; single taps are consumed while other touches pass through to the
	 * map.
	 */
	public class HeadingArrowOverlay extends ItemizedIconOverlay<OverlayItem> {

		public HeadingArrowOverlay(List<OverlayItem> aList,
				org.osmdroid.views.overlay.ItemizedIconOverlay.OnItemGestureListener<OverlayItem> aOnItemGestureListener, Context aContext) {
			super(aList, null, aContext);
		}

		@Override
		public void draw(final Canvas canvas, final MapView mapView,
				final boolean shadow) {
			// Items are drawn first so the arrow lands on top of them.
			super.draw(canvas, mapView, shadow);

			if (!overlayItems.isEmpty()) {
				GeoPoint point = (GeoPoint) overlayItems.get(0).getPoint();
				final Point p = new Point();
				// Converts the geographic point to screen pixels for the current zoom and scroll.
				mapView.getProjection().toPixels(point, p);

				// Decoded and rotated on each draw, so a change to heading appears on the next
				// redraw without any cached bitmap to refresh.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.direction_arrow_old, decodeOptions);
				Matrix matrix = new Matrix();
				matrix.postRotate(heading);
				// For angles that are not multiples of 90, the rotated bitmap's bounding box is
				// larger than the source, which is why the offsets below measure the new bitmap.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

				canvas.drawBitmap(bitmap, UiUtils.rightOffset(bitmap, 2, p.x), UiUtils.bottomOffset(bitmap, 2, p.y), null);
			}
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
			// Returning true consumes single taps here so they are not passed on to other
			// overlays.
			return true;
		}

		@Override
		public boolean onSingleTapUp(final MotionEvent e, final MapView mapView) {
			return true;
		}

		@Override
		public boolean onTouchEvent(final MotionEvent event, final MapView mapView) {
			// Returning false leaves drags and pinches to the map, so panning and zooming keep
			// working over the overlay.
			return false;
		}

	}


	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only the map label toggles: showing child 1 sets the back label, and returning to child
		// 0 restores the view-map label.
		if (v == mapLabel) {
			if (viewFlipper.getDisplayedChild() == 0) {
				mapLabel.setText(getString(R.string.label_back));
				viewFlipper.setDisplayedChild(1);
			} else {
				mapLabel.setText(getString(R.string.label_view_map));
				viewFlipper.setDisplayedChild(0);
			}
		}
	}

	/**
	 * Loads the profile and tickets off the UI thread; a CodedException stops the remaining steps
	 * and its code becomes resultCode, which onPostExecute checks before touching views.
	 */
	public class ProfileLoadTask extends AsyncTask<Void, Void, Void> {
		public int resultCode = 0;
		private ArrayList<ServiceTicket> loadedTickets;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The user is fetched and its circle built only while user is null, so later
				// resumes reuse that user and add no second polygon, while tickets are reloaded
				// every time.
				if (user == null) {
					user = ServerApi.instance.fetchUser();

					Polygon polygon = new Polygon(mapView);
					// Circle of radius .3 in TrackOverlays' units around the user's position; the
					// blue fill's alpha of 60 out of 255 keeps the map visible beneath it.
					polygon.setPoints(TrackOverlays.instance.circle(user.lat, user.lng, .3));

					Paint outlinePaint = polygon.getOutlinePaint();
					polygon.setFillColor(Color.argb(60, 0, 0, 255));
					polygon.setStrokeColor(Color.BLUE);
					outlinePaint.setStrokeWidth(1);
					outlinePaint.setPathEffect(new CornerPathEffect(0));
					outlinePaint.setAntiAlias(true);

					polygons.add(polygon);
				}
				loadedTickets = ServerApi.instance.getServiceTickets();

				// The server copy is updated only when this device's token differs from the stored
				// one, so an unchanged token costs no extra request.
				String currentDeviceToken = FishTrackerApplication.getDeviceToken();
				if (!user.deviceToken.equals(currentDeviceToken)) {
					user.deviceToken = currentDeviceToken;
					ServerApi.instance.updateUser(user);
				}
			} catch (CodedException e) {
				e.printStackTrace();
				// A failure here can leave loadedTickets unset; the non-zero resultCode keeps
				// onPostExecute from reading it.
				resultCode = e.code;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Hidden before the result check, so both the success path and the error path clear
			// the indicator.
			presenter.hideProgress();

			if (resultCode == 0) {
				if (user != null) {
					nameText.setText(user.captainName);
					phoneText.setText(user.userLogin);
					locationText.setText(user.region);
					reqNoText.setText(user.registrationNo);

					// Animates the map from its initial view to the user's stored position.
					mapView.getController().animateTo(new GeoPoint(user.lat, user.lng));

					ImageLoader loader = new ImageLoader(presenter.getApplicationContext());
					// A photo is requested only for a non-empty profilePic name, which is appended
					// to a fixed download path.
					if (user.profilePic != null && user.profilePic.length() > 0) {
						String url = new StringBuilder().append("http://www.api.example:3001/api/Containers/profiles/download/").append(user.profilePic).toString();
						if (url != null && url.trim().length() > 0) {
							loader.displayImage(url, MechanicHomeFragment.this.profilePic);
						}
					}

					// Swaps in the whole list and then notifies, because the adapter reads the
					// tickets field directly.
					tickets = loadedTickets;
					ticketAdapter.notifyDataSetChanged();
					MechanicActivity activity = (MechanicActivity) getActivity();
					int ticketCount = tickets.size();
					double latitude = user.lat;
					double longitude = user.lng;
					// When getActivity() or its locationService is null, the count and location
					// are not pushed anywhere.
					LocationUpdatesService service = activity != null ? activity.locationService : null;
					if (service != null) {
						service.pendingCount = ticketCount;
						service.savedLatitude = latitude;
						service.savedLongitude = longitude;
						// The finer circle is set only when both coordinates are positive: 12.9,
						// 74.8 sets points, while -12.9, 74.8 or 0, 0 leaves the earlier points in
						// place.
						if (latitude > 0.0 && longitude > 0.0) {
							service.points = TrackOverlays.instance.fineCircle(latitude, longitude, 1);
						}
					}
				}
			} else {
				// Non-zero codes go to the presenter's error handler, and the views keep their
				// previous contents.
				presenter.handleHttpError(resultCode);
			}
		}
	}

	/**
	 * Marks one ticket as accepted, on the server first and then on the local object, so the
	 * status only changes after the server call returns without a CodedException; params[0] must
	 * be present.
	 */
	public class AcceptTicketTask extends AsyncTask<ServiceTicket, String, Void> {

		public int resultCode = 0;

		@Override
		protected Void doInBackground(ServiceTicket... params) {
			try {
				ServerApi.instance.updateTicketStatus(params[0].id, "accepted");
				params[0].status = "accepted";
			} catch (CodedException e) {
				e.printStackTrace();
				resultCode = e.code;
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			presenter.hideProgress();

			if (resultCode == 0) {
				// Redraws the rows so the accepted ticket, still held in tickets, shows its new
				// status color.
				ticketAdapter.notifyDataSetChanged();
			} else if (resultCode == 401) {
				presenter.handleHttpError(resultCode);
			} else {
				presenter.handleHttpError(resultCode);
			}
		}
	}

	public TrackPolylineTask trackTask;
	/**
	 * Builds polylines for the latest recorded track inside a box 0.9 degrees around the latitude
	 * in params[0] and longitude in params[1], so both values must be given; visible runs are
	 * blue, and points bridging medium gaps form fully transparent lines.
	 */
	public class TrackPolylineTask extends AsyncTask<Double, Void, Void> {

		public TrackPolylineTask() {
			Calendar.getInstance();
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Double... params) {
			WayTrack track = FishTrackerApplication.database.getLatestTrack();
			FishTrackerApplication.getBooleanPref("display_track_color", true);

			if (track != null) {
				// The box spans plus and minus 0.9 degrees; for example, latitude 10.0 queries 9.1
				// to 10.9.
				double StartLatitude = params[0] - .9;
				double EndLatitude = params[0] + .9;
				double StartLongitude = params[1] - .9;
				double EndLongitude = params[1] + .9;

				ArrayList<WayTrackPoint> points = FishTrackerApplication.database.getWayPointsInBounds(
						track,
						StartLatitude,
						EndLatitude,
						StartLongitude,
						EndLongitude);

				Polyline polyline = new Polyline();
				ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
				Polyline firstPolyline = new Polyline();
				ArrayList<GeoPoint> firstGeoPoints = new ArrayList<GeoPoint>();
				Calendar first = Calendar.getInstance();
				first.setTimeInMillis(System.currentTimeMillis());
				first.set(Calendar.HOUR_OF_DAY, 0);

				Calendar point_calendar = Calendar.getInstance();
				double lastLatitude = 0;
				double lastLongitude = 0;
				for (WayTrackPoint point : points) {
					GeoPoint geo = new GeoPoint(point.lat, point.lng);
					point_calendar.setTimeInMillis(point.date);

					// A zero last position marks a fresh start, so the first point, and the first
					// point after a split, measures 0 from itself and always joins the visible
					// run; a point at exactly 0, 0 is treated the same way.
					if (lastLatitude == 0 && lastLongitude == 0) {
						lastLatitude = point.lat;
						lastLongitude = point.lng;
					}

					double dist = GeoFormat.haversineDistance(
							lastLatitude, lastLongitude, point.lat, point.lng);

					lastLatitude = point.lat;
					lastLongitude = point.lng;

					// Long jump above 500, for example 600: both pending runs are flushed and
					// reset, this point is dropped, and the next point starts a new run.
					if (dist > FAR_DISTANCE) {
						if (firstGeoPoints.size() > 0) {
							firstPolyline.setPoints(firstGeoPoints);

							Paint polylineOutlinePaint = firstPolyline.getPaint();
							// An alpha of 0 makes the gap line invisible, although it is still
							// added to polylines.
							polylineOutlinePaint.setColor(0x00000000);
							polylineOutlinePaint.setStrokeWidth(10);
							polylineOutlinePaint.setPathEffect(new CornerPathEffect(10));
							polylineOutlinePaint.setAntiAlias(true);
							polylines.add(firstPolyline);
						}

						if (geoPoints.size() > 0) {
							polyline.setPoints(geoPoints);

							Paint polylineOutlinePaint = polyline.getPaint();
							polylineOutlinePaint.setColor(Color.BLUE);
							polylineOutlinePaint.setStrokeWidth(10);
							polylineOutlinePaint.setPathEffect(new CornerPathEffect(10));
							polylineOutlinePaint.setAntiAlias(true);
							polylines.add(polyline);
						}

						firstPolyline = new Polyline();
						firstGeoPoints = new ArrayList<GeoPoint>();
						polyline = new Polyline();
						geoPoints = new ArrayList<GeoPoint>();
						lastLatitude = 0;
						lastLongitude = 0;
						continue;
					} else if (dist > NEAR_DISTANCE * 2.0) {
						if (geoPoints.size() > 0) {
							polyline.setPoints(geoPoints);

							Paint polylineOutlinePaint = polyline.getPaint();
							polylineOutlinePaint.setColor(Color.BLUE);
							polylineOutlinePaint.setStrokeWidth(10);
							polylineOutlinePaint.setPathEffect(new CornerPathEffect(10));
							polylineOutlinePaint.setAntiAlias(true);
							polylines.add(polyline);

							polyline = new Polyline();
							geoPoints = new ArrayList<GeoPoint>();
						}
						firstGeoPoints.add(geo);
					} else {
						// Near step of 200 or less: any pending gap run is flushed first, then the
						// point extends the visible run.
						if (firstGeoPoints.size() > 0) {
							firstPolyline.setPoints(firstGeoPoints);

							Paint polylineOutlinePaint = firstPolyline.getPaint();
							polylineOutlinePaint.setColor(0x00000000);
							polylineOutlinePaint.setStrokeWidth(10);
							polylineOutlinePaint.setPathEffect(new CornerPathEffect(10));
							polylineOutlinePaint.setAntiAlias(true);
							polylines.add(firstPolyline);

							firstPolyline = new Polyline();
							firstGeoPoints = new ArrayList<GeoPoint>();
						}
						geoPoints.add(geo);
					}
				}

				// Flushes whichever runs are still open when the loop ends; empty runs add
				// nothing.
				if (geoPoints.size() > 0) {
					polyline.setPoints(geoPoints);

					Paint polylineOutlinePaint = polyline.getPaint();
					polylineOutlinePaint.setColor(Color.BLUE);
					polylineOutlinePaint.setStrokeWidth(10);
					polylineOutlinePaint.setPathEffect(new CornerPathEffect(10));
					polylineOutlinePaint.setAntiAlias(true);
					polylines.add(polyline);
				}

				if (firstGeoPoints.size() > 0) {
					firstPolyline.setPoints(firstGeoPoints);

					Paint polylineOutlinePaint = firstPolyline.getPaint();
					polylineOutlinePaint.setColor(0x00000000);
					polylineOutlinePaint.setStrokeWidth(10);
					polylineOutlinePaint.setPathEffect(new CornerPathEffect(10));
					polylineOutlinePaint.setAntiAlias(true);
					polylines.add(firstPolyline);
				}

			}
			params[0].doubleValue();
			params[1].doubleValue();
			return null;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Nothing is added to mapView here, so the results stay in polylines.
			super.onPostExecute(result);
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new task is created on every resume because an AsyncTask instance can execute only
		// once; the profile and ticket list therefore refresh each time the fragment returns.
		new ProfileLoadTask().execute();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
}
