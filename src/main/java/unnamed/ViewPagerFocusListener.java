package unnamed;

import androidx.viewpager2.widget.ViewPager2;

public class ViewPagerFocusListener extends ViewPager2.OnPageChangeCallback {

    public final ViewPager2 pager;

    public ViewPagerFocusListener(ViewPager2 pager) {
        this.pager = pager;
    }

    /**
     * Clears focus when a new page is selected; if the pager still holds focus afterwards, focus
     * is requested on its first child, the pager's RecyclerView.
     */
    @Override
    public void onPageSelected(int position) {
        pager.clearFocus();
        if (pager.hasFocus())
            pager.getChildAt(0).requestFocus(2);
    }
}
