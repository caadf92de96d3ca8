/*
 * A deprecated CircularRevealFrameLayout that adds only a constructor taking a context.
 */
package ui.transform;

import android.content.Context;

import com.google.android.material.circularreveal.CircularRevealFrameLayout;

@Deprecated
public class LegacyRevealFrameLayout extends CircularRevealFrameLayout {
  public LegacyRevealFrameLayout(Context context) {
    super(context);
  }
}
