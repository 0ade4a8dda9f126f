package unnamed;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * One job for JobDispatcher: the job service's class name, its extras and its tag. The tag picks
 * the job id, so a new request under a tag replaces one still waiting; the job runs as soon as
 * it may.
 */
public class JobRequest {
    public final String serviceName;
    public final Bundle extras;
    public final String tag;

    public JobRequest(Builder builder) {
        serviceName = builder.serviceName;
        extras = builder.extras;
        tag = builder.tag;
    }

    public JobInfo toJobInfo(Context context) {
        PersistableBundle bundle = new PersistableBundle();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // PersistableBundle accepts only certain types. Other non-null values are kept as
                // their toString text, and null values are dropped.
                if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value != null) {
                    bundle.putString(key, value.toString());
                }
            }
        }
        // Written after the extras, so a "tag" key among them is replaced by the request's tag.
        bundle.putString("tag", tag);
        // The tag must not be null. Equal tags give equal job ids, which is what makes a new
        // request replace a waiting one.
        return new JobInfo.Builder(tag.hashCode(), new ComponentName(context, serviceName))
                .setExtras(bundle)
                .setOverrideDeadline(0)
                .build();
    }

    public static class Builder {
        public final ExecutionDriver driver;
        public String serviceName;
        public Bundle extras;
        public String tag;

        public Builder(ExecutionDriver driver) {
            this.driver = driver;
        }

        public JobRequest build() {
            return new JobRequest(this);
        }
    }
}
