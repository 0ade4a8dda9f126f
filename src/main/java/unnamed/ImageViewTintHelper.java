/*
 * Manages image tinting for an ImageView. It reads the source and tint attributes at inflation and
 * reapplies a tint to the current drawable whenever the image or tint changes. Two TintInfo
 * records are kept: frameworkTint is rebuilt from the view's own image tint on each apply, but
 * only on API 21, and supportTint holds values set through the support setters. applyImageTint
 * uses the framework values when they exist and falls back to supportTint otherwise;
 * setImageResource and both setters call it after changing state.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.TintTypedArray;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TintableImageSourceView;

public class ImageViewTintHelper {

    /**
     * Reused across calls and cleared at the start of each API 21 apply, so values from an earlier
     * call never carry over.
     */
    public TintInfo frameworkTint;
    /**
     * Created lazily by the first setter. Each flag stays true once set, so a mode set earlier
     * still applies after a later list change.
     */
    public TintInfo supportTint;

    public final ImageView imageView;

    public ImageViewTintHelper(ImageView imageView) {
        this.imageView = imageView;
    }

    public void applyImageTint() {
        final Drawable d = imageView.getDrawable();
        if (d != null) {
            DrawableUtils.fixDrawable(d);
        }

        if (d != null) {

            boolean hasTint = false;

            // Both checks together pass only on API 21 itself. On every other level hasTint stays
            // false and only supportTint can apply.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP &&
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                if (frameworkTint == null) {
                    frameworkTint = new TintInfo();
                }
                final TintInfo tintInfo = frameworkTint;

                tintInfo.tintList = null;
                tintInfo.hasTintList = false;

                tintInfo.tintMode = null;
                tintInfo.hasTintMode = false;

                final ColorStateList imageTintList;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageTintList = imageView.getImageTintList();
                } else if (imageView instanceof TintableImageSourceView) {
                    imageTintList = ((TintableImageSourceView) imageView).getSupportImageTintList();
                } else {
                    imageTintList = null;
                }
                if (imageTintList != null) {
                    tintInfo.hasTintList = true;
                    tintInfo.tintList = imageTintList;
                }

                PorterDuff.Mode imageTintMode = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageTintMode = imageView.getImageTintMode();
                } else if (imageView instanceof TintableImageSourceView) {
                    imageTintMode = ((TintableImageSourceView) imageView).getSupportImageTintMode();
                }
                if (imageTintMode != null) {
                    tintInfo.hasTintMode = true;
                    tintInfo.tintMode = imageTintMode;
                }

                // If either the list or mode is specified, it is valid so use the tints.
                if (tintInfo.hasTintList || tintInfo.hasTintMode) {
                    DrawableTintHelper.applyTint(d, tintInfo, imageView.getDrawableState());
                    hasTint = true;
                }
            }

            // A framework tint applied on API 21 wins; supportTint is used only when none was
            // applied.
            if (!hasTint && supportTint != null) {
                DrawableTintHelper.applyTint(d, supportTint, imageView.getDrawableState());
            }
        }
    }

    /**
     * True below API 21 or when the background is not a RippleDrawable; false only on API 21 or
     * later with a ripple background.
     */
    public boolean hasRippleBackground() {
        final Drawable bg = imageView.getBackground();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                !(bg instanceof RippleDrawable)) {
            return true;
        }
        return false;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {

        // The finally block recycles the TintTypedArray even when reading an attribute throws.
        final TintTypedArray a = TintTypedArray.obtainStyledAttributes(imageView.getContext(),
                attrs, StyleableIds.AppCompatImageView, defStyleAttr, 0);
        ViewCompat.saveAttributeDataForStyleable(imageView, imageView.getContext(),
                StyleableIds.AppCompatImageView, attrs, a.getWrappedTypeArray(), defStyleAttr, 0);

        try {
            Drawable d = imageView.getDrawable();
            if (d == null) {
                // No drawable set yet: resolve it from srcCompat.
                final int id = a.getResourceId(StyleableIds.AppCompatImageView_srcCompat, -1);
                // The default of -1 means srcCompat is absent or has no resource, so nothing is
                // loaded.
                if (id != -1) {
                    d = AppCompatResources.getDrawable(imageView.getContext(), id);
                    if (d != null) {
                        imageView.setImageDrawable(d);
                    }
                }
            }

            // Runs for a drawable set from XML as well as one just loaded from srcCompat.
            if (d != null) {
                DrawableUtils.fixDrawable(d);
            }

            if (a.hasValue(StyleableIds.AppCompatImageView_tint)) {
                ColorStateList tintList = a.getColorStateList(StyleableIds.AppCompatImageView_tint);
                // From API 21 the tint goes on the platform ImageView. Below that, only views
                // implementing TintableImageSourceView receive it, and other views are left
                // untinted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageView.setImageTintList(tintList);
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                        // Re-set the drawable so the tint is applied on API 21.
                        Drawable imageDrawable = imageView.getDrawable();
                        // The drawable is set again only when the view holds a tint list; a
                        // stateful drawable first gets the view's current state.
                        if (imageDrawable != null && imageView.getImageTintList() != null) {
                            if (imageDrawable.isStateful()) {
                                imageDrawable.setState(imageView.getDrawableState());
                            }
                            imageView.setImageDrawable(imageDrawable);
                        }
                    }
                } else if (imageView instanceof TintableImageSourceView) {
                    ((TintableImageSourceView) imageView).setSupportImageTintList(tintList);
                }
            }

            if (a.hasValue(StyleableIds.AppCompatImageView_tintMode)) {
                // A missing integer reads as -1, which goes to parseTintMode together with null as
                // its fallback.
                PorterDuff.Mode tintMode = DrawableUtils.parseTintMode(a.getInt(
                        StyleableIds.AppCompatImageView_tintMode, -1), null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageView.setImageTintMode(tintMode);
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                        // Re-set the drawable so the tint is applied on API 21.
                        Drawable imageDrawable = imageView.getDrawable();
                        // This tests the tint list, not the mode, so a mode with no list does not
                        // set the drawable again.
                        if (imageDrawable != null && imageView.getImageTintList() != null) {
                            if (imageDrawable.isStateful()) {
                                imageDrawable.setState(imageView.getDrawableState());
                            }
                            imageView.setImageDrawable(imageDrawable);
                        }
                    }
                } else if (imageView instanceof TintableImageSourceView) {
                    ((TintableImageSourceView) imageView).setSupportImageTintMode(tintMode);
                }
            }

        } finally {
            a.recycle();
        }
    }

    public void setImageResource(int resId) {
        // A resource id of 0 clears the image. Otherwise the resolved drawable is set even if
        // null, and the current tint is then reapplied to whatever is shown.
        if (resId != 0) {
            Drawable d = AppCompatResources.getDrawable(imageView.getContext(), resId);
            if (d != null) {
                DrawableUtils.fixDrawable(d);
            }
            imageView.setImageDrawable(d);
        } else {
            imageView.setImageDrawable(null);
        }
        applyImageTint();
    }

    /**
     * Marks hasTintList even for a null list, then reapplies immediately.
     */
    public void setSupportImageTintList2(ColorStateList tintList) {
        if (supportTint == null) {
            supportTint = new TintInfo();
        }
        supportTint.tintList = tintList;
        supportTint.hasTintList = true;

        applyImageTint();
    }

    /**
     * Same pattern as the list setter; any list already stored stays alongside the new mode.
     */
    public void setSupportImageTintMode2(PorterDuff.Mode tintMode) {
        if (supportTint == null) {
            supportTint = new TintInfo();
        }
        supportTint.tintMode = tintMode;
        supportTint.hasTintMode = true;

        applyImageTint();
    }
}
