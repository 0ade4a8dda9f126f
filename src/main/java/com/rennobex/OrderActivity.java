package com.rennobex;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;

import unnamed.FragmentManagerHelper;
import unnamed.FragmentManagerRef;
import unnamed.FragmentTransaction;
import unnamed.FragmentTransactionImpl;
import unnamed.LoadingIndicator;
import unnamed.OrderListFragment;

public class OrderActivity extends LoadingIndicator {

	public FragmentManagerRef fragmentManager;
	public FragmentTransaction transaction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
		fragmentManager = this.getSupportFragmentManager();
        transaction = new FragmentTransactionImpl((FragmentManagerHelper) fragmentManager);
        OrderListFragment frag1 = new OrderListFragment();
        frag1.host = this;
        transaction.add(R.id.containerView, frag1);
        transaction.commit();
	}

}
