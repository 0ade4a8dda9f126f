/*
 * Drives a drawer toggle icon from DrawerLayout events. The listener callbacks turn the drawer's
 * slide offset into DrawerArrowDrawable progress between 0 (hamburger) and 1 (arrow), and switch
 * the navigation content description between the open and close strings. A DrawerDelegate hides
 * where the icon lives: a ToolbarDelegate when a Toolbar is given, otherwise the one the Activity
 * supplies through DelegateProvider. syncState installs the arrow, and the description matching
 * the current drawer state, through that delegate.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class ClickHandler implements DrawerLayout.DrawerListener {

    public boolean drawerIndicatorEnabled = true;

    public final DrawerLayout drawerLayout;

    public DrawerArrowDrawable drawerArrowDrawable;

    public final int openContentDescRes;
    public final int closeContentDescRes;

    public final DrawerDelegate indicatorDelegate;

    public ClickHandler(Activity activity, DrawerLayout drawerLayout, final Toolbar toolbar, int openDrawerContentDescRes,
                                    int closeDrawerContentDescRes) {
        if (toolbar != null) {
            indicatorDelegate = new ToolbarDelegate(toolbar);
            toolbar.setNavigationOnClickListener(new ToolbarNavigationClickListener(this));
        } else {
            // Without a toolbar the Activity must implement DelegateProvider, or this cast throws
            // ClassCastException.
            indicatorDelegate = ((DelegateProvider) activity).getDelegate();
        }

        this.drawerLayout = drawerLayout;

        openContentDescRes = openDrawerContentDescRes;
        closeContentDescRes = closeDrawerContentDescRes;

        // Built only after the delegate is chosen, because it takes the delegate's themed context
        // for its styling.
        drawerArrowDrawable = new DrawerArrowDrawable(indicatorDelegate.getActionBarThemedContext());

        indicatorDelegate.getThemeUpIndicator();
    }


    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Offsets are clamped to 0..1, so 1.3 draws as 1 and -0.2 as 0; with the indicator
        // disabled the icon stays at the hamburger.
        if (drawerIndicatorEnabled) {
            setPosition(Math.min(1f, Math.max(0, slideOffset)));
        } else {
            setPosition(0);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setPosition(1);
        // Once open, the button's next action is to close, so the close description is set;
        // onDrawerClosed does the reverse.
        if (contentDescriptionEnabled) {
            indicatorDelegate.setActionBarDescription(closeContentDescRes);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setPosition(0);
        if (contentDescriptionEnabled) {
            indicatorDelegate.setActionBarDescription(openContentDescRes);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    // 1 で矢印を上下反転、0 で元に戻し、進捗を反映する
    public final void setPosition(float position) {
        // Mirroring changes only at the end points, so during a slide the arrow keeps the
        // orientation set at the last fully open or fully closed state.
        if (position == 1f) {
            drawerArrowDrawable.setVerticalMirror(true);
        } else if (position == 0f) {
            drawerArrowDrawable.setVerticalMirror(false);
        }
        DrawerArrowDrawable arrow = drawerArrowDrawable;
        // Skips setProgress when the value is unchanged, avoiding a redundant update.
        if (arrow.getProgress() != position) {
            arrow.setProgress(position);
        }
    }

    public void syncState() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            setPosition(1);
        } else {
            setPosition(0);
        }

        if (contentDescriptionEnabled) {
            final DrawerArrowDrawable arrow = drawerArrowDrawable;
            // An open drawer pairs with the close description and a closed one with the open
            // description, matching onDrawerOpened and onDrawerClosed.
            final int contentDescRes = drawerLayout.isDrawerOpen(GravityCompat.START) ?
                    closeContentDescRes : openContentDescRes;
            // Warns at most once per instance; ToolbarDelegate always reports visible, so only an
            // Activity-supplied delegate can trigger it.
            if (!warnedNoNavIcon && !indicatorDelegate.isNavigationVisible()) {
                Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon"
                        + " is not visible. You may need to call"
                        + " actionbar.setDisplayHomeAsUpEnabled(true);");
                warnedNoNavIcon = true;
            }
            indicatorDelegate.setActionBarUpIndicator(arrow, contentDescRes);
        }
    }

    public boolean contentDescriptionEnabled = true;
    public boolean warnedNoNavIcon = false;

    public View.OnClickListener toolbarNavigationListener;

    /**
     * Abstraction over where the up indicator is shown; in ToolbarDelegate a zero description id
     * restores the toolbar's original description.
     */
    public interface DrawerDelegate {

        Drawable getThemeUpIndicator();

        Context getActionBarThemedContext();


        boolean isNavigationVisible();


        void setActionBarUpIndicator(Drawable upDrawable,
                                     int contentDescRes);

        void setActionBarDescription(int contentDescRes);
    }

    /**
     * Allows an {@link android.app.Activity} to provide a delegate to manage up indicator.
     */
    public interface DelegateProvider {

        /**
         * @return the {@link DrawerDelegate} to use for the Activity which implements
         * this interface.
         */
        DrawerDelegate getDelegate();
    }

    public static class ToolbarDelegate implements DrawerDelegate {
        public final Toolbar toolbar;
        public final Drawable upIndicator;
        public final CharSequence contentDescription;

        /**
         * Captures the toolbar's original icon and description before syncState replaces them, so
         * a zero id can put the description back.
         */
        public ToolbarDelegate(Toolbar toolbar) {
            this.toolbar = toolbar;
            upIndicator = toolbar.getNavigationIcon();
            contentDescription = toolbar.getNavigationContentDescription();
        }

        @Override
        public Drawable getThemeUpIndicator() {
            return this.upIndicator;
        }

        @Override
        public Context getActionBarThemedContext() {
            return this.toolbar.getContext();
        }

        @Override
        public boolean isNavigationVisible() {
            return true;
        }

        @Override
        public void setActionBarUpIndicator(Drawable upDrawable, int contentDescRes) {
            this.toolbar.setNavigationIcon(upDrawable);
            if (contentDescRes == 0) {
                this.toolbar.setNavigationContentDescription(contentDescription);
            } else {
                this.toolbar.setNavigationContentDescription(contentDescRes);
            }
        }

        @Override
        public void setActionBarDescription(int contentDescRes) {
            if (contentDescRes == 0) {
                this.toolbar.setNavigationContentDescription(contentDescription);
            } else {
                this.toolbar.setNavigationContentDescription(contentDescRes);
            }
        }
    }
}
