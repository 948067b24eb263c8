/*
 * Holds the toolbar and floating action button state as LiveData for the views to observe. setMode
 * sets the title, visibility, enabled and select-all state for each toolbar mode and picks a color
 * scheme. applyFabState picks the FAB icon and whether the FAB is enabled. init must run first,
 * since most methods read launcher or context; bindFab can retint the cached Google and search
 * icons later.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.SwitchCaseException;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ToolbarState {
    public final MutableLiveData<Boolean> checkedLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> enabledLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> fabEnabledLive = new MutableLiveData<>();
    public final MutableLiveData<Drawable> fabIconLive = new MutableLiveData<>();
    public final MutableLiveData<CharSequence> titleLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> selectAllLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> editLive = new MutableLiveData<>();

    private AppComponents launcher;
    private Context context;

    private Drawable googleIcon;
    private Drawable searchIcon;

    /**
     * The index last passed to bindFab; icons loaded in applyFabState are tinted with it so they
     * match.
     */
    private int fabIconIndex;
    private boolean enabled = true;
    private boolean visible;
    /**
     * -1 means no mode has been set yet, so the first setMode call runs for any mode.
     */
    private int mode = -1;
    private boolean searchActive = false;
    /**
     * Starts at 1, the state that sets no icon and keeps the FAB disabled.
     */
    private int fabState = 1;

    /**
     * Tints googleIcon and searchIcon in place each call, then forces the FAB to redraw with the new
     * index.
     */
    public void bindFab(FloatingActionButton fab, int index, int color) {
        // The Google and search icons are tinted here and reused; the other FAB icons are loaded
        // and tinted on each state change.
        LauncherUtils.setBackgroundTint(color, fab);
        googleIcon = LauncherUtils.tintDrawable(googleIcon, index);
        searchIcon = LauncherUtils.tintDrawable(searchIcon, index);
        fabIconIndex = index;
        // updateFab forces applyFabState, so the current icon is reapplied with the new tint even
        // though fabState is unchanged.
        updateFab();
    }

    public void init(AppComponents launcher) {
        this.launcher = launcher;
        this.context = launcher.context;
        googleIcon = context.getDrawable(R.drawable.ic_google);
        searchIcon = context.getDrawable(R.drawable.ic_search_white_24dp);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public MutableLiveData<Boolean> getEnabledLive() {
        return enabledLive;
    }

    public void setMode(int newMode) {
        // Repeating the current mode does nothing, so observers get no duplicate updates.
        if (mode == newMode) {
            return;
        }
        mode = newMode;
        // enabled starts from the last posted value, with null read as false; mode 0 keeps it and
        // every other case sets it.
        boolean wasEnabled = LauncherUtils.unboxOrFalse(enabledLive.getValue());
        boolean enabled = wasEnabled;
        boolean selectAll;
        switch (newMode) {
            case 0:
                visible = true;
                // Mode 0 keeps select-all as last posted and leaves the title untouched, so both
                // stay as the previous mode left them.
                selectAll = LauncherUtils.unboxOrFalse(selectAllLive.getValue());
                break;
            case 1:
                titleLive.setValue(context.getText(R.string.category_all_apps));
                visible = true;
                enabled = true;
                selectAll = false;
                break;
            case 2:
                titleLive.setValue("");
                visible = true;
                enabled = true;
                selectAll = true;
                break;
            case 3:
                titleLive.setValue(context.getText(R.string.category_blacklist));
                visible = false;
                enabled = false;
                selectAll = true;
                break;
            case 4:
                titleLive.setValue(launcher.context.getText(R.string.move_favorites_toolbar));
                visible = true;
                enabled = false;
                selectAll = true;
                break;
            case 5:
                // Modes 5 and 6 build the title from the pinned count; mode was assigned above, so
                // updateTitle takes the matching branch.
                updateTitle();
                visible = true;
                enabled = false;
                selectAll = false;
                break;
            case 6:
                updateTitle();
                visible = false;
                enabled = false;
                selectAll = true;
                break;
            case 7:
                titleLive.setValue(context.getText(R.string.app_options_edit_icon));
                visible = true;
                enabled = true;
                selectAll = false;
                break;
            case 8:
                titleLive.setValue("");
                visible = true;
                enabled = true;
                selectAll = false;
                break;
            default:
                // Any mode outside 0 to 8 throws SwitchCaseException.
                throw new SwitchCaseException(newMode);
        }
        // enabledLive is posted the first time or when the value changes; selectAll and edit are
        // posted on every call.
        if (enabledLive.getValue() == null || enabled != wasEnabled) {
            enabledLive.setValue(enabled);
        }
        selectAllLive.setValue(selectAll);
        editLive.setValue(false);
        // Mode 5 gets a dark scheme built fresh, 3 and 6 the selection scheme, and every other
        // mode the default scheme.
        launcher.themeProvider.setColorScheme(getColorScheme(newMode));
        updateEnabled();
    }

    public WallpaperColorScheme getColorScheme(int newMode) {
        ThemeProvider themeProvider = launcher.themeProvider;
        switch (newMode) {
            case 5:
                return WallpaperColorScheme.Companion.createDarkScheme(context);
            case 3:
            case 6:
                return themeProvider.selectionScheme;
            default:
                return themeProvider.defaultScheme;
        }
    }

    public void setSelecting(boolean active) {
        // Posts only on a change; while active, the FAB stays disabled whatever its state.
        if (searchActive != active) {
            searchActive = active;
            updateFabEnabled();
        }
    }

    public void updateTitle() {
        String title = null;
        // countPinned walks the adapter's tiles; e.g. with 3 checked, mode 5 passes 3 to the
        // plural string as both quantity and argument, and mode 6 shows just "3".
        int appsPinned = launcher.modeController.countPinned();
        switch (mode) {
            case 5:
                if (appsPinned == 0) {
                    title = context.getString(R.string.add_favorites_toolbar_nothing_selected);
                } else {
                    title = context.getResources().getQuantityString(R.plurals.add_favorites_toolbar, appsPinned, appsPinned);
                }
                break;
            case 6:
                title = appsPinned + "";
                break;
            default:
                // Calling this in any mode other than 5 or 6 throws.
                throw new SwitchCaseException(mode);
        }
        titleLive.setValue(title);
    }

    public void updateFab() {
        applyFabState(fabState, true);
    }

    public void setFabState(int newState) {
        applyFabState(newState, false);
    }

    public void applyFabState(int newState, boolean force) {
        // Repeating the same state is ignored unless forced; updateFab forces it after a retint.
        if (fabState == newState && !force) {
            return;
        }
        fabState = newState;
        int icon = -1;
        switch (newState) {
            // State 1 and unknown states set no icon, so the last icon stays. updateFabEnabled
            // then disables the FAB only for state 1; e.g. an unknown state with selecting off
            // leaves it enabled.
            case 1:
            default:
                break;
            case 2:
                icon = R.drawable.ic_check_black_24dp;
                break;
            case 3:
                icon = R.drawable.ic_outline_visibility_off_24px;
                break;
            case 4:
                icon = R.drawable.ic_add_white_24dp;
                break;
            case 5:
                // States 5 and 6 reuse the drawables tinted in bindFab, so they return before any
                // resource is loaded.
                fabIconLive.setValue(searchIcon);
                updateFabEnabled();
                return;
            case 6:
                fabIconLive.setValue(googleIcon);
                updateFabEnabled();
                return;
        }
        // The other icons are loaded fresh and tinted with the index from bindFab.
        if (icon != -1) {
            Drawable iconDrawable = ContextCompat.getDrawable(launcher.context, icon);
            fabIconLive.setValue(LauncherUtils.tintDrawable(iconDrawable, fabIconIndex));
        }
        updateFabEnabled();
    }

    private void updateEnabled() {
        // True for every mode except 0; posted only when it differs from the current value, with
        // null counting as false.
        boolean enabled = mode != 0;
        if (enabled == LauncherUtils.unboxOrFalse(checkedLive.getValue())) {
            return;
        }
        checkedLive.setValue(enabled);
    }

    private void updateFabEnabled() {
        boolean enabled = true;
        // The FAB is disabled while selecting is active or in state 1; e.g. state 2 with selecting
        // off enables it.
        if (searchActive || fabState == 1) {
            enabled = false;
        }
        // The first call always posts, since the value is still null; later calls post only on a
        // change.
        if (fabEnabledLive.getValue() != null && enabled == fabEnabledLive.getValue()) {
            return;
        }
        fabEnabledLive.setValue(enabled);
    }
}
