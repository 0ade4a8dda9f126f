/*
 * Contract for an object that fronts a toolbar. It receives the window callback and title and
 * manages the menu, its presenters, the overflow menu, popups and expanded action views. It also
 * sets navigation, display options, logo, visibility, collapsibility and progress. The interface
 * only declares methods, so all behaviour comes from the class that implements it.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.widget.ScrollingTabContainerView;

public interface ToolbarWrapper
{
    public abstract void setWindowCallback(Window.Callback callback);

    public abstract void setWindowTitle(CharSequence charsequence);

    public abstract boolean hasExpandedActionView();

    public abstract void collapseActionView();

    public abstract void dismissPopupMenus();

    public abstract Context getContext();

    public abstract boolean hasIcon();

    public abstract boolean hasLogo();

    public abstract boolean canShowOverflowMenu();

    public abstract boolean isOverflowMenuShowing();

    public abstract void showOverflowMenu();

    public abstract void setMenuPresenters(MenuPresenter.Callback presenterCallback, MenuBuilder.Callback menuCallback);

    public abstract void setMenu(Menu menu, MenuPresenter.Callback callback);

    public abstract void setNavigationIcon(int i);

    public abstract void setNavigationMode(ScrollingTabContainerView ui_switcher);

    public abstract ViewGroup getViewGroup();

    /**
     * Takes a boolean, while getDisplayOptions returns an int.
     */
    public abstract void setDisplayOptions(boolean flag);

    public abstract void setVisibility(int i);

    public abstract int getNavigationMode();

    public abstract int getDisplayOptions();

    public abstract Menu getMenu();

    /**
     * Neither save nor restore takes a container, so an implementation must keep the saved state
     * itself between the two calls.
     */
    public abstract void saveHierarchyState();

    public abstract void restoreHierarchyState();

    /**
     * Returns a ViewAnimator to the caller; the meaning of the int and long arguments is left to
     * the implementation.
     */
    public abstract ViewAnimator startAnimation(int i, long l);

    public abstract void setLogo(Drawable drawable);

    public abstract void setCollapsible(boolean flag);

    public abstract void setProgress(int i);

    public abstract boolean hasNavigationDrawable();
}
