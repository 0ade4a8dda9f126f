// Stand-in for the logger holder of Google Play services measurement (play-services-measurement-impl),
// which no registry this build uses serves. Only the members the app calls: zzat() gives the log,
// whose zzb() / zze() / zzk() are the info / error / debug channels; zza(String) writes a line to
// android.util.Log.
package com.google.android.gms.measurement.internal;

import android.util.Log;

public class zzfl {

    private final Logger logger = new Logger();

    public Logger zzat() {
        return logger;
    }

    public static class Logger {
        public Channel zzb() {
            return new Channel(Log.INFO);
        }

        public Channel zze() {
            return new Channel(Log.ERROR);
        }

        public Channel zzk() {
            return new Channel(Log.DEBUG);
        }
    }

    public static class Channel {
        private final int priority;

        Channel(int priority) {
            this.priority = priority;
        }

        public void zza(String message) {
            Log.println(priority, "Measurement", message);
        }
    }
}
