/*
 * Lets code that expects a platform SubMenu drive an androidx SupportSubMenu, keeping the chained
 * return values as platform types.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

/**
 * Shows a support submenu as a framework SubMenu (appcompat keeps its own wrapper package-private):
 * the menu calls go to appcompat's MenuWrapperICS, the header and icon calls to the submenu.
 */
public class SubMenuWrapper extends MenuWrapperICS implements SubMenu {
    /**
     * Kept only so getItem can build its MenuItemWrapperICS.
     */
    public final Context context;
    public final SupportSubMenu subMenu;

    public SubMenuWrapper(Context context, SupportSubMenu subMenu) {
        super(context, subMenu);
        this.context = context;
        this.subMenu = subMenu;
    }

    /**
     * Each header and icon setter discards the support submenu's return value and returns this
     * wrapper, so chained calls never expose the support type.
     */
    @Override
    public SubMenu setHeaderTitle(int titleRes) {
        subMenu.setHeaderTitle(titleRes);
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(CharSequence title) {
        subMenu.setHeaderTitle(title);
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(int iconRes) {
        subMenu.setHeaderIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(Drawable icon) {
        subMenu.setHeaderIcon(icon);
        return this;
    }

    @Override
    public SubMenu setHeaderView(View view) {
        subMenu.setHeaderView(view);
        return this;
    }

    @Override
    public void clearHeader() {
        subMenu.clearHeader();
    }

    @Override
    public SubMenu setIcon(int iconRes) {
        subMenu.setIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setIcon(Drawable icon) {
        subMenu.setIcon(icon);
        return this;
    }

    @Override
    public MenuItem getItem() {
        // A SupportMenuItem is wrapped in appcompat's MenuItemWrapperICS so callers get a platform
        // MenuItem. Any other item, null included, is returned as it is.
        MenuItem item = subMenu.getItem();
        return item instanceof SupportMenuItem ? new MenuItemWrapperICS(context, (SupportMenuItem) item) : item;
    }
}
