/*
 * Fragment showing three tabs in a ViewPager: onCreateView inflates the layout, attaches a
 * TabsPagerAdapter built on the child fragment manager and links the TabLayout to the pager, and
 * onResume asks the adapter to refresh. The adapter creates a StoreListFragment for the first page
 * and a CategoryFragment for the other two, handing each the fragment's dataHolder. The TabLayout
 * and ViewPager live in static fields, so all instances share them and the latest onCreateView
 * replaces them.
 */
package unnamed;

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

public class TabbedFragment2 extends Fragment {

    public static TabLayout tabLayout;
    public static ViewPager viewPager;

    public static int tabCount = 3;
    public TabsPagerAdapter pagerAdapter;
    /**
     * Not assigned in this class; getItem hands on whatever value it holds, including null.
     */
    public LoadingIndicator dataHolder;

    public TabbedFragment2() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_layout, null);
        TabbedFragment2.tabLayout = view.findViewById(R.id.tabs);
        TabbedFragment2.viewPager = view.findViewById(R.id.viewpager);
        TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(this.getChildFragmentManager());
        this.pagerAdapter = pagerAdapter;
        TabbedFragment2.viewPager.setAdapter(pagerAdapter);
        // post defers setupWithViewPager to a later turn of the main thread's message queue, after
        // this method has returned the view.
        TabbedFragment2.tabLayout.post(() -> TabbedFragment2.tabLayout.setupWithViewPager(TabbedFragment2.viewPager));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having run first, since pagerAdapter is only assigned there.
        this.pagerAdapter.notifyDataSetChanged();
    }

    public class TabsPagerAdapter extends FragmentPagerAdapter {
        public TabsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            int count = TabbedFragment2.tabCount;
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions 0 and 2 map to label_fishes, 1 to label_my_bids, any other position to
            // null.
            if (position != 0) {
                if (position != 1) {
                    if (position != 2) {
                        return null;
                    }
                    return TabbedFragment2.this.getString(R.string.label_fishes);
                }
                return TabbedFragment2.this.getString(R.string.label_my_bids);
            }
            return TabbedFragment2.this.getString(R.string.label_fishes);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gets a StoreListFragment; positions 1 and 2 each get a new
            // CategoryFragment. Each receives the dataHolder current at creation. Any other
            // position gets null.
            if (position != 0) {
                if (position != 1) {
                    if (position != 2) {
                        return null;
                    }
                    CategoryFragment categoryFragment = new CategoryFragment();
                    categoryFragment.errorDisplay = TabbedFragment2.this.dataHolder;
                    return categoryFragment;
                }
                CategoryFragment categoryFragment = new CategoryFragment();
                categoryFragment.errorDisplay = TabbedFragment2.this.dataHolder;
                return categoryFragment;
            }
            StoreListFragment fishListFragment = new StoreListFragment();
            fishListFragment.host = TabbedFragment2.this.dataHolder;
            return fishListFragment;
        }
    }
}
