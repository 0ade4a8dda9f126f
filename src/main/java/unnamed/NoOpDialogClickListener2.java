/*
 * A dialog button listener that does nothing on click and keeps nothing from the share task it is
 * built with.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.HomeTVActivity;

public class NoOpDialogClickListener2
    implements android.content.DialogInterface.OnClickListener
{

    public NoOpDialogClickListener2(HomeTVActivity.ShareDepthTask sharedepthtask)
    {
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
