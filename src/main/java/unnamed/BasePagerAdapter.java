/*
 * Backs a ViewPager with fragments from getFragment, gathering each pass's adds, attaches and
 * detaches into one transaction that finishUpdate commits. The tag built from the container id and
 * position lets a page's fragment be found again instead of being created twice.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter whose pages are the map screen's fragments: each page's fragment is added once
 * under a tag made of the pager's id and the position, then detached and attached again as the
 * pager moves, and only the page shown is marked visible to the user.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    public final FragmentManager fragmentManager;
    /**
     * Open from the first instantiateItem or destroyItem of an update pass until finishUpdate;
     * null otherwise.
     */
    public FragmentTransaction transaction;
    /**
     * The fragment last made primary; of the fragments this adapter shows, only it has its menu
     * and user-visible hint turned on.
     */
    public Fragment primaryItem;

    public BasePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract MapOverlayFragment getFragment(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        String tag = "page:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getFragment(position);
            transaction.add(container.getId(), fragment, tag);
        }
        // A page created or reattached off screen keeps its menu hidden and is not marked visible
        // until setPrimaryItem picks it.
        if (fragment != primaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Detaching rather than removing keeps the fragment and its tag in the manager, so
        // instantiateItem can attach it again later.
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
                primaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            primaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            // Cleared so the next pass opens a fresh transaction; executePendingTransactions then
            // runs the commit at once, so fragment views exist when the pager calls
            // isViewFromObject.
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
