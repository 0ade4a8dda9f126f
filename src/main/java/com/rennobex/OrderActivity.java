/*
 * Shows the orders screen: onCreate sets the order layout, makes the toolbar the action bar, and
 * commits one transaction that adds a new OrdersFragment into the container view.
 */
package com.rennobex;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rennobex.hd.R;

import unnamed.LoadingIndicator;
import unnamed.OrdersFragment;

public class OrderActivity extends LoadingIndicator {

	public FragmentManager fragmentManager;
	public FragmentTransaction transaction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
		fragmentManager = this.getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        OrdersFragment frag1 = new OrdersFragment();
        // The fragment's controller is set to this activity before the transaction is committed,
        // so the fragment already holds it when it is attached.
        frag1.controller = this;
        transaction.add(R.id.containerView, frag1);
        transaction.commit();
	}

}
