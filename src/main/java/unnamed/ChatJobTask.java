/*
 * Runs one scheduled job off the main thread: it reads a message id from the job's extras, fetches
 * that chat message from the server, and on the UI thread shows it as a notification. It then
 * removes the job's callback from the service's shared activeJobs map by the job's tag, holding
 * that map's lock, and reports the result. The result is reported only if a callback was
 * registered under that tag.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.rennobex.models.ChatMessage;
import com.rennobex.sdk.MyJobService;

public class ChatJobTask extends AsyncTask {
    public final MyJobService service;
    public final JobParams jobParams;

    public ChatJobTask(MyJobService service, JobParams jobParams) {
        this.service = service;
        this.jobParams = jobParams;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        Bundle bundle = jobParams.getExtras();
        if (bundle != null) {
            // A missing "id" key reads as 0 from getInt, and that 0 is still sent to the server.
            int id = bundle.getInt("id");
            try {
                ChatMessage msg = ServerApi.instance.getChatMessage(id);
                return msg;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i("TAG", "onStartJob");
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {

        // A failed fetch gives null here and is skipped.
        if (o != null) {
            ChatMessage message = (ChatMessage) o;
            MyJobService.showNotification(service, message.message, message.senderName);
        }
        // Report the job as finished to the dispatcher
        if (jobParams == null) {
            Log.e("FJD.JobService", "jobFinished called with a null JobParameters");
        } else {
            // Taking the map's own lock makes the remove atomic with other code that locks
            // activeJobs.
            synchronized (service.activeJobs) {
                DispatcherJobService.JobCallback callback = service.activeJobs.remove(jobParams.getTag());
                if (callback != null) {
                    // A failed fetch reports result 1, so the job is retried.
                    callback.sendResult(o == null ? 1 : 0);
                }
            }
        }
        Log.i("TAG", "onStartJob- OnPost");
    }
}
