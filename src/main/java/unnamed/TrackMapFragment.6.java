package unnamed;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.github.mikephil.charting.data.Entry;
import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;
import com.rennobex.model.ContourMarkers;
import com.rennobex.model.DepthMarkers;
import com.rennobex.model.StonePoint;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.videolan.libvlc.util.VLCVideoLayout;

public class TrackMapFragment extends BaseFragment
        implements DepthMarkers.DepthChangeListener, View.OnClickListener, TextWatcher, MapEventListener, StonePointListener,
        BuoyTrackListener, Marker.OnMarkerClickListener, MarkerDragListener, CompoundButton.OnCheckedChangeListener, CyclonePanel.ColorPickerListener {

    public LoadTracksTask tracksTask;
    public ArrayList<StonePoint> stonePoints;
    public ArrayList<StonePoint> stonePoints2;
    public View contentView;
    public View listPanel;
    public View buttonPanel;
    public View buttonPanel2;
    public View infoPanel;
    public View infoPanel2;
    public View destinationPanel;
    public View filterPanel;
    public EditText bearingInput;
    public TextView distanceText;
    public TextView statusText;
    public BasicPointAdapter listAdapter;
    public SonarPointAdapter actionAdapter;
    public Button actionButton;
    public TextView titleText;
    public View emptyView;
    public ProgressBar progressBar;
    public ProgressBar loadingBar;

    public GeoPoint mapCenter;

    public DepthLayer depthLayer;
    public ContourMarkers contourMarkers;

    public TideOverlay tideData;

    // Overlay holding the markers of the route being edited.
    public MarkerTrackOverlay routeOverlay;

    public float bearing2;
    public double currentLongitude;
    public double currentLatitude;

    /**
     * -1.0 is the value these fields hold until a longitude is assigned.
     */
    public double anchorLongitude = -1.0, cachedLongitude = -1.0;
    public boolean dataLoaded;

    public BitmapFactory.Options decodeOptions;

    public VLCVideoLayout videoLayout = null;

    public class ContourLoadTask extends AsyncTask {
        public ContourLoadTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object ... objects) {
            // The task must be started with exactly two Double arguments, which are passed on to
            // contourMarkers.refresh in that order. A missing argument fails before the try block;
            // failures inside refresh are only logged.
            Double[] params = (Double[]) objects;
            params[0].doubleValue();
            params[1].doubleValue();

            try {
                contourMarkers.refresh(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
        }
    }

    public class NetTypeSpinnerAdapter extends ArrayAdapter<String> {
        public NetTypeSpinnerAdapter(Context context, int resId, String [] tabs) {
            super(context, resId, tabs);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, parent);
        }

        /**
         * Every call inflates a new row and ignores convertView, so no state from an earlier
         * position can carry over. Position 0 gets no icon; INVISIBLE rather than GONE keeps the
         * icon's space, so the text lines up with the rows that do have one.
         */
        public View buildRow(int position, ViewGroup parent) {
            View row = getActivity().getLayoutInflater().inflate(R.layout.net_type_row, parent, false);

            if (position > 0) {
                ImageView iconView = (ImageView) row.findViewById(R.id.imageViewStone);
                iconView.setImageResource(WayTrack.getNetIcon(position));
            }
            else {
                ImageView iconView = (ImageView) row.findViewById(R.id.imageViewStone);
                iconView.setVisibility(View.INVISIBLE);
            }

            TextView textLabel = (TextView) row.findViewById(R.id.textView);
            WayTrack.getDefaultLabel();
            textLabel.setText("");
            return row;
        }
    }


    public class TrackTypeSpinnerAdapter extends ArrayAdapter<String> {
        public TrackTypeSpinnerAdapter(Context context, int resId, String [] tabs) {
            super(context, resId, tabs);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, parent);
        }

        /**
         * Position 0 hides its icon the same way as the net type rows, but it still gets a name
         * and a colour swatch, because the name and colour lookups run for every position.
         */
        public View buildRow(int position, ViewGroup parent) {
            View row = getActivity().getLayoutInflater().inflate(R.layout.track_type_row, parent, false);

            if (position > 0) {
                ImageView iconView = (ImageView) row.findViewById(R.id.imageViewStone);
                iconView.setImageResource(WayTrack.getTrackIcon(position));
            }
            else {
                ImageView iconView = (ImageView) row.findViewById(R.id.imageViewStone);
                iconView.setVisibility(View.INVISIBLE);
            }

            TextView textView = (TextView) row.findViewById(R.id.textView);
            textView.setText(WayTrack.getTrackTypeName(position));

            View colorView = row.findViewById(R.id.colorView);
            colorView.setBackgroundColor(WayTrack.getTrackColor(position));

            return row;
        }
    }


    public class TrackListAdapter extends BaseAdapter {
        public class TrackRowHolder {
            public TextView notesView;
            public TextView positionView;
            public TextView distanceView;
            public TextView ownerNameView;
            public ImageView trackTypeView;
            public ImageView netTypeView;
        };

        public double referenceLatitude;
        public double referenceLongitude;

        public List<WayTrack> tracks = new ArrayList();
        public LayoutInflater inflater;
        public String noteLabel;
        public String ownerLabel;


        /**
         * The labels are looked up once through the current-language translation when the adapter
         * is built. A language change only shows up in a new adapter.
         */
        public TrackListAdapter(Context context, ArrayList<WayTrack> points, double latitude, double longitude) {
            noteLabel = getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_note)) + ": ";
            getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_delete));
            getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_speed));
            getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_continue));
            getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_send));
            ownerLabel = getString(Translations.getInstance().translateToCurrentLanguage(R.string.label_owner));
            inflater = LayoutInflater.from(context);
            tracks = points;
            referenceLatitude = latitude;
            referenceLongitude = longitude;
        }

        @Override
        public int getCount() {
            return tracks.size();
        }

        @Override
        public Object getItem(int i) {
            if (tracks != null) {
                if (i < tracks.size())
                    return tracks.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = convertView;

            TrackRowHolder holder;

            // A new row stores its holder in its tag. A recycled row reads the holder back, so the
            // same row layout must be used for every position.
            if (convertView == null) {
                view = inflater.inflate(R.layout.track_map_row, null);

                holder = new TrackRowHolder();
                holder.notesView = (TextView) view.findViewById(R.id.notes);
                holder.positionView = (TextView) view.findViewById(R.id.position);
                holder.distanceView = (TextView) view.findViewById(R.id.distance);
                holder.ownerNameView = (TextView) view.findViewById(R.id.ownerName);
                holder.trackTypeView = (ImageView) view.findViewById(R.id.trackTypeDetail);
                holder.netTypeView = (ImageView) view.findViewById(R.id.netTypeDetail);
                view.setTag(holder);
            }
            else {
                holder = (TrackRowHolder) convertView.getTag();
            }

            // An ownerId of 0, or one equal to this consumer's id, leaves the owner line blank, so
            // only tracks owned by someone else show an owner name.
            WayTrack track = tracks.get(i);
            if (track.ownerId == 0 || track.ownerId == FishTrackerApplication.getConsumerId()) {
                holder.ownerNameView.setText("");
            }
            else {
                UiUtils.setLabeledText(new StringBuilder().append(ownerLabel).append(": "), track.ownerName, holder.ownerNameView);
            }

            // A null or empty note hides the line with GONE, and the text is also cleared so a
            // recycled row cannot keep an earlier track's note.
            if (track.note != null && track.note.length() > 0) {
                UiUtils.setLabeledText(new StringBuilder().append(noteLabel), track.note, holder.notesView);
                holder.notesView.setVisibility(View.VISIBLE);
            }
            else {
                holder.notesView.setText("");
                holder.notesView.setVisibility(View.GONE);
            }


            double startDistance = GeoFormat.haversineDistance(referenceLatitude, referenceLongitude, track.startLatitude, track.startLongitude);
            double endDistance = GeoFormat.haversineDistance(referenceLatitude, referenceLongitude, track.endLatitude, track.endLongitude);

            // Show the track end nearest to the reference point.
            if (startDistance < endDistance) {
                holder.positionView.setText(track.describeStart(" / "));

                double distance = GeoFormat.haversineDistance(track.startLatitude, track.startLongitude, currentLatitude, currentLongitude);
                StringBuffer sb = new StringBuffer();
                sb.append(GeoFormat.formatDistance(distance)).append(", ");
                float bearing = GeoFormat.bearing(currentLatitude, currentLongitude, track.startLatitude, track.startLongitude);

                sb.append(UiUtils.labelBuilder("Brg:")
                        .append(GeoFormat.formatDegreesPadded(Math.round(bearing)))
                        .toString());

                holder.distanceView.setText(sb);
            }
            else {
                holder.positionView.setText(track.describeEnd(" / "));

                double distance = GeoFormat.haversineDistance(track.endLatitude, track.endLongitude, currentLatitude, currentLongitude);
                StringBuffer sb = new StringBuffer();
                sb.append(GeoFormat.formatDistance(distance)).append(", ");
                float bearing = GeoFormat.bearing(currentLatitude, currentLongitude, track.endLatitude, track.endLongitude);

                sb.append(UiUtils.labelBuilder("Brg:")
                        .append(GeoFormat.formatDegreesPadded(Math.round(bearing)))
                        .toString());

                holder.distanceView.setText(sb);
            }

            // A type of 0 or less means no type is set, so the icon is removed from the layout
            // rather than left blank.
            if (track.trackType > 0) {
                holder.trackTypeView.setImageResource(WayTrack.getTrackIcon(track.trackType));
                holder.trackTypeView.setVisibility(View.VISIBLE);
            }
            else {
                holder.trackTypeView.setVisibility(View.GONE);
            }

            if (track.netType > 0) {
                holder.netTypeView.setImageResource(WayTrack.getNetIcon(track.netType));
                holder.netTypeView.setVisibility(View.VISIBLE);
            }
            else {
                holder.netTypeView.setVisibility(View.GONE);
            }

            return view;
        }
    }


    public class SonarPointAdapter extends BaseAdapter implements View.OnClickListener {
        public class SonarRowHolder {
            public TextView pointView;
            public TextView distanceView;
            public TextView notesView;
            public ImageView stoneView;
            public ImageView deleteView;
        };

        public ArrayList<StonePoint> stonePoints = new ArrayList();
        public LayoutInflater inflater = null;


        public SonarPointAdapter(Context context, ArrayList<StonePoint> points) {
            stonePoints = points;
            FishTrackerApplication.getSpeedUnitLabel();
            inflater = (LayoutInflater)context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * An index out of range gives null instead of an exception, and getView then returns the
         * row without filling it in.
         */
        @Override
        public StonePoint getItem(int index) {
            try {
                return stonePoints.get(index);
            }
            catch (Exception e) {
            }
            return null;
        }

        @Override
        public int getCount() {
            return stonePoints.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            SonarRowHolder holder;

            if (convertView == null) {
                vi = inflater.inflate(R.layout.sonar_row, null);

                holder = new SonarRowHolder();
                holder.pointView = (TextView) vi.findViewById(R.id.point);
                holder.distanceView = (TextView) vi.findViewById(R.id.distance);
                holder.notesView = (TextView) vi.findViewById(R.id.notes);
                holder.stoneView = (ImageView) vi.findViewById(R.id.stone);
                holder.deleteView = (ImageView) vi.findViewById(R.id.delete);

                vi.setTag(holder);
            }
            else {
                holder = (SonarRowHolder) vi.getTag();
            }

            // Any failure while filling the row is logged and the row is still returned, so one
            // bad point cannot break the whole list.
            try {
                StonePoint stonePoint = getItem(position);
                if (stonePoint == null) {
                    return vi;
                }
                StringBuilder sb = new StringBuilder();

                sb.append(GeoFormat.formatDegreesMinutes(stonePoint.latitude, true)).append(", ");
                sb.append(GeoFormat.formatDegreesMinutes(stonePoint.longitude, false));

                // The listener and tag are set again on every bind because the row may be recycled
                // for a different point.
                holder.deleteView.setOnClickListener(this);
                holder.deleteView.setTag(stonePoint);
                holder.pointView.setText(sb.toString());

                double distance = GeoFormat.haversineDistance(stonePoint.latitude, stonePoint.longitude, currentLatitude, currentLongitude);
                StringBuffer sb2 = new StringBuffer();
                sb2.append(GeoFormat.formatDistance(distance)).append(", ");
                sb2.append("Brg:" + GeoFormat.formatDegreesPadded(Math.round(GeoFormat.bearing(currentLatitude, currentLongitude, stonePoint.latitude, stonePoint.longitude))));

                holder.distanceView.setText(sb2);

                if (stonePoint.notes != null && stonePoint.notes.length() > 0) {
                    holder.notesView.setText(stonePoint.notes);
                    holder.notesView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.notesView.setText("");
                    holder.notesView.setVisibility(View.GONE);
                }

                holder.stoneView.setImageResource(StonePoint.getIconResource(stonePoint.stoneType));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return vi;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.delete) {
                // The delete icon's tag is set in getView to the row's point, so the tag tells
                // which point the click is for.
                final StonePoint stonePoint = (StonePoint)view.getTag();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setPositiveButton(UiUtils.buttonLabel(R.string.label_delete_confirm, builder, true, R.string.label_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FishTrackerApplication.database.deleteStonePoint(stonePoint);
                                stonePoints.remove(stonePoint);
                                stonePoints2.remove(stonePoint);
                                notifyDataSetChanged();
                                updateCountLabel();
                                startTrackLoad(
                                        mapView.getMapCenter().getLatitude(),
                                        mapView.getMapCenter().getLongitude());
                            }
                        }
                );
                builder.setNegativeButton(Translations.getInstance().translateToCurrentLanguage(R.string.label_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    public class StonePointAdapter extends BaseAdapter {
        public class BasicRowHolder {
            public TextView pointView;
            public TextView distanceView;
            public TextView notesView;
            public ImageView stoneView;
            public ImageView navigateView;
        };

        public ArrayList<StonePoint> stonePoints = new ArrayList();
        public LayoutInflater inflater = null;

        public StonePointAdapter(Context context, ArrayList<StonePoint> points) {
            stonePoints = points;
            FishTrackerApplication.getSpeedUnitLabel();
            inflater = (LayoutInflater)context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public StonePoint getItem(int index) {
            try {
                return stonePoints.get(index);
            }
            catch (Exception e) {
            }
            return null;
        }

        @Override
        public int getCount() {
            return stonePoints.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            BasicRowHolder holder;

            if (convertView == null) {
                vi = inflater.inflate(R.layout.basic_view_row, null);

                holder = new BasicRowHolder();
                holder.pointView = (TextView) vi.findViewById(R.id.point);
                holder.distanceView = (TextView) vi.findViewById(R.id.distance);
                holder.notesView = (TextView) vi.findViewById(R.id.notes);
                holder.stoneView = (ImageView) vi.findViewById(R.id.stone);
                holder.navigateView = (ImageView) vi.findViewById(R.id.navigate);
                // The navigate icon is hidden only when the row is first inflated. Nothing in this
                // adapter shows it again, so the state carries over safely when the row is
                // recycled.
                holder.navigateView.setVisibility(View.INVISIBLE);

                vi.setTag(holder);
            }
            else {
                holder = (BasicRowHolder) vi.getTag();
            }

            try {
                StonePoint stonePoint = getItem(position);
                if (stonePoint == null) {
                    return vi;
                }
                StringBuilder sb = new StringBuilder();

                sb.append(GeoFormat.formatDegreesMinutes(stonePoint.latitude, true)).append(", ");
                sb.append(GeoFormat.formatDegreesMinutes(stonePoint.longitude, false));

                holder.pointView.setText(sb.toString());

                double distance = GeoFormat.haversineDistance(stonePoint.latitude, stonePoint.longitude, currentLatitude, currentLongitude);
                StringBuffer sb2 = new StringBuffer();
                sb2.append(GeoFormat.formatDistance(distance)).append(", ");
                sb2.append("Brg:" + GeoFormat.formatDegreesPadded(Math.round(GeoFormat.bearing(currentLatitude, currentLongitude, stonePoint.latitude, stonePoint.longitude))));
                holder.distanceView.setText(sb2);

                if (stonePoint.notes != null && stonePoint.notes.length() > 0) {
                    holder.notesView.setText(stonePoint.notes);
                    holder.notesView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.notesView.setText("");
                    holder.notesView.setVisibility(View.GONE);
                }

                holder.stoneView.setImageResource(StonePoint.getIconResource(stonePoint.stoneType));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return vi;
        }

    }


    public class BasicPointAdapter extends BaseAdapter {
        public ArrayList<NearestSpot> points = new ArrayList();
        public LayoutInflater inflater = null;

        /**
         * Keys sort in descending order because the comparator compares b to a. For example, the
         * ids 3, 10 and 7 iterate as 10, 7, 3.
         */
        public Set<Long> sortedKeys = new TreeSet<Long>(
                new Comparator() {
                    @Override
                    public int compare(Object a, Object b) {
                        return ((Long)b).compareTo((Long)a);
                    }
                }
        );
        public Map<Long, Integer> pfzIconIndex = new HashMap<Long, Integer>();
        public Map<Long, Integer> tunaIconIndex = new HashMap<Long, Integer>();


        public BasicPointAdapter(Context context, ArrayList<NearestSpot> points) {
            this.points = points;
            FishTrackerApplication.getSpeedUnitLabel();
            inflater = (LayoutInflater)context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return points.size();
        }

        @Override
        public Object getItem(int index) {
            return points.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            if (convertView == null) {
                vi = inflater.inflate(R.layout.basic_view_row, null);
            }

            // Rows are recycled without a holder, so every view is looked up again and every field
            // is rewritten, which stops a recycled row from showing an earlier spot's data.
            NearestSpot spot = points.get(position);
            TextView pointView = (TextView) vi.findViewById(R.id.point);
            TextView distanceView = (TextView) vi.findViewById(R.id.distance);
            TextView notesView = (TextView) vi.findViewById(R.id.notes);
            ImageView stoneView = (ImageView) vi.findViewById(R.id.stone);
            ((ImageView) vi.findViewById(R.id.navigate)).setVisibility(View.INVISIBLE);

            StringBuilder sb = new StringBuilder();

            sb.append(GeoFormat.formatDegreesMinutes(spot.latitude, true)).append(", ");
            sb.append(GeoFormat.formatDegreesMinutes(spot.longitude, false));

            pointView.setText(sb.toString());

            double d = GeoFormat.haversineDistance(spot.latitude, spot.longitude, currentLatitude, currentLongitude);
            StringBuffer sb2 = new StringBuffer();
            sb2.append(GeoFormat.formatDistance(d)).append(", ");
            float bearing = GeoFormat.bearing(currentLatitude, currentLongitude, spot.latitude, spot.longitude);

            sb2.append(UiUtils.labelBuilder("Brg:")
                .append(GeoFormat.formatDegreesPadded(Math.round(bearing)))
                .toString());

            distanceView.setText(sb2);

            notesView.setText(spot.describe());
            notesView.setVisibility(View.VISIBLE);

            // Spots of type 1 take their icon from pfzIconIndex and all other spots from
            // tunaIconIndex. Each spot's id must already be in the matching map, because get()
            // returning null would fail on intValue(). Index 0 gives the full icon, 1 the medium
            // one, and any other value the light one.
            if (spot.type == 1) {
                int index = pfzIconIndex.get(spot.id).intValue();
                if (index == 0)
                    stoneView.setImageResource(R.drawable.pfz_30);
                else if (index == 1) {
                    stoneView.setImageResource(R.drawable.pfz_medium_30);
                }
                else {
                    stoneView.setImageResource(R.drawable.pfz_light_30);
                }
            }
            else {
                int index = tunaIconIndex.get(spot.id).intValue();
                if (index == 0) {
                    stoneView.setImageResource(R.drawable.tuna_30);
                }
                else if (index == 1) {
                    stoneView.setImageResource(R.drawable.tuna_medium_30);
                }
                else {
                    stoneView.setImageResource(R.drawable.tuna_light_30);
                }
            }

            return vi;
        }
    }


    public class TrackMarkerView extends ChartMarkerView {
        public ArrayList<WayTrackPoint> points = new ArrayList<WayTrackPoint>();
        public final TextView titleView;
        public final TextView positionView;

        public TrackMarkerView (Context context, int layoutResource, ArrayList<WayTrackPoint> points) {
            super(context, layoutResource);
            this.points = points;
            titleView = (TextView) findViewById(R.id.title);
            positionView = (TextView) findViewById(R.id.position);
        }

        @Override
        public void refreshContent(Entry e, ChartHighlight highlight) {
            // The entry's b() value is used as the index into points, so each chart entry must
            // carry the position of its point in this list.
            WayTrackPoint point = points.get((int) e.b());
            titleView.setText(point.formatDate());

            StringBuffer sb = new StringBuffer();
            UiUtils.appendCoordinate(point.lat, true, sb, " / ");
            sb.append(GeoFormat.formatDegreesMinutes(point.lng, false));
            positionView.setText(sb.toString());

            super.refreshContent(e, highlight);
        }

        @Override
        public LabelAnchor getOffset() {
            // The offset moves the label left by half its width and up by its full height, which
            // centres it above the highlighted point. For example, a 200 by 80 label is drawn at
            // (-100, -80) from that point.
            return new LabelAnchor(-(getWidth() / 2), -getHeight());
        }
    }


    public class RouteWaypointAdapter extends ArrayAdapter<Marker> implements View.OnClickListener {
        public ArrayList<Marker> markers;

        public RouteWaypointAdapter(Context context, int resId, ArrayList<Marker> markers) {
            super(context, resId, markers);
            this.markers = markers;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.route_waypoint_row, null);
            }
            Marker marker = markers.get(position);
            TextView pointView = (TextView) convertView.findViewById(R.id.point);
            ImageView deleteView = (ImageView) convertView.findViewById(R.id.delete);
            pointView.setText(GeoFormat.formatDegreesMinutes(marker.getPosition().getLatitude(), true) + ", "
                    + GeoFormat.formatDegreesMinutes(marker.getPosition().getLongitude(), false));
            // The marker is stored on both the row and the delete icon, and onClick reads it from
            // the icon's tag.
            convertView.setTag(marker);
            deleteView.setOnClickListener(this);
            deleteView.setTag(marker);
            return convertView;
        }

        @Override
        public void onClick(View view) {
            // The marker is removed from the adapter's list and from the route overlay's markers.
            // The path is rebuilt before redraw so the drawn route no longer passes through the
            // removed point.
            Marker marker = (Marker) view.getTag();
            markers.remove(marker);
            MarkerTrackOverlay overlay = routeOverlay;
            overlay.markers.remove(marker);
            overlay.routePath.update();
            overlay.redraw();
            notifyDataSetChanged();
        }
    }


}
