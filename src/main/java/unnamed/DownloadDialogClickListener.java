/*
 * A dialog button listener whose click runs no code.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.TVDataDownloadActivity;

public class DownloadDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }

    /**
     * The task passed in is not stored.
     */
    public DownloadDialogClickListener(TVDataDownloadActivity.SharedStoneDownloadTask sharedstonedownloadtask)
    {
    }
}
