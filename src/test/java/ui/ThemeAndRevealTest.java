/*
 * Robolectric tests of the theme-overlay helper and the circular-reveal listeners. The helper
 * wraps a context only when an overlay attribute is set, and never wraps one twice. The listeners
 * set and clear the reveal overlay drawable, invalidate on each update, and widen the reveal to
 * its full radius at the end.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.sinldo.mvra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ui.theme.overlay.ThemeOverlayHelper;
import ui.transform.CircularRevealOverlayListener;
import ui.transform.LegacyRevealFrameLayout;
import ui.transform.RevealEndListener;
import ui.transform.ViewInvalidateListener;

@RunWith(RobolectricTestRunner.class)
public class ThemeAndRevealTest {
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * This reads the theme's colorBackground, resolving references, to tell a dark theme from a
   * light one.
   */
  private static int background(Context context) {
    TypedValue value = new TypedValue();
    context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
    return value.data;
  }

  @Test
  public void themeOverlayWrapsOnlyWhenSetAndAndroidThemeWins() {
    AttributeSet none = Robolectric.buildAttributeSet().build();
    // An attribute set without an overlay gives back the very same context, unwrapped.
    assertSame(context, ThemeOverlayHelper.applyThemeOverlay(context, none, 0, 0));

    AttributeSet set = Robolectric.buildAttributeSet()
        .addAttribute(R.attr.materialThemeOverlay, "@android:style/Theme.Material.Light")
        .addAttribute(android.R.attr.theme, "@android:style/Theme.Material")
        .addAttribute(R.attr.theme, "@android:style/Theme.Material.Light")
        .build();
    Context wrapped = ThemeOverlayHelper.applyThemeOverlay(context, set, 0, 0);
    // The wrapper reports the overlay as its theme resource, yet its background matches plain
    // Theme.Material, the theme named by android:theme.
    assertEquals(android.R.style.Theme_Material_Light, ((ContextThemeWrapper) wrapped).getThemeResId());
    int dark = background(new android.view.ContextThemeWrapper(context, android.R.style.Theme_Material));
    int light = background(new android.view.ContextThemeWrapper(context, android.R.style.Theme_Material_Light));
    // This guards the next assertion: the two themes must really differ in background.
    assertNotEquals(dark, light);
    assertEquals(dark, background(wrapped));
    // Applying the same attributes to an already wrapped context returns that context as it is.
    assertSame(wrapped, ThemeOverlayHelper.applyThemeOverlay(wrapped, set, 0, 0));
  }

  @Test
  public void revealListenersSetTheOverlayRedrawAndUncoverAtTheEnd() {
    LegacyRevealFrameLayout layout = new LegacyRevealFrameLayout(context);
    // The 100x100 size gives the reveal a furthest corner to measure its full radius against.
    layout.layout(0, 0, 100, 100);
    Drawable overlay = new ColorDrawable(Color.RED);
    CircularRevealOverlayListener overlayListener = new CircularRevealOverlayListener(null, layout, overlay);
    overlayListener.onAnimationStart(null);
    assertSame(overlay, layout.getCircularRevealOverlayDrawable());
    overlayListener.onAnimationEnd(null);
    assertNull(layout.getCircularRevealOverlayDrawable());

    // Clearing first means the check sees only the update listener's invalidation.
    shadowOf(layout).clearWasInvalidated();
    new ViewInvalidateListener(null, layout).onAnimationUpdate(null);
    assertTrue(shadowOf(layout).wasInvalidated());

    // The reveal is centred in the layout with a radius of 10, which the end listener then widens.
    layout.setRevealInfo(new CircularRevealWidget.RevealInfo(50, 50, 10));
    new RevealEndListener(null, layout).onAnimationEnd(null);
    // The radius is unbounded, so the helper reports the full reveal: the furthest corner.
    assertEquals(Math.hypot(50, 50), layout.getRevealInfo().radius, 0.01);
  }
}
