/*
 * Copies each point the adapter lists into a GeoPoint and starts PfzActivity with three extras:
 * the points, the track type spinner's selected position and the note text. The dialog is
 * dismissed before the intent is sent.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.rennobex.PfzActivity;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

/**
 * Opens the listed nearby points as a new track on the PFZ map, with the chosen track type and the
 * typed note.
 */
public class SaveNearbyClickListener implements View.OnClickListener {
    public final TrackMapFragment2 fragment;
    public final Spinner trackType;
    public final TrackMapFragment2.StoneDistanceAdapter adapter;
    public final EditText notesInput;
    public final AlertDialog dialog;

    public SaveNearbyClickListener(TrackMapFragment2 fragment, Spinner trackType, TrackMapFragment2.StoneDistanceAdapter adapter, EditText notesInput, AlertDialog dialog) {
        this.fragment = fragment;
        this.trackType = trackType;
        this.adapter = adapter;
        this.notesInput = notesInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Every point the list shows is sent, in list order.
        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
        // The count is read from the adapter on each pass, so an empty list sends an empty
        // ArrayList.
        for (int i = 0; i < this.adapter.getCount(); i++) {
            TrackMapFragment2.NearbyItem item = this.adapter.getItem(i);
            points.add(new GeoPoint(item.latitude, item.longitude));
        }
        this.dialog.dismiss();
        Intent intent = new Intent(this.fragment.getActivity(), PfzActivity.class);
        intent.putExtra("extra", points);
        // The spinner's index is sent, not its item; it is -1 (Spinner INVALID_POSITION) when
        // nothing is selected.
        intent.putExtra("extra1", this.trackType.getSelectedItemPosition());
        // The note is sent as typed and can be an empty string.
        intent.putExtra("extradate", this.notesInput.getText().toString());
        this.fragment.startActivity(intent);
    }
}
