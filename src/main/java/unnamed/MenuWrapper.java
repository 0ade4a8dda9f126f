/*
 * Both lookups follow one path. Objects that are not support types pass through unchanged. Support
 * types are looked up in a lazily created SimpleArrayMap, and a wrapper is built and stored only
 * on a miss.
 */
package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

/**
 * Abstract class providing common functionality for wrappers to {@link
 * android.view.Menu} classes, such as its {@link MenuItem}s and
 * {@link android.view.SubMenu}s. It maintains a cache to ensure that wrapper objects are
 * only created once.
 */
public abstract class MenuWrapper {

    public final Context context;
    public SimpleArrayMap<SupportMenuItem , MenuItem> menuItemCache;
    public SimpleArrayMap<SupportSubMenu, SubMenu> subMenuCache;

    public MenuWrapper(Context context) {
        this.context = context;
    }

    /**
     * Example: passing the same SupportMenuItem twice returns the identical MenuItemWrapperICS
     * both times, while a plain MenuItem comes back as is and is never cached.
     */
    public final MenuItem getMenuItemWrapper(final MenuItem menuItem) {
        if (menuItem instanceof SupportMenuItem) {
            final SupportMenuItem supportMenuItem = (SupportMenuItem) menuItem;
            // The caches start null and are created on first need, so a menu without support items
            // allocates no map.
            if (menuItemCache == null) {
                menuItemCache = new SimpleArrayMap<>();
            }
            MenuItem wogiter = menuItemCache.getOrDefault(menuItem, null);
            if (wogiter == null) {
                wogiter = new MenuItemWrapperICS(context, supportMenuItem);
                menuItemCache.put(supportMenuItem, wogiter);
            }

            return wogiter;
        }
        return menuItem;
    }

    /**
     * Follows the same pattern as getMenuItemWrapper, keyed by the support submenu.
     */
    public final SubMenu getSubMenuWrapper(final SubMenu subMenu) {
        if (subMenu instanceof SupportSubMenu) {
            final SupportSubMenu supportSubMenu = (SupportSubMenu) subMenu;
            if (subMenuCache == null) {
                subMenuCache = new SimpleArrayMap<>();
            }
            SubMenu wogiter = subMenuCache.get(supportSubMenu);
            if (wogiter == null) {
                wogiter = new SubMenuWrapper(context, supportSubMenu);
                subMenuCache.put(supportSubMenu, wogiter);
            }

            return wogiter;
        }
        return subMenu;
    }
}
