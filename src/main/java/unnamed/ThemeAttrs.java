package unnamed;

import androidx.appcompat.R;

/**
 * The appcompat theme attributes that AbstractActionBarView resolves.
 */
public final class ThemeAttrs {
    /**
     * These are attribute resource ids, not resolved theme values.
     */
    public static final int actionBarPopupTheme = R.attr.actionBarPopupTheme;
    public static final int actionBarStyle = R.attr.actionBarStyle;
}
