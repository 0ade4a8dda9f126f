/*
 * Abstract base for an action bar implementation. Subclasses must supply showing state, theming,
 * title, background, height, navigation mode, key shortcuts, scroll hiding and configuration
 * handling. The optional hooks here default to doing nothing: the boolean queries and
 * onMenuKeyEvent return false, startActionMode returns null and dismissPopups has an empty body. A
 * subclass therefore overrides only what it supports. ActionBarLayoutParams carries a gravity
 * value for each child view.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;

public abstract class ActionBarHost {

	public abstract void setShowHideAnimationEnabled(boolean enabled);

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void setNavigationMode(int tabs);

	public abstract boolean isShowing();

	public abstract Context getThemedContext();

	public abstract void setWindowTitle(CharSequence title);

	public abstract void setBackgroundDrawable(Drawable drawable);

	public boolean hasExpandedActionView() {
		return false;
	}

	public boolean hasIcon() {
		return false;
	}

	public boolean isCollapsed() {
		return false;
	}

	public abstract int getHeight();

	/**
	 * Notified when the visible state of the overflow menu changes.
	 */
	public interface MenuVisibilityListener {
		void onMenuVisibilityChanged(boolean isVisible);
	}

	/**
	 * Per-child layout information that also carries the layout gravity.
	 */
	public static class ActionBarLayoutParams extends ViewGroup.MarginLayoutParams {
		/**
		 * Despite its name, this holds the child's layout gravity flags; 0 means no gravity is
		 * set.
		 */
		public int orientation = 0;

		public ActionBarLayoutParams(ActionBarLayoutParams source) {
			super(source);

			orientation = source.orientation;
		}

		public ActionBarLayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);

			// ViewGroup.LayoutParams doesn't pull layout_gravity, so read it manually here.
			final TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ActionBarLayout);
			orientation = a.getInt(StyleableIds.ActionBarLayout_android_layout_gravity, 0);
			
			// The TypedArray must be recycled after reading so the framework can reuse it.
			a.recycle();
		}

		public ActionBarLayoutParams(int width, int height) {
			super(width, height);

			// Params created in code default to vertical centring at the start edge.
			orientation = Gravity.CENTER_VERTICAL | Gravity.START;
		}

		/**
		 * Only the size is taken from a plain LayoutParams source; orientation stays 0 here.
		 */
		public ActionBarLayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	public boolean onMenuKeyEvent(KeyEvent event) {
		return false;
	}

	public abstract void setHideOnContentScroll(boolean hide);

	/**
	 * Returning null means no action mode was started; subclasses that support action modes
	 * override this.
	 */
	public ActionMode startActionMode(ActionMode.Callback callback) {
		return null;
	}

	public abstract boolean onKeyShortcut(int keyCode, KeyEvent event);

	public abstract void setHomeButtonEnabled(boolean enabled);

	public void dismissPopups() {
	}
}
