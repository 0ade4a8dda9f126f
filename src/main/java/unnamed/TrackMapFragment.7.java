package unnamed;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.github.mikephil.charting.data.Entry;
import com.rennobex.FishTrackerApplication;
import com.rennobex.model.DepthMarkers;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.SpeechBalloonOverlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.videolan.libvlc.LibVLC;

// Members used here, declared in other parts of this class:
//   public DepthMarkers depthMarkers
//   public boolean depthEnabled
//   public double fetchLat
//   public double queryLongitude
//   public DepthLayer contourMarkers
//   public static void showNearbyTracks(TrackMapFragment fragment, ArrayList list, double lat, double lng)
//   public final void refreshTracks(double lat, double lng)
//   public void setNavTarget(double lat, double lng)
//   public class TrackListAdapter, PointListAdapter, ClickableListAdapter,
//     BackgroundLoadTask, PointItemOverlay, ColorClickListener
public class TrackMapFragment extends BaseFragment implements DepthMarkers.DepthChangeListener, android.view.View.OnClickListener, TextWatcher, MapEventListener, StonePointListener, BuoyTrackListener, Marker.OnMarkerClickListener, MarkerDragListener, android.widget.CompoundButton.OnCheckedChangeListener, CyclonePanel.ColorPickerListener  {
    public double lastReading;
    public View contentView;
    public boolean detailsVisible;
    public GeoPoint currentLocation;
    public ArrayList<OverlayItem> overlayItems;
    public PointItemOverlay pointItemOverlay;
    public BackgroundLoadTask backgroundLoadTask;
    public PfzLoadTask pfzLoadTask;
    public View panelView;
    public PointListAdapter pointListAdapter;
    public ClickableListAdapter clickableListAdapter;
    public boolean detailsLocked;
    public TextView statusText;
    public Button actionButton;
    public WayTrack currentTrack;
    public int selectedPosition;
    public View listPanel;
    public ProgressBar loadingProgress;
    public TextView arrivalTimeTextView;
    public ProgressBar listProgress;
    public GeoPoint lastGeoPoint;
    public LinearLayout infoLayout;
    public TextView infoText;
    public double averageDepth;
    public float zoomLevel;
    public EditText searchInput;
    public BitmapFactory.Options bitmapOptions;
    public ImageView iconView;
    public double currentLongitude;
    public TextView detailText;
    public double currentLatitude;
    public TextView summaryText;
    public double lastDepth = -1.0;
    public ArrayList<SpeechBalloonOverlay> balloonOverlays = new ArrayList<>();
    public ArrayList<WayTrack> favoriteTracks = new ArrayList<>();
    public LibVLC libVlc = null;
    public DecimalFormat coordFormat = new DecimalFormat("0.#");
    public ArrayList<StonePoint> stonePoints;
    public ArrayList<StonePoint> visibleStonePoints;
    public boolean stonesVisible;
    public ArrayList<Polyline> trackLines;
    public ArrayList<Polyline> routeLines;
    public boolean isLoadingTracks;
    public ArrayList<Long> filterTrackIds;
    public DecimalFormat distanceFormat;
    public int refreshCount;
    public ColorClickListener colorClickListener;

    public class PfzLoadTask extends AsyncTask {
        public double longitude;

        @Override
        public Object doInBackground(Object[] params) {
            // The execute() arguments must be Double values, latitude first and then longitude, or
            // this cast and the indexing below fail.
            Double[] arrDouble = (Double[])params;
            // The first argument is read but discarded; only the longitude is kept, and the dialog
            // or list uses currentLatitude as the latitude.
            arrDouble[0].doubleValue();
            this.longitude = arrDouble[1].doubleValue();
            // Nothing is fetched here; the task passes the current favoriteTracks list through to
            // onPostExecute on the UI thread.
            return favoriteTracks;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute((ArrayList)result);
            // The layout decides the presentation: a RelativeLayout list panel gets a popup dialog
            // of tracks, while a ViewFlipper gets the list shown in place. Any other panel type
            // shows nothing.
            if (listPanel instanceof RelativeLayout) {
                // The value 8 is View.GONE, which hides the list spinner once results are ready.
                listProgress.setVisibility(8);
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View pfzView = inflater.inflate(com.rennobex.hd.R.layout.pfz_popup, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(pfzView);
                ListView pfzList = (ListView)pfzView.findViewById(com.rennobex.hd.R.id.pfzList);
                TrackListAdapter adapter = new TrackListAdapter(getActivity(), favoriteTracks, currentLatitude, longitude);
                pfzList.setAdapter(adapter);
                AlertDialog dialog = builder.create();
                // The dialog is created before the listeners so that item picks and the done
                // button can dismiss it.
                pfzList.setOnItemClickListener(new WayTrackPickListener(TrackMapFragment.this, dialog, adapter));
                Button btn = (Button)pfzView.findViewById(com.rennobex.hd.R.id.done);
                btn.setOnClickListener(new PfzDoneListener(TrackMapFragment.this, dialog));
                dialog.show();
            } else
            if (listPanel instanceof ViewFlipper) {
                showNearbyTracks(TrackMapFragment.this, favoriteTracks, currentLatitude, longitude);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public PfzLoadTask() {
        }
    }

    public class PositionUpdateTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            Double[] arrDouble = (Double[])params;
            // While tracks are loading, the incoming coordinates are ignored and the last fetch
            // position is reused, so depths and contours stay tied to that position.
            if (!isLoadingTracks)
            {
                fetchLat = arrDouble[0].doubleValue();
                queryLongitude = arrDouble[1].doubleValue();
            }
            // This runs off the UI thread, so depthMarkers and contourMarkers must tolerate a call
            // from a background thread.
            depthMarkers.loadDepths(fetchLat, queryLongitude, depthEnabled);
            contourMarkers.setTarget(fetchLat, queryLongitude);
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute((Void) result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public PositionUpdateTask() {
        }
    }

    /**
     * This is the popup for one track on the map. Its buttons toggle the track filter, edit
     * folder, colour and notes, shift the track, navigate to it, or delete it.
     */
    public class TrackInfoWindow extends InfoWindow implements android.view.View.OnClickListener {

        public WayTrack track;

        public TrackInfoWindow(int layoutId, MapView mapView, WayTrack track) {
            super(layoutId, mapView);
            this.track = track;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == com.rennobex.hd.R.id.hide) {
                InfoWindow.closeAllInfoWindowsOn(mapView);
                // The hide button is a toggle. If any filter is active it clears all filter ids,
                // otherwise it filters to this track alone. It never adds a second id.
                if (filterTrackIds.size() > 0) {
                    filterTrackIds.clear();
                    currentTrack = null;
                    // The value 4 is View.INVISIBLE and 0 is View.VISIBLE, so the arrival time is
                    // shown only while a single track is selected.
                    arrivalTimeTextView.setVisibility(4);
                    averageDepth = 0.0D;
                } else {
                    filterTrackIds.add(Long.valueOf(track.id));
                    currentTrack = track;
                    arrivalTimeTextView.setVisibility(0);
                    averageDepth = 0.0D;
                }
                // Tracks are redrawn only when a location fix exists; without one, the filter
                // change takes effect on the next refresh.
                if (currentLocation != null)
                    refreshTracks(currentLocation.getLatitude(), currentLocation.getLongitude());
            } else
            if (view.getId() == com.rennobex.hd.R.id.move) {
                InfoWindow.closeAllInfoWindowsOn(mapView);
                // The colour is reset before the dialog opens, so a choice from an earlier edit
                // does not carry over into this save.
                colorClickListener.selectedColor = null;
                View folderView = UiUtils.inflate(TrackMapFragment.this, com.rennobex.hd.R.layout.folder_popup, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(folderView);
                TextView color1 = (TextView) folderView.findViewById(com.rennobex.hd.R.id.color1);
                TextView color2 = (TextView) folderView.findViewById(com.rennobex.hd.R.id.color2);
                TextView color3 = (TextView) folderView.findViewById(com.rennobex.hd.R.id.color3);
                TextView color4 = (TextView) folderView.findViewById(com.rennobex.hd.R.id.color4);
                TextView color5 = (TextView) folderView.findViewById(com.rennobex.hd.R.id.color5);
                TextView trackColorView = (TextView) folderView.findViewById(com.rennobex.hd.R.id.trackColor);
                View colorView = folderView.findViewById(com.rennobex.hd.R.id.colorView);
                // Only type 0 tracks can be recoloured; for all other types the colour controls
                // are hidden but stay in the layout.
                if (track.trackType != 0) {
                    colorView.setVisibility(4);
                    trackColorView.setVisibility(4);
                }
                color1.setOnClickListener(colorClickListener);
                color2.setOnClickListener(colorClickListener);
                color3.setOnClickListener(colorClickListener);
                color4.setOnClickListener(colorClickListener);
                color5.setOnClickListener(colorClickListener);
                colorClickListener.showColor(trackColorView, track.color);
                Spinner folderSpinner = (Spinner) folderView.findViewById(com.rennobex.hd.R.id.folder);
                ArrayList folders = FishTrackerApplication.database.getFolders(2);
                // The placeholder at index 0 shifts every real folder down by one, so selection
                // indexes are one higher than positions in the database list.
                folders.add(0, "--SELECT--");
                folderSpinner.setAdapter(new ArrayAdapter(getActivity(), com.rennobex.hd.R.layout.spinner_text_row, folders));
                String folder = track.folder;
                // A blank or null folder leaves the spinner on the placeholder. A folder name that
                // is not in the list also leaves it there.
                if (folder != null && folder.trim().length() > 0) {
                    for (int i = 0; i < folderSpinner.getCount(); i++) {
                        if (((String) folderSpinner.getAdapter().getItem(i)).equals(track.folder)) {
                            folderSpinner.setSelection(i);
                            break;
                        }
                    }
                }
                EditText notesInput = (EditText) folderView.findViewById(com.rennobex.hd.R.id.notes);
                notesInput.setHint(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_note));
                notesInput.setText(track.notes);
                AlertDialog dialog = builder.create();
                ((Button) folderView.findViewById(com.rennobex.hd.R.id.done)).setOnClickListener(new EditDialogDoneListener(TrackMapFragment.this, dialog));
                ((Button) folderView.findViewById(com.rennobex.hd.R.id.save))
                        .setOnClickListener(new TrackEditSaveListener(TrackMapFragment.this, track, notesInput, folderSpinner, dialog));
                dialog.show();
            } else
            if (view.getId() == com.rennobex.hd.R.id.moveTrack) {
                InfoWindow.closeAllInfoWindowsOn(mapView);
                ArrayList<WayTrackPoint> waypoints = FishTrackerApplication.database.getWayPoints(track);
                View moveView = UiUtils.inflate(TrackMapFragment.this, com.rennobex.hd.R.layout.move_location_alert, null);
                RadioButton leftButton = (RadioButton) moveView.findViewById(com.rennobex.hd.R.id.left);
                EditText distanceInput = (EditText) moveView.findViewById(com.rennobex.hd.R.id.distance);
                distanceInput.setHint("Points");
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(moveView);
                // The dialog cannot be cancelled, so it closes only through Go or Cancel.
                builder.setCancelable(false).setPositiveButton("Go", new TrackMoveListener(TrackMapFragment.this, distanceInput, leftButton, waypoints, track));
                builder.setNegativeButton("Cancel", new TrackMoveCancelListener(TrackMapFragment.this));
                builder.show();
            } else
            if (view.getId() == com.rennobex.hd.R.id.watch) {
                double trackLat, trackLon;
                double distToStart = GeoFormat.haversineDistance(currentLatitude, currentLongitude, track.startLatitude, track.startLongitude);
                double distToEnd = GeoFormat.haversineDistance(currentLatitude, currentLongitude, track.endLatitude, track.endLongitude);
                // Navigation goes to whichever end of the track is nearer the current position. On
                // a tie, the end point is chosen.
                if (distToStart < distToEnd) {
                    trackLat = track.startLatitude;
                    trackLon = track.startLongitude;
                } else {
                    trackLat = track.endLatitude;
                    trackLon = track.endLongitude;
                }
                setNavTarget(trackLat, trackLon);
                InfoWindow.closeAllInfoWindowsOn(mapView);
            } else
            if (view.getId() == com.rennobex.hd.R.id.delete) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton(UiUtils.buildConfirmLabel(com.rennobex.hd.R.string.label_delete_confirm, builder, true, com.rennobex.hd.R.string.label_yes), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WayTrack deleted = track;
                        // Tracks that have a remote id keep their WayTrack row. Only their points
                        // and events are removed, and "modified_tracks" is flagged for a later
                        // sync. Local-only tracks are deleted outright.
                        if (deleted.remoteId > 0) {
                            TrackDatabase trackDatabase = FishTrackerApplication.database;
                            FishTrackerApplication.savePreference("modified_tracks", true);
                            trackDatabase.db.delete("WayPoint", UiUtils.newBuilder("wayId=").append(deleted.id).toString(), null);
                            trackDatabase.db.delete("FloatPoint", UiUtils.newBuilder("track_id=").append(deleted.id).toString(), null);
                            trackDatabase.db.delete("GeoEventTable", UiUtils.newBuilder("exp_id=").append(deleted.id).toString(), null);
                        } else {
                            FishTrackerApplication.database.deleteTrack(deleted);
                        }
                        TrackOverlays.instance.evictTrack(track);
                        InfoWindow.closeAllInfoWindowsOn(mapView);
                        // The track is then marked with type 1001 and saved again, so in the
                        // local-only case it is written back after deleteTrack.
                        track.trackType = 1001;
                        FishTrackerApplication.database.saveTrack(track);
                        if (currentLocation != null)
                            refreshTracks(currentLocation.getLatitude(), currentLocation.getLongitude());
                    }
                });
                Translations translations = Translations.getInstance();
                builder.setNegativeButton(translations.translateToCurrentLanguage(com.rennobex.hd.R.string.label_no), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InfoWindow.closeAllInfoWindowsOn(mapView);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        @Override
        public void onClose() {
            InfoWindow.closeAllInfoWindowsOn(mapView);
            // A locked details panel stays marked visible when the window closes.
            if (!detailsLocked)
                detailsVisible = false;
        }

        @Override
        public void onOpen(Object item) {
            // Closing all windows first keeps only one track popup open at a time.
            InfoWindow.closeAllInfoWindowsOn(mapView);
            detailsVisible = true;

            TextView coordsLabel = (TextView) mView.findViewById(com.rennobex.hd.R.id.position);
            coordsLabel.setText(new StringBuffer().append(track.formatStart(" / ")).append("\nTo\n").append(track.formatEnd(" / ")).toString());

            View ownerInfo = mView.findViewById(com.rennobex.hd.R.id.ownerView);
            // The owner is shown only for tracks owned by someone else. An ownerId of 0, or the
            // current consumer id, hides the row.
            if (track.ownerId != 0 && track.ownerId != FishTrackerApplication.getConsumerId()) {
                TextView ownerLabel = (TextView) mView.findViewById(com.rennobex.hd.R.id.ownerLbl);
                UiUtils.setLabel(ownerLabel, UiUtils.getLabel(com.rennobex.hd.R.string.label_owner, ownerLabel), ":");
                TextView ownerValue = (TextView) mView.findViewById(com.rennobex.hd.R.id.owner);
                ownerValue.setText(track.ownerName);
            } else {
                ownerInfo.setVisibility(8);
            }

            LinearLayout notesPanel = (LinearLayout) mView.findViewById(com.rennobex.hd.R.id.notesView);
            if (track.notes != null && track.notes.length() > 0) {
                notesPanel.setVisibility(0);
            } else {
                notesPanel.setVisibility(8);
            }
            TextView notesValue = (TextView) mView.findViewById(com.rennobex.hd.R.id.notes);
            TextView notesLabel = (TextView) mView.findViewById(com.rennobex.hd.R.id.notesLbl);
            UiUtils.setLabel(notesLabel, UiUtils.getLabel(com.rennobex.hd.R.string.label_note, notesLabel), ":");
            notesValue.setText(track.notes);

            TextView dateLabel = (TextView) mView.findViewById(com.rennobex.hd.R.id.dateLbl);
            UiUtils.setLabel(dateLabel, UiUtils.getLabel(com.rennobex.hd.R.string.label_time, dateLabel), ":");
            TextView dateValue = (TextView) mView.findViewById(com.rennobex.hd.R.id.date);
            dateValue.setText(track.formatDate());

            TextView distValue = (TextView) mView.findViewById(com.rennobex.hd.R.id.distance);
            TextView distLabel = (TextView) mView.findViewById(com.rennobex.hd.R.id.distanceLbl);
            UiUtils.setLabel(distLabel, UiUtils.getLabel(com.rennobex.hd.R.string.label_distance, distLabel), ":");
            ArrayList<WayTrackPoint> waypoints = FishTrackerApplication.database.getWayPoints(track);
            double totalDist = 0;
            WayTrackPoint prev = null;

            // This sums the great-circle legs between consecutive waypoints. With fewer than two
            // points the total stays 0.
            for (WayTrackPoint wp : waypoints) {
                if (prev != null) {
                    totalDist += GeoFormat.haversineDistance(prev.lat, prev.lng, wp.lat, wp.lng);
                }
                prev = wp;
            }
            // The distance goes through the speed-unit conversion and label, so it is displayed in
            // the user's speed unit family.
            distValue.setText(new StringBuffer().append(distanceFormat.format(FishTrackerApplication.convertSpeedToUnits(totalDist))).append(" ").append(FishTrackerApplication.getSpeedUnitLabel()).toString());

            // The type and net icons are only ever made visible here, never hidden. A reused view
            // could keep an icon from an earlier track.
            if (track.trackType > 0) {
                ImageView trackIcon = (ImageView) mView.findViewById(com.rennobex.hd.R.id.trackType);
                trackIcon.setVisibility(0);
                trackIcon.setImageResource(WayTrack.getTrackIcon(track.trackType));
            }
            if (track.netType > 0) {
                ImageView netIcon = (ImageView) mView.findViewById(com.rennobex.hd.R.id.netType);
                netIcon.setVisibility(0);
                netIcon.setImageResource(WayTrack.getNetIcon(track.netType));
            }

            TextView ratingLabel = (TextView) mView.findViewById(com.rennobex.hd.R.id.ratingLbl);
            ratingLabel.setText(Translations.getInstance().translateForCurrentUser(com.rennobex.hd.R.string.label_rating));
            TextView moonLabel = (TextView) mView.findViewById(com.rennobex.hd.R.id.moonLbl);
            moonLabel.setText(Translations.getInstance().translateForCurrentUser(com.rennobex.hd.R.string.label_moon));

            ImageView phaseIcon = (ImageView) mView.findViewById(com.rennobex.hd.R.id.phaseImageView);
            Calendar cal = Calendar.getInstance();
            // Calendar fields 5, 2 and 1 are DAY_OF_MONTH, MONTH and YEAR. MONTH is zero-based,
            // hence the +1, so the moon phase uses today and not the track date.
            int day = cal.get(5);
            int month = cal.get(2) + 1;
            int year = cal.get(1);
            double jd = GeoFormat.julianDay(year, month, day, 0.0);
            String[] phaseData = GeoFormat.moonPhase(jd);
            int phaseInt = Integer.valueOf(phaseData[3]);
            // phaseData[3] is treated as a 1-based index into MOON_ICONS. A 0 or an out-of-range
            // value throws.
            phaseIcon.setImageResource(MoonPhase.MOON_ICONS[phaseInt - 1]);

            MoonPhase moonPhase = new MoonPhase(track.startLatitude, track.startLongitude, year, month, day);
            moonPhase.calculate();

            // The score is rounded through the "0.#" format and then parsed as an int. This works
            // only while the formatted value has no fraction: for example, 3.0 formats as "3", but
            // 3.4 formats as "3.4" and parseInt throws.
            int rating = Integer.parseInt(coordFormat.format(moonPhase.phaseScore));
            // The rating is capped at 5 stars. No lower bound is applied.
            if (rating > 5)
                rating = 5;
            RatingBar ratingBar = (RatingBar) mView.findViewById(com.rennobex.hd.R.id.ratingBar);
            ratingBar.setRating(rating);

            TextView riseText = (TextView) mView.findViewById(com.rennobex.hd.R.id.majorTimeTextView);
            TextView setText = (TextView) mView.findViewById(com.rennobex.hd.R.id.minorTimeTextView);
            riseText.setText(new StringBuffer().append(moonPhase.getRiseTimes()).append("\n").toString());
            setText.setText(new StringBuffer().append(moonPhase.getSetTimes()).append("\n").toString());

            Button hideBtn = (Button) mView.findViewById(com.rennobex.hd.R.id.hide);
            hideBtn.setVisibility(0);
            hideBtn.setOnClickListener(this);

            Button deleteBtn = (Button) mView.findViewById(com.rennobex.hd.R.id.delete);
            deleteBtn.setOnClickListener(this);
            deleteBtn.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_delete));
            Button watchBtn = (Button) mView.findViewById(com.rennobex.hd.R.id.watch);
            watchBtn.setVisibility(0);
            watchBtn.setOnClickListener(this);
            watchBtn.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_continue));
            Button editTrackBtn = (Button) mView.findViewById(com.rennobex.hd.R.id.move);
            editTrackBtn.setVisibility(0);
            editTrackBtn.setOnClickListener(this);
            editTrackBtn.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_edit));
            Button moveBtn = (Button) mView.findViewById(com.rennobex.hd.R.id.moveTrack);
            moveBtn.setVisibility(0);
            moveBtn.setOnClickListener(this);
            moveBtn.setText(Translations.getInstance().translateToCurrentLanguage(com.rennobex.hd.R.string.label_move));

            // The hide button label reflects the filter state: "off" with a red dot while a filter
            // is active, "on" with a green dot otherwise.
            if (filterTrackIds.size() > 0) {
                hideBtn.setText(getString(com.rennobex.hd.R.string.label_off));
                hideBtn.setCompoundDrawablesWithIntrinsicBounds(0, com.rennobex.hd.R.drawable.red_circle_small, 0, 0);
            } else {
                hideBtn.setText(getString(com.rennobex.hd.R.string.label_on));
                hideBtn.setCompoundDrawablesWithIntrinsicBounds(0, com.rennobex.hd.R.drawable.green_circle_small, 0, 0);
            }

            // Tapping anywhere else on the popup closes it.
            mView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
        }
    }

    /**
     * This chart marker shows the date and position of the waypoint under a highlighted chart
     * entry.
     */
    public class TrackMarkerView extends ChartMarkerView {

        public ArrayList<WayTrackPoint> points = new ArrayList<>();
        public final TextView positionView;
        public final TextView titleView;

        public TrackMarkerView(Context context, int layoutId, ArrayList<WayTrackPoint> points) {
            super(context, layoutId);
            this.points = points;
            positionView = (TextView)findViewById(com.rennobex.hd.R.id.position);
            titleView = (TextView)findViewById(com.rennobex.hd.R.id.title);
        }

        @Override
        public LabelAnchor getOffset() {
            // The offset centres the marker horizontally and places it fully above the touched
            // point.
            return new LabelAnchor(-(getWidth() / 2), -getHeight());
        }

        @Override
        public void refreshContent(Entry entry, ChartHighlight highlight) {
            // The entry's x value, truncated to an int, must be a valid index into points. Entries
            // must be added in waypoint order.
            WayTrackPoint wp = points.get((int)entry.b());
            titleView.setText(wp.formatDate());
            StringBuffer sb = new StringBuffer();
            // The latitude is written with its separator first, then the longitude is appended in
            // degrees and minutes.
            UiUtils.appendCoordinates(wp.lat, true, sb, " / ");
            sb.append(GeoFormat.formatDegreesMinutes(wp.lng, false));
            positionView.setText(sb.toString());
            super.refreshContent(entry, highlight);
        }
    }

}
