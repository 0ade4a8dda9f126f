/*
 * Home screen for a User passed in the launching Intent under "EXTRA". onCreate wires a
 * ClickHandler toggle between the drawer and the toolbar. It places a TabbedFragment2 in the
 * container, with this activity set as the fragment's dataHolder. Drawer items open the about,
 * orders or account screens, and the account screen gets the same User. Back closes an open drawer
 * before it leaves the screen.
 */
package com.rennobex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.rennobex.hd.R;
import com.rennobex.models.User;

import unnamed.ClickHandler;
import unnamed.LoadingIndicator;
import unnamed.TabbedFragment2;

public class FishStoreHomeActivity extends LoadingIndicator implements NavigationView.OnNavigationItemSelectedListener {
    public User user;
    public TabbedFragment2 homeFragment;
    public FragmentTransaction fragmentTransaction;
    public FragmentManager fragmentManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fish_store);

        Intent intent = getIntent();
        user = intent.getParcelableExtra("EXTRA");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ClickHandler toggle = new ClickHandler(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is added as a drawer listener so it hears open and close events, and
        // syncState matches its state to the drawer's current state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        homeFragment = new TabbedFragment2();
        // Set before the commit, so the fragment already holds this activity when the transaction
        // runs.
        homeFragment.dataHolder = this;
        fragmentTransaction.replace(R.id.containerView, homeFragment);
        fragmentTransaction.commit();

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating a menu gives the toolbar no options menu items.
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // With the drawer open, back only closes it, and a second back press leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_contact) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.nav_my_orders) {
            startActivity(new Intent(this, OrderActivity.class));
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, AccountFishermenActivity.class);
            // Forwards the User received in onCreate, which is null if none was passed.
            intent.putExtra("EXTRA", user);
            startActivity(intent);
        }
        // Every item selection closes the drawer, including ids that match no branch.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
