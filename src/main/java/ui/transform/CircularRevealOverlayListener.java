/*
 * Shows an overlay drawable on a circular reveal widget for the length of one animation: it is set
 * when the animation starts and cleared to null when it ends. The behavior passed to the
 * constructor is not stored.
 */
package ui.transform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.transformation.FabTransformationBehavior;

public class CircularRevealOverlayListener extends AnimatorListenerAdapter {

  public final CircularRevealWidget host;
  public final Drawable overlayDrawable;

  public CircularRevealOverlayListener(
      FabTransformationBehavior behavior,
      CircularRevealWidget host,
      Drawable overlayDrawable) {
    this.host = host;
    this.overlayDrawable = overlayDrawable;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    host.setCircularRevealOverlayDrawable(null);
  }

  @Override
  public void onAnimationStart(Animator animation) {
    host.setCircularRevealOverlayDrawable(overlayDrawable);
  }
}
