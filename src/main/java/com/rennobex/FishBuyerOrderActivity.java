package com.rennobex;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.rennobex.hd.R;

import unnamed.FragmentManagerRef;
import unnamed.FragmentManagerCore;
import unnamed.FragmentTransactionRef;
import unnamed.LoadingIndicator;
import unnamed.BuyerOrderFragment;
import unnamed.FragmentTransactionImpl;

public class FishBuyerOrderActivity extends LoadingIndicator {
    public FragmentManagerRef fragmentManager;
    public FragmentTransactionRef fragmentTransaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);


        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = new FragmentTransactionImpl((FragmentManagerCore) fragmentManager);

        BuyerOrderFragment fg = new BuyerOrderFragment();
        fg.activity = this;

        fragmentTransaction.replace(R.id.containerView, fg);
        fragmentTransaction.commit();
    }
}
