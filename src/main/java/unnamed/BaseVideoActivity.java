package unnamed;

import android.app.Activity;

/**
 * Base of the camera screens (CameraActivity, CameraFullActivity), which play the cameras' RTSP
 * streams through libvlc in their own layouts.
 */
public class BaseVideoActivity extends Activity {
}
