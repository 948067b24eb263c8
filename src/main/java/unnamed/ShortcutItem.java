/*
 * Builds a tile for one of three numbered actions, with the title and icon resolved from the
 * action inside the super() call, and places it in the scroll manager's settings section. A click
 * runs the base handling, then either sends menu action 1 or 17 to the home controller or switches
 * to mode 2. Analytics events are logged for actions 2 and 3. The tile shares view type 3 and the
 * InfoHolder with InfoItem but always hides the action text.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.scrollbar.ScrollManager;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.SwitchCaseException;

public class ShortcutItem extends LabeledIconItem {

    /**
     * Only 1, 2 or 3; the static resolvers throw for any other value, so no item is built with it.
     */
    private final int action;

    public ShortcutItem(AppComponents appComponents, int action) {
        super(appComponents, 3, resolveTitle(appComponents.context, action), resolveIcon(appComponents.context, action));
        this.action = action;
    }

    @Override
    public void bindViewHolder(TileAdapter.TileHolder holder) {
        super.bindViewHolder(holder);
        // A shortcut has no button label, so the InfoHolder's action text is hidden on every bind.
        LauncherUtils.setVisible(((TileAdapter.InfoHolder) holder).action1Text, false);
    }

    @Override
    public ScrollManager.Section getScrollSection() {
        return getViewModel().scrollManager.settingsSection;
    }

    @Override
    public void onItemClick(TileAdapter.TileHolder tileHolder, View view) {
        super.onItemClick(tileHolder, view);
        switch (action) {
            case 1: {
                getViewModel().homeController.sendMenuAction(1);
                return;
            }
            case 2: {
                getViewModel().homeController.sendMenuAction(17);
                getViewModel().analyticsLogger.logEvent("menu_open_wallpaper");
                return;
            }
            case 3: {
                getViewModel().modeController.switchMode(2);
                getViewModel().analyticsLogger.logEvent("menu_open_hidden_apps");
                return;
            }
            default: {
                // Not reached for constructed items, because the constructor's resolvers reject
                // the same values.
                throw new SwitchCaseException(action);
            }
        }
    }

    /**
     * Static so it can run inside the super() call; the cases are listed out of numeric order, and
     * each action maps to exactly one string.
     */
    protected static CharSequence resolveTitle(Context context, int action) {
        int resId;
        switch (action) {
            case 1: {
                resId = R.string.pref_title;
                break;
            }
            case 3: {
                resId = R.string.category_blacklist;
                break;
            }
            case 2: {
                resId = R.string.wallpaper_button_text;
                break;
            }
            default: {
                throw new SwitchCaseException(action);
            }
        }
        return context.getResources().getString(resId);
    }

    protected static Drawable resolveIcon(Context context, int action) {
        int iconResId;
        switch (action) {
            case 1: {
                iconResId = R.drawable.ic_outline_settings_24px;
                break;
            }
            case 3: {
                iconResId = R.drawable.ic_outline_visibility_off_24px;
                break;
            }
            case 2: {
                iconResId = R.drawable.ic_wallpaper_white_24dp;
                break;
            }
            default: {
                throw new SwitchCaseException(action);
            }
        }
        return ContextCompat.getDrawable(context, iconResId);
    }
}
