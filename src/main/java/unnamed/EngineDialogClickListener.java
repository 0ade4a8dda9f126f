/*
 * Saves the fishing spot edited in a dialog. Empty or non-numeric fields reopen the edit dialog
 * for the same spot; otherwise the spot's name and coordinates are updated and a SaveSpotTask on
 * the activity stores it.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.rennobex.EngineHomeActivity;

public class EngineDialogClickListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialoginterface, int i)
    {
        // Any of the three fields being empty shows the dialog again rather than saving.
        if(TextUtils.isEmpty(name.getText()) || TextUtils.isEmpty(latitude.getText()) || TextUtils.isEmpty(longitude.getText()))
        {
            EngineHomeActivity.showBranchEditDialog(activity, spot);
            return;
        } else
        {
            double lat;
            double lng;
            // Text that is not a number reopens the dialog instead of saving.
            try
            {
                lat = Double.parseDouble(latitude.getText().toString());
                lng = Double.parseDouble(longitude.getText().toString());
            }
            catch(NumberFormatException numberformatexception)
            {
                EngineHomeActivity.showBranchEditDialog(activity, spot);
                return;
            }
            // Both coordinates are parsed before anything is written, so text such as "12,5" fails
            // above and leaves spot unchanged.
            activity.prepareSave();
            spot.name = name.getText().toString();
            spot.latitude = lat;
            spot.longitude = lng;
            // The task is an inner class of the activity, built with a null argument and given the
            // one spot to save.
            activity.new SaveSpotTask(null).execute(new FishingSpot[] {
                spot
            });
            return;
        }
    }

	public final EngineHomeActivity activity;
    public final EditText latitude;
    public final EditText longitude;
    public final EditText name;
    public final FishingSpot spot;

    
    /**
     * After the activity, the arguments come in the order name, latitude, longitude, spot.
     */
    public EngineDialogClickListener(EngineHomeActivity engineHomeActivity, EditText edittext, EditText edittext1, EditText edittext2, FishingSpot fishingspot)
    {
        activity = engineHomeActivity;
        name = edittext;
        latitude = edittext1;
        longitude = edittext2;
        spot = fishingspot;
    }
}
