/*
 * A dialog button listener whose click runs no code; the activity passed to it is not stored.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.TopTVUpActivity;

public class TopTVUpDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }

    public TopTVUpDialogClickListener(TopTVUpActivity toptvupactivity)
    {
    }
}
