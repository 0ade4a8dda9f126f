/*
 * Stand-in for libvlc's Media (native in the served libvlc-all, which can't run on this host): keeps the stream's
 * address the app gives it, opens nothing.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    public final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void release() {
    }
}
