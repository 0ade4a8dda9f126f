package unnamed;

import android.view.View;

import androidx.core.view.GravityCompat;

/**
 * The toolbar's navigation button: while the drawer indicator shows it opens or closes the drawer,
 * otherwise the click goes to the toggle's own listener, when it has one.
 */
public class ToolbarNavigationClickListener implements View.OnClickListener {
    public final ClickHandler toggle;

    public ToolbarNavigationClickListener(ClickHandler toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onClick(View v) {
        // The indicator flag is read at click time, so toggling it changes the behaviour of the
        // next click.
        if (toggle.drawerIndicatorEnabled) {
            // isDrawerVisible is also true while the drawer is partly open, so a tap during a
            // slide closes it.
            if (toggle.drawerLayout.isDrawerVisible(GravityCompat.START)) {
                toggle.drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                toggle.drawerLayout.openDrawer(GravityCompat.START);
            }
        } else if (toggle.toolbarNavigationListener != null) {
            toggle.toolbarNavigationListener.onClick(v);
        }
    }
}
