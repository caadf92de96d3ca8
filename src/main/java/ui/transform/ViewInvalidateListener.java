/*
 * Redraws one view on every animation frame by invalidating it in each update callback; the
 * behavior given to the constructor is not kept.
 */
package ui.transform;

import android.animation.ValueAnimator;
import android.view.View;

import com.google.android.material.transformation.FabTransformationBehavior;

public class ViewInvalidateListener implements ValueAnimator.AnimatorUpdateListener {
  public final View view;

  public ViewInvalidateListener(FabTransformationBehavior behavior, View view) {
    this.view = view;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    view.invalidate();
  }
}
