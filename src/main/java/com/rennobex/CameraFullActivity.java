/*
 * Plays one camera's RTSP stream full screen for the Hardware passed under the "extra" parcelable
 * extra, using a single LibVLC instance and player. The player attaches and starts streaming in
 * onStart, stops and detaches in onStop, and is released in onDestroy.
 */
package com.rennobex;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.rennobex.hd.R;
import com.rennobex.models.Hardware;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

import unnamed.BaseVideoActivity;

public class CameraFullActivity extends BaseVideoActivity implements View.OnClickListener {

    public VLCVideoLayout layout = null;

    public LibVLC vlc = null;

    public Hardware hardware;

    public MediaPlayer player = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camerafull);

        // Null when the extra is absent; onStart then attaches the view but starts no stream.
        hardware = getIntent().getParcelableExtra("extra");

        ArrayList<String> options = new ArrayList<>();
        options.add("-vvv");
        options.add("--vout=android-display");

        vlc = new LibVLC(this, options);
        player = new MediaPlayer(vlc);

        layout = (VLCVideoLayout) findViewById(R.id.video1);
        layout.setOnClickListener(this);
    }

    public final void startStream(MediaPlayer player, LibVLC vlc, Hardware hardware) {
        try {
            String url = "";
            if (hardware.deviceToken != null) {
                // token is colon-separated; parts 1..3 hold user, password and host
                String[] parts = hardware.deviceToken.split(":");
                try {
                    url = String.format("rtsp://%s:%s@%s:554/Streaming/Channels/102", parts[1], parts[2], parts[3]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (url.trim().length() == 0) {
                return;
            }
            Media m = new Media(vlc, Uri.parse(url));
            player.setMedia(m);
            m.release();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Invalid asset folder");
        }
        player.play();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released before the LibVLC instance it was built from.
        player.release();
        vlc.release();
    }

    @Override
    public void onStart() {
        super.onStart();
        player.attachViews(layout, null, true, false);
        if (hardware != null) {
            startStream(player, vlc, hardware);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        player.stop();
        player.detachViews();
    }

    @Override
    public void onClick(View view) {

    }
}
