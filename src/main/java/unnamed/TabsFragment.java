package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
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
        mapFragment.heading = Math.round(compassHeading);
        mapFragment.startPoint = UiUtils.clearOverlaysAndCreatePoint(mapFragment.mapView, lat, lng);
        mapFragment.mapView.getOverlays().add(mapFragment.copyrightOverlay);
        // The location task is started only for the first position
        if (!mapFragment.followHeading) {
            mapFragment.followHeading = true;
            AsyncTask task = mapFragment.trackTask;
            if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
                (mapFragment.trackTask = mapFragment.new TrackPolylineTask())
                        .execute(new Double[]{mapFragment.startPoint.getLatitude(), mapFragment.startPoint.getLongitude()});
            }
        }
        mapFragment.routeLine.addPoint(mapFragment.startPoint);
        // The overlays were cleared with the new point above and are added back in drawing order.
        mapFragment.mapView.getOverlays().addAll(mapFragment.polygons);
        mapFragment.mapView.getOverlays().addAll(mapFragment.polylines);
        mapFragment.mapView.getOverlays().add(mapFragment.routeLine);
        // Only one position marker is kept: the previous one is cleared before the new point is
        // added.
        mapFragment.overlayItems.clear();
        OverlayItem item = new OverlayItem("", "", "", mapFragment.startPoint);
        mapFragment.overlayItems.add(item);
        mapFragment.mapView.getOverlays().add(mapFragment.arrowOverlay);
        mapFragment.positionText.setText(lat + "\n" + lng);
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
    public class TabsPagerAdapter extends FragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page restored by the fragment manager does not go through getItem, so the
            // mapFragment field and presenter are set here as well.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                mapFragment = (MechanicHomeFragment) item;
                mapFragment.presenter = model;
            }
            return item;
        }

        @Override
        public Fragment getItem(int index) {
            // Each call creates a new map fragment and replaces the mapFragment field, so
            // updateMapPoint always targets the latest one.
            if (index == 0) {
                mapFragment = new MechanicHomeFragment();
                mapFragment.presenter = model;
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
