/*
 * Shows the main splash layout. When the app's package name is one of two expected values, it
 * finishes itself and opens SplashActivity; any other package stays on this layout.
 */
package com.rennobex;

import android.content.Intent;
import android.os.Bundle;

import com.rennobex.hd.R;

import unnamed.BaseActivity;

public class MainSplashActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_splash);
        String pkg = getApplicationContext().getPackageName();
        // finish() comes before startActivity so this screen leaves the back stack; both branches
        // do the same thing.
        if ("com.rennobex".equals(pkg)) {
            Intent splash = new Intent(this, SplashActivity.class);
            finish();
            startActivity(splash);
        } else if ("com.readi4y.platform".equals(pkg)) {
            Intent splash = new Intent(this, SplashActivity.class);
            finish();
            startActivity(splash);
        }
    }
}
