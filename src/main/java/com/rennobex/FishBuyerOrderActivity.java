/*
 * Shows the buyer's order screen: after setting the toolbar as its action bar, it puts an
 * OrdersFragment2 into the content container in one committed transaction.
 */
package com.rennobex;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rennobex.hd.R;

import unnamed.LoadingIndicator;
import unnamed.OrdersFragment2;

public class FishBuyerOrderActivity extends LoadingIndicator {
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        OrdersFragment2 fg = new OrdersFragment2();
        // The fragment gets this activity as its presenter before the transaction commits, so the
        // link is already in place when it is attached.
        fg.presenter = this;

        fragmentTransaction.replace(R.id.containerView, fg);
        fragmentTransaction.commit();
    }
}
