package unnamed;

import android.app.job.JobScheduler;

/**
 * The scheduler a JobRequest is built for.
 */
public class ExecutionDriver {
    /**
     * Kept as given; it is not checked for null.
     */
    public final JobScheduler scheduler;

    public ExecutionDriver(JobScheduler scheduler) {
        this.scheduler = scheduler;
    }
}
