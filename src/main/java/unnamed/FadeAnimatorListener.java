/*
 * On start it shows holder.view, sends a window-state accessibility event and, when the parent is
 * a View, requests insets for that parent. On end it sets alpha back to 1, detaches this listener
 * from holder.animation and clears that field. Both callbacks act on holder.view, not on the view
 * passed in.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

public class FadeAnimatorListener extends ViewPropertyAnimatorListenerAdapter
{
  public final unnamed.AnimatorHolder holder;

  public FadeAnimatorListener(unnamed.AnimatorHolder holder)
  {
    this.holder = holder;
  }

  // animation end
  @Override
  public void onAnimationEnd(View view)
  {
    this.holder.view.setAlpha(1.0F);
    this.holder.animation.setListener(null);
    this.holder.animation = null;
  }

  // animation start
  @Override
  public void onAnimationStart(View view)
  {
    this.holder.view.setVisibility(View.VISIBLE);
    this.holder.view.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    if ((this.holder.view.getParent() instanceof View))
      ViewCompat.requestApplyInsets((View)this.holder.view.getParent());
  }
}
