package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rennobex.hd.R;

import org.osmdroid.views.overlay.OverlayItem;

public class TabsFragment extends Fragment {
    public static int pageCount = 1;
    public static ViewPager viewPager;
    public static TabLayout tabLayout;
    public TabsPagerAdapter pagerAdapter;

    public MechanicHomeFragment mapFragment;
    public LoadingIndicator model;

    /**
     * Rebuilds the map overlays around a new fix; does nothing until the map page fragment has
     * been created by the adapter.
     */
    public void updateMapPoint(double lat, double lng, double heading, int speed, float compassHeading) {
        if(this.mapFragment == null)
            return;
        
        // The marker uses the compass heading rounded to whole degrees, not the heading argument.
        mapFragment.bearing = Math.round(compassHeading);
        mapFragment.currentPoint = UiUtils.toGeoPoint(mapFragment.mapView, lat, lng);
        mapFragment.mapView.getOverlays().add(mapFragment.locationOverlay);
        // The location task is started only for the first position
        if (!mapFragment.locationTaskStarted) {
            mapFragment.locationTaskStarted = true;
            AsyncTask task = mapFragment.locationTask;
            if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
                (mapFragment.locationTask = mapFragment.new LocationTask(null))
                        .execute(new Double[]{mapFragment.currentPoint.getLatitude(), mapFragment.currentPoint.getLongitude()});
            }
        }
        mapFragment.trackLine.addPoint(mapFragment.currentPoint);
        // Overlays are appended on every call and never removed here, so the overlay list grows
        // with each fix.
        mapFragment.mapView.getOverlays().addAll(mapFragment.baseOverlays);
        mapFragment.mapView.getOverlays().addAll(mapFragment.extraOverlays);
        mapFragment.mapView.getOverlays().add(mapFragment.trackLine);
        // Only one position marker is kept: the previous one is cleared before the new point is
        // added.
        mapFragment.positionItems.clear();
        OverlayItem item = new OverlayItem("", "", "", mapFragment.currentPoint);
        mapFragment.positionItems.add(item);
        mapFragment.mapView.getOverlays().add(mapFragment.positionItemsOverlay);
        mapFragment.coordinatesView.setText(lat + "\n" + lng);
        mapFragment.mapView.invalidate();
    }

    /**
     * Returns the view used on the TabsFragment<br>
     * This is the skeleton of the tabs. It will draw the tabs and a background pane to hold
     * the content of each page fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the view with the layout= tab_layout
        View layout = inflater.inflate(R.layout.tab_layout, null);

        // Get the tabs from XML
        tabLayout = (TabLayout) layout.findViewById(R.id.tabs);
        // viewPager and tabLayout are static, so a later instance of this fragment replaces the
        // views of an earlier one.
        viewPager = (ViewPager) layout.findViewById(R.id.viewpager);
        // Designate the adapter to be used to switch between fragments
        this.pagerAdapter = new TabsPagerAdapter(this.getChildFragmentManager());
        viewPager.setAdapter(this.pagerAdapter);
        // Tab setup is posted so it runs after the layout has been attached to the view hierarchy.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        return layout;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Forces the pager to read getCount again when the fragment comes back.
        this.pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Simple adapter needed for switching between items in the ViewPager
     * It is passed to viewPager in onCreateView
     */
    public class TabsPagerAdapter extends FragmentPagerAdapterBase {

        public TabsPagerAdapter(FragmentManagerRef fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // Each call creates a new map fragment and replaces the mapFragment field, so
            // updateMapPoint always targets the latest one.
            if (index == 0) {
                mapFragment = new MechanicHomeFragment();
                mapFragment.loadingIndicator = model;
                return mapFragment;
            } else {
                // Only index 0 has a page; getCount returning 1 keeps the pager from asking for
                // any other index.
                return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.label_my_tickets);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            // pageCount is read, but the count is fixed at 1 either way.
            int count = TabsFragment.pageCount;
            // Only a single tab is shown
            return 1;
        }
    }

}
