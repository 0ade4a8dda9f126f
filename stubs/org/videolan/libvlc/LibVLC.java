/*
 * Stand-in for libvlc's LibVLC: the served libvlc-all loads its Android-only native libraries here and calls
 * System.exit when they are missing, as on this host. Takes the options the app gives, plays nothing.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
