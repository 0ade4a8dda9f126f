package unnamed;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.rennobex.FishTrackerApplication;
import com.rennobex.model.StonePoint;

/**
 * Saves the stone typed into the add-stone popup (degrees, minutes and thousandths of a minute for
 * both coordinates, notes and stone type), then closes the popup and redraws the stones.
 */
public class AddStoneTouchListener implements View.OnTouchListener {
    public final TrackMapFragment2 fragment;
    public final PopupWindow popup;

    /**
     * The menu button the popup was opened from is accepted but not kept.
     */
    public AddStoneTouchListener(TrackMapFragment2 fragment, ImageView anchor, PopupWindow popup) {
        this.fragment = fragment;
        this.popup = popup;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        TrackMapFragment2 owner = this.fragment;
        // Every coordinate field must be filled; otherwise the popup stays open.
        if (TextUtils.isEmpty(owner.latDegInput.getText()) || TextUtils.isEmpty(owner.latMinInput.getText()) || TextUtils.isEmpty(owner.latSecInput.getText())
                || TextUtils.isEmpty(owner.lngDegInput.getText()) || TextUtils.isEmpty(owner.lngMinInput.getText()) || TextUtils.isEmpty(owner.lngSecInput.getText())) {
            return false;
        }
        // Degrees, minutes and thousandths of a minute become decimal degrees; 12, 30 and 500 give
        // 12 + 30.5 / 60 = 12.5083.
        double latitude = UiUtils.readScaledValue(owner.latSecInput, 1000.0, 60.0, UiUtils.readDouble(owner.latDegInput), UiUtils.readDouble(owner.latMinInput));
        double longitude = UiUtils.readScaledValue(owner.lngSecInput, 1000.0, 60.0, UiUtils.readDouble(owner.lngDegInput), UiUtils.readDouble(owner.lngMinInput));
        // Latitude above 90 or longitude above 180 is refused, and the popup stays open for
        // correction.
        if (latitude > 90.0 || longitude > 180.0) {
            Toast.makeText(owner.getActivity(), "Invalid Number.", Toast.LENGTH_SHORT).show();
            return false;
        }
        StonePoint point = new StonePoint();
        point.latitude = latitude;
        point.longitude = longitude;
        point.notes = owner.notesInput.getText().toString();
        // The stone belongs to the current consumer.
        point.ownerId = FishTrackerApplication.getConsumerId();
        // The spinner lists typeCodes in order, so its position indexes that array.
        point.stoneType = Integer.parseInt(StonePoint.typeCodes[owner.stoneTypeSpinner.getSelectedItemPosition()]);
        // A stone at exactly the same coordinates is not stored twice; the user is told which case
        // happened.
        if (!FishTrackerApplication.database.hasStoneAt(point.latitude, point.longitude)) {
            FishTrackerApplication.database.insertStonePoint(point);
            Toast.makeText(owner.getActivity(), "Success", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(owner.getActivity(), "Stone Already Exists", Toast.LENGTH_SHORT).show();
        }
        // The popup closes and the overlays are refreshed at the entered position whether or not
        // the stone was new.
        this.popup.dismiss();
        owner.refreshStoneOverlays(latitude, longitude);
        return false;
    }
}
