/*
 * Fragment that inflates a tab strip and a ViewPager and links them, with an adapter that picks
 * page fragments by mode. Mode 1 gives one stock page. Any other mode gives two category-product
 * pages. The strip and pager are static, so each new view overwrites the previous instance's
 * references. onResume tells the adapter to refresh.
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

/**
 * Container for related tab contained fragments
 */
public class TabbedFragment extends Fragment {
	public static TabLayout tabLayout = null;
	public static ViewPager viewPager = null;
	public static int TAB_COUNT_TWO = 2;
	public static int TAB_COUNT_ONE = 1;
	public static int sCurrentTab = 0;
	public static int sMode = 1;
	public LoadingIndicator trackCallback;
	public TabPagerAdapter pagerAdapter;
	/**
	 * The default 0 selects the two-page layout; only the value 1 selects the single page, and it
	 * must be set before the pager queries the adapter.
	 */
	public int mode;

	public TabbedFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tab_layout, null);
		tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		// Linking is posted to the view's message queue, so it runs after onCreateView returns.
		tabLayout.post(new Runnable() {
			@Override
			public void run() {
				tabLayout.setupWithViewPager(viewPager);
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Makes the pager re-read getCount, so a mode changed while paused alters the number of
		// tabs.
		pagerAdapter.notifyDataSetChanged();
	}
	public class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return getString(R.string.label_all_seafood);
			case 1:
				return getString(R.string.label_pickles);
			case 2:
				return getString(R.string.label_my_seafood);
			default:
				return null;
			}
		}

		@Override
		public int getCount() {
			// mode 1 shows a single tab
			if (mode == 1) {
				return 1;
			}
			else {
				return 2;
			}
		}

		@Override
		public Fragment getItem(int pos) {
			// In mode 1, page 0 is StockFragment(-2). Otherwise page 0 is
			// CategoryProductsFragment(-2) and page 1 is CategoryProductsFragment(-3). Any other
			// position yields null. trackCallback is copied into each page when it is created, so
			// it must be set beforehand.
			if (mode == 1) {
				if (pos != 0) {
					return null;
				}
				StockFragment 	recordsFragmentNOtCategory = new StockFragment(
					-2);
				recordsFragmentNOtCategory.presenter = trackCallback;
				return recordsFragmentNOtCategory;
			}
			else if (pos == 0){
				CategoryProductsFragment categoryProductsFragmentNormal = new CategoryProductsFragment(
					-2);
				categoryProductsFragmentNormal.loadingIndicator = trackCallback;
				return categoryProductsFragmentNormal;
			}
			else {
				if (pos == 1) {
					CategoryProductsFragment categoryProductsFragmentCat = new CategoryProductsFragment(
						-3);
					categoryProductsFragmentCat.loadingIndicator = trackCallback;
					return categoryProductsFragmentCat;
				}
				else {
					return null;
				}
			}
		}
	}
}
