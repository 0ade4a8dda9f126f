/*
 * Runs the fish buyer's home screen. It sets up a toolbar with a navigation drawer, shows a
 * TabbedFragment in the content container and sends drawer menu choices to other screens. The "my
 * bids" flow takes two steps: the bid store is started for a result, and a successful result is
 * forwarded to the bid list. The settings choice instead loads the current consumer's Person on a
 * background task and opens the account screen with it.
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

import unnamed.ServerApi;
import unnamed.CodedException;
import unnamed.LoadingIndicator;
import unnamed.ClickHandler;
import unnamed.TabbedFragment;

public class FishBuyerHomeActivity extends LoadingIndicator implements NavigationView.OnNavigationItemSelectedListener {

    public TabbedFragment homeFragment;
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;
    public Person person;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one used when starting BidStoreActivity, so only a successful
        // return from that screen opens BidListActivity, carrying over the extras of the returned
        // intent.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            startActivity(new Intent(this, BidListActivity.class).putExtras(data));
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // While the drawer is open, back only closes it; the activity's normal back handling runs
        // only once the drawer is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_buyer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        NavigationView navigationView = findViewById(R.id.nav_view);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // The toggle is registered as a drawer listener and then synced, so the toolbar control
        // matches the drawer's current open or closed state.
        ClickHandler toggle = new ClickHandler(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        homeFragment = new TabbedFragment();
        // Both fields are set before the transaction is committed, so the fragment already has its
        // callback and mode 0 when it is attached.
        homeFragment.trackCallback = this;
        homeFragment.mode = 0;

        fragmentTransaction.replace(R.id.containerView, homeFragment);
        fragmentTransaction.commit();

        NavigationView navigationView1 = findViewById(R.id.nav_view);
        navigationView1.setNavigationItemSelectedListener(this);
        // The bids entry is added to the menu in code, with the id that onNavigationItemSelected
        // checks to start the bid store for a result.
        navigationView1.getMenu().add(0, R.id.nav_my_bids, 0, R.string.label_my_bids);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.nav_add_offer) {
            Intent activityChangeIntent = new Intent(FishBuyerHomeActivity.this, AddOfferActivity.class);
            startActivity(activityChangeIntent);
        } else if (itemId == R.id.nav_my_orders) {
            Intent activityChangeIntent = new Intent(FishBuyerHomeActivity.this, FishBuyerOrderActivity.class);
            startActivity(activityChangeIntent);
        } else if (itemId == R.id.nav_my_bids) {
            startActivityForResult(new Intent(FishBuyerHomeActivity.this, BidStoreActivity.class), 2);
        } else if (itemId == R.id.nav_change_password) {
            Intent activityChangeIntent = new Intent(FishBuyerHomeActivity.this, ChangePasswordActivity.class);
            startActivity(activityChangeIntent);
        } else if (itemId == R.id.nav_settings) {
            // The progress indicator stays up until FetchPersonTask's onPostExecute hides it,
            // whether the fetch succeeded or failed.
            showProgress();
            new FetchPersonTask().execute();
        } else if (itemId == R.id.nav_contact) {
            Intent intent = new Intent(FishBuyerHomeActivity.this, AboutActivity.class);
            startActivity(intent);
        }

        // The drawer is closed and true is returned for every item, including ids that match no
        // branch above.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * Fetches the current consumer's Person off the main thread, then opens the account screen
     * with it on the main thread; errorCode carries any failure from the first step to the second.
     */
    public class FetchPersonTask extends AsyncTask<Void, Void, Person> {

        public int errorCode;

        @Override
        public Person doInBackground(Void... params) {
            Person p = null;
            try {
                int consumerId = FishTrackerApplication.getConsumerId();
                p = ServerApi.instance.getPerson(consumerId);
            } catch (CodedException e) {
                e.printStackTrace();
                // Any CodedException is caught here, so the task returns null and the failure
                // reaches the UI only through errorCode.
                errorCode = e.code;
            }
            return p;
        }

        @Override
        public void onPostExecute(Person result) {
            hideProgress();

            // errorCode stays 0 unless an exception set it; with 0 and a null result, no screen
            // opens and no error is shown.
            if (errorCode == 0) {
                person = result;
                if (person != null) {
                    Intent intent = new Intent(FishBuyerHomeActivity.this, AccountFishBuyerActivity.class);
                    intent.putExtra("EXTRA", person);
                    startActivity(intent);
                }
            } else {
                handleHttpError(errorCode);
            }

        }
    }
}
