package unnamed;

import android.app.job.JobParameters;
import android.os.Bundle;

/**
 * A job's parameters as the app's job tasks read them: its extras as a Bundle, and its tag (the
 * "tag" extra, else the job id).
 */
public class JobParams {
    public final JobParameters parameters;

    public JobParams(JobParameters parameters) {
        this.parameters = parameters;
    }

    public Bundle getExtras() {
        // A new Bundle on each call, empty when the job has no extras, so callers never get null.
        Bundle bundle = new Bundle();
        if (parameters.getExtras() != null) {
            bundle.putAll(parameters.getExtras());
        }
        return bundle;
    }

    public String getTag() {
        String tag = parameters.getExtras() == null ? null : parameters.getExtras().getString("tag");
        // Without a "tag" extra, the job id as a decimal string stands in.
        return tag != null ? tag : String.valueOf(parameters.getJobId());
    }
}
