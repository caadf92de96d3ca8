/*
 * When an animation ends, sets the widget's reveal radius to Float.MAX_VALUE, larger than any
 * view, so no part of the widget stays clipped.
 */
package ui.transform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.transformation.FabTransformationBehavior;

public class RevealEndListener extends AnimatorListenerAdapter {
  public final CircularRevealWidget host;

  public RevealEndListener(FabTransformationBehavior behavior, CircularRevealWidget host) {
    this.host = host;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    CircularRevealWidget.RevealInfo revealInfo = host.getRevealInfo();
    // The info is changed in place and then passed back through setRevealInfo so the widget takes
    // up the new radius.
    revealInfo.radius = Float.MAX_VALUE;
    host.setRevealInfo(revealInfo);
  }
}
