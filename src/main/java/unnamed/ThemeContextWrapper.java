/*
 * Wraps a Context with its own theme, resources and layout inflater. The theme comes either
 * ready-made from the constructor or from a style resource id. A theme built from an id starts as
 * a copy of the base context's theme, with the style applied on top. Resources, theme and inflater
 * are each created on first use and cached in fields.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;

public class ThemeContextWrapper extends ContextWrapper {
    private int themeResId;
    private Resources.Theme theme;
    private Resources resources;
    private Configuration overrideConfiguration;
    private LayoutInflater inflater;

    public ThemeContextWrapper() {
        // Creates a wrapper with no base context, so one must be attached through
        // attachBaseContext before any method that uses getBaseContext.
        super(null);
    }

    public ThemeContextWrapper(Context base, int themeResId) {
        super(base);
        this.themeResId = themeResId;
    }

    public ThemeContextWrapper(Context base, Resources.Theme theme) {
        super(base);
        this.theme = theme;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public Resources getResources() {
        return resolveResources();
    }

    /**
     * Resolved once and cached. With no override configuration, these are the base context's
     * resources.
     */
    private Resources resolveResources() {
        if (this.resources == null)
            if (this.overrideConfiguration == null)
                this.resources = super.getResources();
            else if (Build.VERSION.SDK_INT >= 17)
                this.resources = createConfigurationContext(this.overrideConfiguration).getResources();
        return resources;
    }

    @Override
    public void setTheme(int resId) {
        // Only a different id triggers work. ensureTheme then applies the new style to the
        // existing theme object instead of building a fresh one.
        if (this.themeResId != resId) {
            this.themeResId = resId;
            ensureTheme();
        }
    }

    public int getThemeResId() {
        return this.themeResId;
    }

    @Override
    public Resources.Theme getTheme() {
        // A theme passed to the constructor is returned as is. Otherwise an id of 0 falls back to
        // the AppCompat light theme before the theme is built.
        if (this.theme != null)
            return this.theme;
        if (this.themeResId == 0)
            this.themeResId = androidx.appcompat.R.style.Theme_AppCompat_Light;
        ensureTheme();
        return this.theme;
    }

    @Override
    public Object getSystemService(String name) {
        // The inflater is cloned into this wrapper, so views inflated through it resolve
        // attributes from this theme. It is created once and reused.
        if ("layout_inflater".equals(name)) {
            if (this.inflater == null)
                this.inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            return this.inflater;
        }
        return getBaseContext().getSystemService(name);
    }

    /**
     * Applies the style with force set to true, so its values override those already in the theme.
     * The first flag is not used here, and subclasses may override this method.
     */
    protected void applyThemeResource(Resources.Theme theme, int resId, boolean first) {
        theme.applyStyle(resId, true);
    }

    /**
     * Only the first call creates the theme and copies the base theme into it. Each later call
     * applies another style on top of the same theme object.
     */
    private void ensureTheme() {
        boolean first = this.theme == null;
        if (first) {
            this.theme = getResources().newTheme();
            Resources.Theme baseTheme = getBaseContext().getTheme();
            if (baseTheme != null)
                this.theme.setTo(baseTheme);
        }
        applyThemeResource(this.theme, this.themeResId, first);
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }
}
