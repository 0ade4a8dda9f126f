/*
 * Home screen with a navigation drawer whose content area holds a StoreListFragment. onCreate
 * reuses a fragment already in the container, as after recreation, or adds a new one, and in both
 * cases points its host at this activity. Drawer items open other screens directly, except
 * settings: it shows progress and loads the current person through LoadPersonTask before opening
 * the account screen. When online, VersionCheckTask compares a server-side version string with the
 * installed versionName and opens the store listing if they differ.
 */
package com.rennobex;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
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

import org.json.JSONObject;

import unnamed.CodedException;
import unnamed.ClickHandler;
import unnamed.JsonHelper;
import unnamed.LoadingIndicator;
import unnamed.ServerApi;
import unnamed.StoreListFragment;

public class AuctioneerHomeActivity extends LoadingIndicator implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Set by LoadPersonTask and passed on as the "EXTRA" extra when the account screen opens.
     */
    public Person person;
    public FragmentTransaction fragmentTransaction;
    public FragmentManager fragmentManager;
    public StoreListFragment homeFragment;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_actioneer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ClickHandler toggle = new ClickHandler(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        fragmentManager = getSupportFragmentManager();
        // A fragment already in the container is reused rather than added again, and its host is
        // reset to this instance.
        if (fragmentManager.findFragmentById(R.id.containerView) instanceof StoreListFragment) {
            homeFragment = (StoreListFragment) fragmentManager.findFragmentById(R.id.containerView);
            homeFragment.host = this;
        } else {
        fragmentTransaction = fragmentManager.beginTransaction();

        homeFragment = new StoreListFragment();
        // StoreListFragment is given this activity as its host before the fragment is added.
        homeFragment.host = this;
        fragmentTransaction.add(R.id.containerView, homeFragment);
        fragmentTransaction.commit();
        }

        // Looks up the same nav_view as navigationView above.
        NavigationView navigationView1 = (NavigationView) findViewById(R.id.nav_view);
        navigationView1.setNavigationItemSelectedListener(this);
        if (isNetworkAvailable()) {
            (new VersionCheckTask()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer before it leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // nav_add_offer and nav_my_orders both open AddFishStockActivity.
        if (id == R.id.nav_add_offer) {

            startActivity(new Intent(this, AddFishStockActivity.class));

        } else if (id == R.id.nav_my_orders) {

            startActivity(new Intent(this, AddFishStockActivity.class));

        } else if (id == R.id.nav_change_password) {

            startActivity(new Intent(this, ChangePasswordActivity.class));

        } else if (id == R.id.nav_settings) {

            // showProgress is paired with hideProgress in LoadPersonTask.onPostExecute.
            showProgress();
            (new LoadPersonTask()).execute();

        }else if (id == R.id.nav_contact) {
            startActivity(new Intent(this, AboutActivity.class));
        }

        // Closes the drawer after any item; returning true marks the selection handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public class LoadPersonTask extends AsyncTask {
        /**
         * Stays 0 unless getPerson throws CodedException; onPostExecute branches on it.
         */
        public int errorCode;
        @Override
        public Object doInBackground(Object[] params) {

                Person person1 = null;

                try {
                    person1 = ServerApi.instance.getPerson(FishTrackerApplication.getConsumerId());


                } catch (CodedException e) {
                    e.printStackTrace();
                    errorCode = e.code;
                }



            return person1;
        }

        @Override
        public void onPostExecute(Object arg) {
            Person person1 = (Person) arg;
            hideProgress();
            // With errorCode 0 but a null person, progress is hidden and nothing opens.
            if (errorCode == 0) {


                person = person1;
                if(person!=null) {
                    Intent intent = new Intent(AuctioneerHomeActivity.this, AccountFishBuyerActivity.class);
                    intent.putExtra("EXTRA", person);

                    startActivity(intent);
                }

            } else {
                handleHttpError(errorCode);
            }
        }
    }

    public class VersionCheckTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params1) {

            JsonHelper json = ServerApi.instance.sendRequest("GET", null, "http://www.appserver.example/hdinfo.json");
            // Returns the appversion string only for a 1001 result whose JSON parses.
            if (json.intValue == 1001) {
                try {
                    return JsonHelper.optString(new JSONObject(json.stringValue), "appversion");
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached only when no version was returned: a non-1001 result or a parse failure.
            // resetSession's own CodedException is just printed.
            try { ServerApi.instance.resetSession(true); } catch (CodedException e) { e.printStackTrace(); }
            return null;
        }

        @Override
        public void onPostExecute(Object param) {
            String appVersion = (String) param;
            // A null or empty version skips the check.
            if (appVersion != null && appVersion.length() > 0) {
                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(AuctioneerHomeActivity.this.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Any difference triggers the store, not only an older install; server "2.1"
                // against installed "2.0" opens it, and so does "1.9".
                if (!appVersion.equals(pInfo.versionName)) {
                   openAppStore(AuctioneerHomeActivity.this);
                }
            }
        }
    }

    /**
     * Opens the app's store listing through ACTION_VIEW, so any app that handles the web URL can
     * take it.
     */
    public static void openAppStore(AuctioneerHomeActivity context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.rennobex")));
    }

}
