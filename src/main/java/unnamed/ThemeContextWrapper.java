/*
 * Wraps a Context so that getTheme and the layout inflater it hands out use a theme of its own:
 * either one passed in, or one built lazily from a style id on top of a copy of the base context's
 * theme. ensureTheme creates that theme once, then applies each later style onto the same object.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.LayoutInflater;

/**
 * A context wrapper that allows you to modify or replace the theme of the
 * wrapped context.
 */
public class ThemeContextWrapper extends ContextWrapper {
    private Resources.Theme theme;
    private int themeResId;
    private LayoutInflater inflater;

    public ThemeContextWrapper(Context base, int themeres) {
        super(base);
        themeResId = themeres;
    }

    public ThemeContextWrapper(Context base, Resources.Theme theme) {
        super(base);
        this.theme = theme;
    }

    @Override
    public void setTheme(int resid) {
        // A new id is applied with force true over the existing theme rather than a fresh one, so
        // attributes from earlier styles remain unless overridden.
        if (themeResId != resid) {
            themeResId = resid;
            ensureTheme();
        }
    }

    public int getThemeResId() {
        return themeResId;
    }

    @Override
    public Resources.Theme getTheme() {
        if (theme != null) {
            return theme;
        }

        // With neither a theme nor an id set, this falls back to
        // AppResources.StyleRes.Theme_AppCompat_Light and stores it, so getThemeResId returns it
        // afterwards.
        if (themeResId == 0) {
            themeResId = AppResources.StyleRes.Theme_AppCompat_Light;
        }
        ensureTheme();
        return theme;
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                // The inflater is cached and cloned into this wrapper, so views it inflates
                // resolve attributes against this theme instead of the base context's.
                inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            }
            return inflater;
        }
        return getBaseContext().getSystemService(name);
    }

    protected void applyThemeStyle(Resources.Theme theme, int themeResId, boolean first) {
        theme.applyStyle(themeResId, true);
    }

    private void ensureTheme() {
        final boolean first = theme == null;
        if (first) {
            theme = getResources().newTheme();
            // This local shadows the field; it is the base theme, copied in with setTo before the
            // style is applied.
            Resources.Theme theme = getBaseContext().getTheme();
            if (theme != null) {
                this.theme.setTo(theme);
            }
        }
        applyThemeStyle(theme, themeResId, first);
    }
}
