package ui.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.sinldo.mvra.R;

/**
 * Helper that wraps a context in a theme overlay only when the resolved overlay differs from the
 * one already applied.
 */
public class ThemeOverlayHelper {
    /**
     * Wraps the given context to apply the attribute provided by
     * {@link R.attr#theme} or {@link R.attr#materialThemeOverlay}.
     *
     * <p>If the change attribute does not resolve to a resource, the {@code context} will be
     * returned unchanged.
     *
     * @param context the context to apply the theme to
     * @param set the attribute set to check
     * @param defStyleAttr the attribute to look for the styleable attributes
     * @param defStyleRes a default style resource ID to apply to the {@code context}
     * @return the wrapped context or the original parameter if there is no theme information
     */
    public static Context applyThemeOverlay(
            Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        // Resolves materialThemeOverlay from the XML attributes first, then from defStyleAttr and
        // defStyleRes.
        TypedArray temp = context.obtainStyledAttributes(set, themeOverlayAttrs,
                defStyleAttr, defStyleRes);
        int themeOverlay = temp.getResourceId(0, 0);
        temp.recycle();
        // If the context already carries this exact overlay, wrapping it again would stack the
        // same style twice.
        boolean wrapped = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId()
                == themeOverlay;
        if (themeOverlay == 0 || wrapped) {
            // No theme overlay, or already wrapped with the same theme overlay, return.
            return context;
        }
        // The overlay is applied to a wrapper, so the caller's context and theme stay untouched.
        Context newContext = new ContextThemeWrapper(context, themeOverlay);

        // Reads android:theme and app:theme from the XML only, with no default style, and applies
        // them after the overlay.
        final TypedArray a = context.obtainStyledAttributes(
                set, themeAttrs);
        final int android_theme = a.getResourceId(0, 0);
        final int app_theme = a.getResourceId(1, 0);
        a.recycle();
        // android:theme wins when both are set; app:theme is used only when android:theme is
        // absent.
        final int theme_res = android_theme != 0 ? android_theme : app_theme;
        if (theme_res != 0) {
            // Forced application so an explicit view theme overrides values from the overlay.
            newContext.getTheme().applyStyle(theme_res, true);
        }
        return newContext;
    }

    public static final int[] themeAttrs = new int[] {
            android.R.attr.theme,
            R.attr.theme
    };

    public static final int[] themeOverlayAttrs = new int[] {
            R.attr.materialThemeOverlay
    };
}
