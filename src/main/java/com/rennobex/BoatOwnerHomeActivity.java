/*
 * Full-screen home screen without a title bar, with two buttons that open
 * BoatOwnerVesselsListActivity and BoatOwnerVesselMonitorActivity.
 */
package com.rennobex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.rennobex.hd.R;

import unnamed.BaseActivity;

/**
 * Home Page for Boat Owner
 * Links : Vessels Page, Vessel monitor Page
 */
public class BoatOwnerHomeActivity extends BaseActivity implements OnClickListener {

	public Button vesselsButton, vesselMonitorButton;
	
	@Override
	public void onClick(View v) {
		// One listener serves both buttons; the clicked view is compared by reference with the
		// buttons stored in onCreate.
		if(v == vesselsButton){
			Intent switchActivity = new Intent(BoatOwnerHomeActivity.this, BoatOwnerVesselsListActivity.class);
			startActivity(switchActivity);
		}else if(v == vesselMonitorButton){
			Intent switchActivity = new Intent(BoatOwnerHomeActivity.this, BoatOwnerVesselMonitorActivity.class);
			startActivity(switchActivity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title request has to come before setContentView, because Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.boat_owner_main);
		
		vesselsButton = (Button) findViewById(R.id.btn_vessels);
		vesselMonitorButton = (Button) findViewById(R.id.btn_vessels_monitor);
		
		vesselsButton.setOnClickListener(this);
		vesselMonitorButton.setOnClickListener(this);
	}
}
