/*
 * Provides shared measuring, layout, fade and input handling for action-bar-style view groups.
 * Subclasses measure children with measureChildLeft, which returns the width still free, and place
 * them with layoutChildAligned, whose signed return moves the x cursor. animateVisibility fades
 * the view with a ViewAnimator and passes the target visibility to the shared visibilityListener,
 * which commits it when the fade ends uncanceled; currentAnimation links the two, and
 * setVisibility cancels it. Touch and hover handlers always consume events, and configuration
 * changes reload the bar height and the presenter's item limit.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.core.view.ViewPropertyAnimatorListener;

/**
 * Base class for the ActionBar contextual UI components that need fancy animations.
 *
 */
public abstract class AbstractActionBarView extends ViewGroup {

    /**
     * Context for popup menus: wrapped in the theme named by actionBarPopupTheme when that
     * attribute resolves to a non-zero resource, otherwise the view's own context.
     */
    public final Context popupContext;
    public ActionMenuView menuView;
    public ActionMenuPresenter menuPresenter;
    /**
     * Bar height, reloaded from the ActionBar_height attribute of actionBarStyle on every
     * configuration change, with 0 when the style gives no value.
     */
    public int contentHeight;
    
    /**
     * The fade most recently started by animateVisibility; cleared only when that fade ends
     * uncanceled, and canceled before a new fade or a direct visibility change.
     */
    public ViewAnimator currentAnimation;
    public final VisibilityAnimatorListener visibilityListener = new VisibilityAnimatorListener();

    /**
     * True when a gesture's ACTION_DOWN was not taken by the base handler, so the rest of that
     * gesture bypasses it until ACTION_UP or ACTION_CANCEL.
     */
    public boolean touchIgnored;
    public boolean hoverIgnored;
    
    public AbstractActionBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public AbstractActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(ThemeAttrs.actionBarPopupTheme, tv, true) && tv.resourceId != 0) {
            popupContext = new ContextThemeWrapper(context, tv.resourceId);
        } else {
            popupContext = context;
        }
    }

    /**
     * Measures child with at most availableWidth and returns the width left after the child and
     * spacing, never below 0: with 300 available, a 120-wide child and spacing 8 it returns 172,
     * while a 300-wide child gives max(0, -8) = 0.
     */
    public int measureChildLeft(View child, int availableWidth, int parentHeightSpec, int spacing) {
        final int childSpecHeight = parentHeightSpec;
        final int childSpecWidth = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
        child.measure(childSpecWidth, childSpecHeight);
        return Math.max(0, availableWidth - child.getMeasuredWidth() - spacing);
    }

    /**
     * Centers child vertically in the area starting at y and lays it out rightward from x, or
     * leftward ending at x when reverse; the returned width carries the matching sign, so adding
     * it to x moves past the child either way. With childAreaHeight 56 and a 40-high child the top
     * is y + 8.
     */
    public int layoutChildAligned(View child, int x, int y, int childAreaHeight, boolean reverse) {
        final int childWidth = child.getMeasuredWidth();
        final int childHeight = child.getMeasuredHeight();
        final int childTop = y + (childAreaHeight - childHeight) / 2;
        if (reverse) {
            child.layout(x - childWidth, childTop, x, childTop + childHeight);
        } else {
            child.layout(x, childTop, x + childWidth, childTop + childHeight);
        }
        return reverse ? -(childWidth) : childWidth;
    }

    /**
     * Cancels any running fade, then builds a fade to alpha 1 for VISIBLE or alpha 0 for any other
     * value, records it as currentAnimation and stores the target visibility in the shared
     * listener. The listener is attached only while the animator's view can still be fetched; the
     * animator is returned to the caller.
     */
    public ViewAnimator animateVisibility(int newVisibility, long duration) {
        if (currentAnimation != null) {
            currentAnimation.cancel();
        }

        ViewAnimator result;
        if (newVisibility == VISIBLE) {
            if (getVisibility() != VISIBLE) {
                // A hidden view fades in from fully transparent; an already visible one fades from
                // its current alpha.
                setAlpha(0);
            }

            result = new ViewAnimator(this);
            result.alpha(1f);
            result.setDuration(duration);
            AbstractActionBarView.VisibilityAnimatorListener listener = visibilityListener;
            currentAnimation = result;
            listener.finalVisibility = newVisibility;
            View view = result.viewRef.get();
            if (view != null) {
                result.applyListener(view, listener);
            }
        } else {
            result = new ViewAnimator(this);
            result.alpha(0f);
            result.setDuration(duration);
            AbstractActionBarView.VisibilityAnimatorListener listener = visibilityListener;
            currentAnimation = result;
            listener.finalVisibility = newVisibility;
            View view = result.viewRef.get();
            if (view != null) {
                result.applyListener(view, listener);
            }
        }
        return result;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TypedArray sa = getContext().obtainStyledAttributes(null, StyleableIds.ActionBar, ThemeAttrs.actionBarStyle, 0);
        contentHeight = sa.getLayoutDimension(StyleableIds.ActionBar_height, 0);
        sa.recycle();
        
        if (menuPresenter != null) {
            // Recompute how many action buttons fit on the current screen
            Configuration config = menuPresenter.mContext.getResources().getConfiguration();
            int widthDp = config.screenWidthDp;
            int heightDp = config.screenHeightDp;
            // Picks one of four limits: a 400x800 screen with smallest width 400 passes every test
            // and, being at least 360 wide, gets 3; 320 wide gets 2; 550 wide fails widthDp < 500
            // and gets 4; any width over 600 fails the first test and gets 5.
            menuPresenter.mMaxItems = config.smallestScreenWidthDp <= 600 && widthDp <= 600
                    && (widthDp <= 960 || heightDp <= 720)
                    && (widthDp <= 720 || heightDp <= 960)
                    ? widthDp < 500 && (widthDp <= 640 || heightDp <= 480)
                    && (widthDp <= 480 || heightDp <= 640) ? widthDp >= 360 ? 3 : 2 : 4 : 5;
            MenuBuilder menu = menuPresenter.mMenu;
            if (menu != null) {
                // Marks the menu's items as changed so the new mMaxItems is applied.
                menu.onItemsChanged(true);
            }
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_HOVER_ENTER) {
            // Suppress any hover events if it started on a subview
            hoverIgnored = false;
        }

        if (!hoverIgnored) {
            boolean handled = super.onHoverEvent(ev);
            if (action == MotionEvent.ACTION_HOVER_ENTER && !handled) {
                // If it started on this ActionBarView, ignore the whole gesture
                hoverIgnored = true;
            }
        }

        if (action == MotionEvent.ACTION_HOVER_EXIT || action == MotionEvent.ACTION_CANCEL) {
            // Stop ignoring now that the gesture is done
            hoverIgnored = false;
        }
        // Always returns true, so hover events over the bar are consumed here even when ignored.
        return true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Suppress any touch events if it started on a subview
            touchIgnored = false;
        }

        if (!touchIgnored) {
            boolean handled = super.onTouchEvent(ev);
            if (action == MotionEvent.ACTION_DOWN && !handled) {
                // If it started on this ActionBarView, ignore the whole gesture
                touchIgnored = true;
            }
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Stop ignoring now that the gesture is done
            touchIgnored = false;
        }
        // Always returns true, so touches on the bar are consumed here even when the base handler
        // declined them.
        return true;
    }
    
    @Override
    public void setVisibility(int visibility) {
        // Acts only on a real change, and cancels the running fade before applying the new value.
        if (visibility != getVisibility()) {
            if (currentAnimation != null) {
                currentAnimation.cancel();
            }
            super.setVisibility(visibility);
        }
    }
    
    /**
     * Receives the callbacks of fades started by animateVisibility; one instance is reused, so its
     * fields belong to the latest fade.
     */
    public class VisibilityAnimatorListener implements ViewPropertyAnimatorListener {

        public boolean canceled = false;
        public int finalVisibility;
        
        @Override
        public void onAnimationStart(View view) {
            // Calls the superclass setter because this class's setVisibility would cancel the fade
            // that is just starting; the view must be visible for a fade-in to show.
            AbstractActionBarView.super.setVisibility(VISIBLE);
            canceled = false;
        }

        @Override
        public void onAnimationEnd(View view) {
            // A canceled fade leaves currentAnimation and the visibility untouched; canceled is
            // reset when the next fade starts.
            if (!canceled) {
                currentAnimation = null;
                AbstractActionBarView.super.setVisibility(finalVisibility);
            }
        }

        @Override
        public void onAnimationCancel(View view) {
            canceled = true;
        }
    }
}
