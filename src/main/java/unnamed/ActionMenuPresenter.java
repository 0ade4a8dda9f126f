package unnamed;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * What AbstractActionBarView reads and sets of its menu presenter (appcompat keeps its own
 * presenter package-private): the context whose screen decides how many action buttons fit, that
 * number, and the menu told when it changes.
 */
public class ActionMenuPresenter {
    public Context mContext;
    public MenuBuilder mMenu;
    /**
     * How many action buttons fit; the fields are public so the bar view sets them directly.
     */
    public int mMaxItems;
}
