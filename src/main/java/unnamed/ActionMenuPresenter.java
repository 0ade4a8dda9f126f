package unnamed;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * What AbstractActionBarView reads and sets of its menu presenter (appcompat keeps its own
 * presenter package-private): c the context whose screen decides how many action buttons fit, r
 * that number, d the menu told when it changes.
 */
public class ActionMenuPresenter {
    public Context c;
    public MenuBuilder d;
    public int r;
}
