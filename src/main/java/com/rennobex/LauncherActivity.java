/*
 * Shows the launcher layout; it keeps no state and sets no listeners.
 */
package com.rennobex;

import android.os.Bundle;

import com.rennobex.hd.R;

import unnamed.BaseActivity;

public class LauncherActivity extends BaseActivity  {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    
        setContentView(R.layout.launcher);
	}
	
}
