/*
 * Stand-in for libvlc's MediaPlayer (native in the served libvlc-all, which can't run on this host): keeps the
 * media the app sets, plays nothing in the video layout it is attached to.
 */
package org.videolan.libvlc;

import org.videolan.libvlc.util.DisplayManager;
import org.videolan.libvlc.util.VLCVideoLayout;

public class MediaPlayer {
    public Media media;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void attachViews(VLCVideoLayout layout, DisplayManager displayManager, boolean subtitles, boolean textureView) {
    }

    public void play() {
    }

    public void updateVideoSurfaces() {
    }

    public void stop() {
    }

    public void detachViews() {
    }

    public void release() {
    }
}
