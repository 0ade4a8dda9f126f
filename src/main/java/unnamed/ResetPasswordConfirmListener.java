package unnamed;

import android.content.DialogInterface;

import com.rennobex.UserActivity;

/**
 * Yes to resetting the shown user's password: runs the activity's reset task.
 */
public class ResetPasswordConfirmListener implements DialogInterface.OnClickListener {
    public final UserActivity activity;

    public ResetPasswordConfirmListener(UserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showProgress();
        // PasswordResetTask is an inner class of UserActivity, so it is created on this activity,
        // after the progress shows.
        activity.new PasswordResetTask().execute();
    }
}
