package unnamed;

import android.app.job.JobScheduler;
import android.content.Context;

/**
 * Schedules the app's background jobs on the platform's JobScheduler (the driver). A job runs in
 * the service its request names (a JobServiceHost), which reads the extras and the tag through
 * JobParams.
 */
public class JobDispatcher {
    public final Context context;
    public final JobScheduler driver;

    public JobDispatcher(Context context) {
        this.context = context;
        // Looked up once and reused for every request.
        this.driver = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** Returns JobScheduler.RESULT_SUCCESS or RESULT_FAILURE. */
    public int schedule(JobRequest request) {
        // A request whose tag matches a waiting job replaces it, since the tag fixes the job id.
        return driver.schedule(request.toJobInfo(context));
    }
}
