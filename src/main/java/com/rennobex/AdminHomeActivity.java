/*
 * Shows a full-screen admin menu of five buttons, each of which starts another activity. The
 * dealers and fisher-department buttons both open PersonListActivity and differ only in the int
 * extra "extra" (1 or 2).
 */
package com.rennobex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.rennobex.hd.R;

import unnamed.BaseActivity;

public class AdminHomeActivity extends BaseActivity implements View.OnClickListener  {

	public View dealersButton;
	public View fisherDeptButton;
	public View usersButton, addDeviceButton, addUserButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Window features and flags must be set before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.admin_main);
		
		dealersButton = findViewById(R.id.dealers);
		usersButton = findViewById(R.id.users);
		addDeviceButton = findViewById(R.id.addDevice);
		fisherDeptButton = findViewById(R.id.fisherDept);
		
		addDeviceButton.setOnClickListener(this);
		dealersButton.setOnClickListener(this);
		usersButton.setOnClickListener(this);
		fisherDeptButton.setOnClickListener(this);
		addUserButton = findViewById(R.id.addUser);
		addUserButton.setOnClickListener(this);
		
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		if(v == dealersButton){
			Intent dealerList = new Intent(this, PersonListActivity.class);
			// PersonListActivity receives 1 here and 2 from the fisher-department button under the
			// same "extra" key.
			dealerList.putExtra("extra",1);
			startActivity(dealerList);
		}
		if(v == addDeviceButton){
			Intent deviceList = new Intent(this, DeviceActivity.class);
			startActivity(deviceList);
		}
		if(v == fisherDeptButton){
			Intent fisherDeptList = new Intent(this, PersonListActivity.class);
			fisherDeptList.putExtra("extra",2);
			startActivity(fisherDeptList);
		}
		if(v == usersButton){
			Intent userActivity = new Intent(this, UserActivity.class);
			startActivity(userActivity);
		}
		if(v == addUserButton){
			startActivity(new Intent(this, AddUserActivity.class));
		}
	}
}
