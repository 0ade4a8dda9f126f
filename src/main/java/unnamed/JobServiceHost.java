package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;

import java.util.HashMap;

/**
 * Base of the app's job services, on the platform's JobService. A started job runs through
 * ServiceTaskRunner; its callback waits in activeJobs under the job's tag until the task reports
 * a result, which finishes the job (result 1 asks for a retry). A stopped job is cancelled
 * through AsyncCancelRunnable.
 */
public abstract class JobServiceHost extends JobService {
    public final Object lock = new Object();
    public final HashMap<String, JobCallback> activeJobs = new HashMap<String, JobCallback>();

    /** Reports a job's result to the platform. */
    public static class JobCallback {
        public final JobService service;
        public final JobParameters parameters;

        public JobCallback(JobService service, JobParameters parameters) {
            this.service = service;
            this.parameters = parameters;
        }

        public void sendResult(int result) {
            // Result 1 asks the platform to reschedule the job; any other value finishes it.
            service.jobFinished(parameters, result == 1);
        }
    }

    @Override
    public boolean onStartJob(JobParameters parameters) {
        JobParams params = new JobParams(parameters);
        synchronized (activeJobs) {
            // Keyed by tag, so a second start under the same tag replaces the earlier callback.
            activeJobs.put(params.getTag(), new JobCallback(this, parameters));
        }
        // run() is called directly, so the task starts on the thread that calls onStartJob.
        new ServiceTaskRunner(this, params).run();
        // True keeps the job running until jobFinished is called through the callback.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters parameters) {
        JobParams params = new JobParams(parameters);
        JobCallback callback;
        synchronized (activeJobs) {
            // The entry is removed before the cancel runs.
            callback = activeJobs.remove(params.getTag());
        }
        if (callback != null) {
            new AsyncCancelRunnable(this, params, false, callback).run();
        }
        // False: the platform is not asked to reschedule a stopped job.
        return false;
    }
}
