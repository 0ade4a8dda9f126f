/*
 * Plays up to four RTSP camera streams side by side, one per video layout. onCreate keeps only the
 * stored hardware whose deviceType is "cam", in database order, and creates one LibVLC instance
 * and MediaPlayer per slot. The first four cameras are bound to slots one to four. The players
 * attach to their layouts and start streaming in onStart, stop and detach in onStop, and are
 * released along with their LibVLC instances in onDestroy. Tapping a slot opens that camera full
 * screen, or shows a toast when the slot has no camera.
 */
package com.rennobex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.rennobex.hd.R;
import com.rennobex.models.Hardware;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

import unnamed.BaseVideoActivity;

public class CameraActivity extends BaseVideoActivity implements View.OnClickListener {

  public VLCVideoLayout layout1 = null;
  public VLCVideoLayout layout2 = null;
  public VLCVideoLayout layout3 = null;
  public VLCVideoLayout layout4 = null;

  public LibVLC vlc1 = null;
  public LibVLC vlc2 = null;
  public LibVLC vlc3 = null;
  public LibVLC vlc4 = null;

  public MediaPlayer player1 = null;
  public MediaPlayer player2 = null;
  public MediaPlayer player3 = null;
  public MediaPlayer player4 = null;

  /**
   * Index n holds the camera for slot n+1; entries after the fourth are never shown.
   */
  public ArrayList<Hardware> hardwareList = new ArrayList<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.camera);

    ArrayList<Hardware> hardwares = FishTrackerApplication.database.getAllHardware();
    for (Hardware b : hardwares) {
      if ("cam".equals(b.deviceType)) {
        hardwareList.add(b);
      }
    }

    ArrayList<String> options = new ArrayList<>();
    // -vvv turns on verbose libVLC logging and --vout=android-display selects Android display
    // output; all four instances share this same list.
    options.add("-vvv");
    options.add("--vout=android-display");

    vlc1 = new LibVLC(this, options);
    player1 = new MediaPlayer(vlc1);

    vlc2 = new LibVLC(this, options);
    player2 = new MediaPlayer(vlc2);

    vlc3 = new LibVLC(this, options);
    player3 = new MediaPlayer(vlc3);

    vlc4 = new LibVLC(this, options);
    player4 = new MediaPlayer(vlc4);

    layout1 = (VLCVideoLayout) findViewById(R.id.video1);
    layout2 = (VLCVideoLayout) findViewById(R.id.video2);
    layout3 = (VLCVideoLayout) findViewById(R.id.video3);
    layout4 = (VLCVideoLayout) findViewById(R.id.video4);

    layout1.setOnClickListener(this);
    layout2.setOnClickListener(this);
    layout3.setOnClickListener(this);
    layout4.setOnClickListener(this);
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
      // A missing token or a failed split leaves the URL empty, so the method returns without
      // playing.
      if (url.trim().length() == 0) {
        return;
      }
      Media m = new Media(vlc, Uri.parse(url));
      player.setMedia(m);
      // The Media is released right after it is handed to the player, which keeps its own
      // reference for playback.
      m.release();
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException("Invalid asset folder");
    }
    player.play();
  }

  ///========================================================================
  // CLICK LISTENER
  ////========================================================================

  @Override
  public void onClick(View v) {
    // Slot n opens full screen only when at least n cameras exist; the matching Hardware is passed
    // as the "extra" parcelable.
    if (v == layout1) {
      if (hardwareList.size() >= 1) {
        Intent i = new Intent(CameraActivity.this, CameraFullActivity.class);
        i.putExtra("extra", hardwareList.get(0));
        this.startActivity(i);
      } else {
        Toast.makeText(this, "Please Add Camera", Toast.LENGTH_LONG).show();
      }
    } else if (v == layout2) {
      if (hardwareList.size() >= 2) {
        Intent i = new Intent(CameraActivity.this, CameraFullActivity.class);
        i.putExtra("extra", hardwareList.get(1));
        this.startActivity(i);
      } else {
        Toast.makeText(this, "Please Add Camera", Toast.LENGTH_LONG).show();
      }
    } else if (v == layout3) {
      if (hardwareList.size() >= 3) {
        Intent i = new Intent(CameraActivity.this, CameraFullActivity.class);
        i.putExtra("extra", hardwareList.get(2));
        this.startActivity(i);
      } else {
        Toast.makeText(this, "Please Add Camera", Toast.LENGTH_LONG).show();
      }
    } else if (v == layout4) {
      if (hardwareList.size() >= 4) {
        Intent i = new Intent(CameraActivity.this, CameraFullActivity.class);
        i.putExtra("extra", hardwareList.get(3));
        this.startActivity(i);
      } else {
        Toast.makeText(this, "Please Add Camera", Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Players are released before the LibVLC instances they were created from.
    player1.release();
    player2.release();
    player3.release();
    player4.release();
    vlc1.release();
    vlc2.release();
    vlc3.release();
    vlc4.release();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Views are attached to all four players even when there are fewer cameras; empty slots simply
    // play nothing.
    player1.attachViews(layout1, null, true, false);
    player2.attachViews(layout2, null, true, false);
    player3.attachViews(layout3, null, true, false);
    player4.attachViews(layout4, null, true, false);

    // Streams start on every onStart and stop in onStop, so returning to the screen restarts them.
    if (hardwareList.size() >= 1)
      startStream(player1, vlc1, hardwareList.get(0));
    if (hardwareList.size() >= 2)
      startStream(player2, vlc2, hardwareList.get(1));
    if (hardwareList.size() >= 3)
      startStream(player3, vlc3, hardwareList.get(2));
    if (hardwareList.size() >= 4)
      startStream(player4, vlc4, hardwareList.get(3));
  }

  @Override
  public void onStop() {
    super.onStop();
    player1.stop();
    player2.stop();
    player3.stop();
    player4.stop();
    player1.detachViews();
    player2.detachViews();
    player3.detachViews();
    player4.detachViews();
  }
}
