/*
 * Makes appcompat's generated styleable arrays and attribute indices reachable as constants of one
 * class, so callers read these attributes without importing appcompat's R.
 */
package unnamed;

import androidx.appcompat.R;

/**
 * The appcompat styleables that the action bar and image view pieces read, with their indices.
 */
public final class StyleableIds {
    public static final int[] ActionBar = R.styleable.ActionBar;
    /**
     * Each index constant is a position in the array constant above it, valid only with a
     * TypedArray obtained from that array.
     */
    public static final int ActionBar_height = R.styleable.ActionBar_height;
    public static final int[] ActionBarLayout = R.styleable.ActionBarLayout;
    public static final int ActionBarLayout_android_layout_gravity = R.styleable.ActionBarLayout_android_layout_gravity;
    public static final int[] AppCompatImageView = R.styleable.AppCompatImageView;
    public static final int AppCompatImageView_srcCompat = R.styleable.AppCompatImageView_srcCompat;
    public static final int AppCompatImageView_tint = R.styleable.AppCompatImageView_tint;
    public static final int AppCompatImageView_tintMode = R.styleable.AppCompatImageView_tintMode;
}
