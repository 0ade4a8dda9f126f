package com.rennobex;

import android.os.Bundle;

/**
 * The screen that follows MainSplashActivity, and that notifications open: it shows the launcher
 * layout and sends the user where BaseActivity.navigateToHome decides (the home of the signed-in
 * user's type, else language choice, the advertisement screen or registration).
 */
public class SplashActivity extends LauncherActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Redirects as soon as the launcher layout is up; navigateToHome alone picks where to go.
		navigateToHome();
	}
}
