/*
 * Home screen whose content is a TabbedFragment set to mode 1, with this activity as its
 * trackCallback. A ClickHandler toggle links the drawer and the toolbar. Most drawer items open
 * another screen directly. The settings item instead runs PersonLoadTask, which fetches the
 * current Person through ServerApi using FishTrackerApplication.getConsumerId(). On success it
 * opens the account screen with that Person under "EXTRA". Back closes an open drawer before it
 * leaves the screen.
 */
package com.rennobex;

import android.content.Intent;
import android.os.AsyncTask;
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
import com.rennobex.models.Person;

import unnamed.ClickHandler;
import unnamed.CodedException;
import unnamed.LoadingIndicator;
import unnamed.ServerApi;
import unnamed.TabbedFragment;

public class FishSupplierHomeActivity extends LoadingIndicator implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set only by PersonLoadTask, and replaced on every settings selection.
     */
    public Person person;
    public TabbedFragment buyerFragment;
    public FragmentTransaction fragmentTransaction;
    public FragmentManager fragmentManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_buyer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ClickHandler toggle = new ClickHandler(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        buyerFragment = new TabbedFragment();
        // This local is never read. The fragment's mode comes only from the mode field below.
        int mode = TabbedFragment.sMode;
        // Both fields are set before the commit, so the fragment holds them when the transaction
        // runs.
        buyerFragment.trackCallback = this;
        buyerFragment.mode = 1;
        fragmentTransaction.replace(R.id.containerView, buyerFragment);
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

        if (id == R.id.nav_add_offer) {
            startActivity(new Intent(this, AddOfferActivity.class));
        } else if (id == R.id.nav_my_orders) {
            startActivity(new Intent(this, FishBuyerOrderActivity.class));
        }   else if (id == R.id.nav_change_password) {
            startActivity(new Intent(this, ChangePasswordActivity.class));

        } else if (id == R.id.nav_settings) {
            // The progress indicator stays up until PersonLoadTask.onPostExecute hides it, whether
            // the load succeeds or fails.
            showProgress();
            new PersonLoadTask().execute();

        } else if (id == R.id.nav_contact) {
            startActivity(new Intent(this, AboutActivity.class));
        }

        // The drawer closes straight away, while the settings load may still be running.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public class PersonLoadTask extends AsyncTask<Void, Void, Person> {
        /**
         * Defaults to 0, which means success. It holds the caught CodedException's code on
         * failure.
         */
        public int errorCode;

        @Override
        public Person doInBackground(Void... params) {
            Person result = null;
            try {
                result = ServerApi.instance.getPerson(FishTrackerApplication.getConsumerId());
            } catch (CodedException exception) {
                exception.printStackTrace();
                errorCode = exception.code;
            }
            return result;
        }

        @Override
        public void onPostExecute(Person result) {
            hideProgress();
            if (errorCode == 0) {
                person = result;
                // A null Person with no error code opens nothing and shows no message.
                if (person != null) {
                    Intent intent = new Intent(FishSupplierHomeActivity.this, AccountFishBuyerActivity.class);
                    intent.putExtra("EXTRA", person);
                    startActivity(intent);
                }
            } else {
                handleHttpError(errorCode);
            }
        }
    }
}
