/*
 * A deprecated CircularRevealHelper that only passes its delegate to the parent.
 */
package ui.transform;

import com.google.android.material.circularreveal.CircularRevealHelper;

@Deprecated
public class LegacyRevealHelper extends CircularRevealHelper {
  public LegacyRevealHelper(Delegate delegate) {
    super(delegate);
  }
}
