package unnamed;

import android.content.DialogInterface;

import com.rennobex.UserActivity;

/**
 * No to resetting the password: cancels the dialog; the activity argument is not kept.
 */
public class ResetPasswordCancelListener implements DialogInterface.OnClickListener {

    public ResetPasswordCancelListener(UserActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel, unlike dismiss, also runs the dialog's cancel listener when one is set.
        dialog.cancel();
    }
}
