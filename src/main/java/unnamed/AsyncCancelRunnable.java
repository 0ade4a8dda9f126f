/*
 * Cancels the host's AsyncTask (interrupting it if running) and, when notifyOnCancel is set, sends
 * result 1 through the callback. The result is sent even if no task existed, and the host must be
 * a MyJobService, or the cast throws ClassCastException.
 */
package unnamed;

import android.os.AsyncTask;

import com.rennobex.sdk.MyJobService;

public class AsyncCancelRunnable implements Runnable {
    public final JobParams params;
    public final boolean notifyOnCancel;
    public final JobServiceHost.JobCallback callback;
    public final JobServiceHost host;

    public AsyncCancelRunnable(JobServiceHost host, JobParams params, boolean notifyOnCancel, JobServiceHost.JobCallback callback) {
        this.host = host;
        this.params = params;
        this.notifyOnCancel = notifyOnCancel;
        this.callback = callback;
    }

    @Override
    public void run() {
        AsyncTask asyncTask = ((MyJobService) host).task;
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        if (notifyOnCancel) {
            callback.sendResult(1);
        }
    }
}
