/*
 * Holding the job host's lock, creates a ChatJobTask for the given job parameters, stores it in
 * the service's task field and starts it.
 */
package unnamed;

import android.util.Log;

import com.rennobex.sdk.MyJobService;

public class ServiceTaskRunner implements Runnable {
    public final JobServiceHost jobService;
    public final JobParams params;

    public ServiceTaskRunner(JobServiceHost host, JobParams params) {
        jobService = host;
        this.params = params;
    }

    @Override
    public void run() {
        synchronized (jobService.lock) {
            // The host must be a MyJobService, or this cast throws ClassCastException.
            MyJobService service = (MyJobService) jobService;
            Log.d("MyJobService", "Performing long running task in scheduled job");
            service.task = new ChatJobTask(service, params);
            service.task.execute();
        }
    }
}
