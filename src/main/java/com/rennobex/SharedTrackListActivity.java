package com.rennobex;

import android.os.Bundle;
import android.view.View;

import com.rennobex.hd.R;

import unnamed.BaseActivity;

/**
 * Shows only the layout and a progress indicator, which nothing here hides.
 */
public class SharedTrackListActivity extends BaseActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_share_list);
		showProgress();

	}


    @Override
    public void onClick(View v) {

    }
}
