/*
 * Builds an informational tile for one of seven numbered types, 1 to 7, and each type has its own
 * title, icon, optional button label and click action. The constructor resolves the title, icon,
 * span and button label once, through the static switch helpers. bindViewHolder then shows or
 * hides the button text, and onItemClick runs the action for the type. The type also serves as the
 * group and as the only key for equality. Types 4 and 7 can hand the item back to the optional
 * ItemListener.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.view.View;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.ItemListener;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.LocationUtils;
import dralalio.launcher.util.SwitchCaseException;

public class InfoItem extends LabeledIconItem implements TypedItem {

    /**
     * Selects every per-type switch below; values outside 1 to 7 make the constructor throw,
     * because resolveTitle has no case for them, 0 included.
     */
    private final int infoType;
    /**
     * May be null; types 4 and 7 call it only when it is set.
     */
    private ItemListener listener;
    /**
     * Cached at construction: 10 for type 4, and 6 for every other type.
     */
    private final int span;
    /**
     * Null when the type has no button label, which among valid types is only type 5.
     */
    private final CharSequence actionLabel;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean expanded;

    /**
     * Passes view type 3 to the base, so bindViewHolder expects an InfoHolder. Example: type 6
     * gets the update prompt title, the download icon, span 6 and the update_prompt_positive
     * label.
     */
    public InfoItem(AppComponents appComponents, ItemListener listener, int infoType) {
        super(appComponents, 3, resolveTitle(appComponents.context, infoType),
                ContextCompat.getDrawable(appComponents.context, resolveIconRes(infoType)));
        this.infoType = infoType;
        this.listener = listener;
        span = computeSpan();
        int actionLabelRes = resolveActionLabelRes(infoType);
        // A resource id of 0 means no label, so the string is looked up only for nonzero ids.
        actionLabel = actionLabelRes != 0
                ? getContext().getResources().getString(actionLabelRes)
                : null;
    }

    public int getInfoType() {
        return infoType;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void bindViewHolder(TileAdapter.TileHolder holder) {
        // The base binding runs first and rewrites the title and icon only when they differ from
        // what the holder shows.
        super.bindViewHolder(holder);
        TileAdapter.InfoHolder infoHolder = (TileAdapter.InfoHolder) holder;
        // Type 5 is the only valid type without a label, so its tile hides the action text.
        boolean visible = actionLabel != null;
        LauncherUtils.setVisible(infoHolder.action1Text, visible);
        if (visible) {
            infoHolder.action1Text.setText(actionLabel);
        }
    }

    @Override
    public void onItemClick(TileAdapter.TileHolder tileHolder, View view) {
        // Base click handling runs before the action for every type.
        super.onItemClick(tileHolder, view);
        switch (infoType) {
            case 1: {
                LauncherUtils.openHomeSettings(getViewModel());
                // Opens home settings, then lays the home screen out again.
                getViewModel().modeController.getHomeMode().refreshLayout();
                return;
            }
            case 2: {
                getViewModel().notificationHandler.requestNotificationAccess();
                return;
            }
            case 3: {
                // Types 3 and 7 forward numbered menu actions to the home controller instead of
                // acting here.
                getViewModel().homeController.sendMenuAction(26);
                return;
            }
            case 4: {
                // The preference is cleared before the listener check, so it is written even when
                // no listener is set.
                getViewModel().preferences.edit().putBoolean("dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL", false).apply();
                if (listener != null) {
                    listener.onItemAction(this);
                    return;
                }
                return;
            }
            case 5: {
                getScreenManager().switchMode(9);
                return;
            }
            case 6: {
                LauncherUtils.openPlayStore(getViewModel().context);
                return;
            }
            case 7: {
                // The checks run in order and the first unmet one wins. Without fine location
                // permission, menu action 18 is sent. With the permission but GPS off, location
                // settings open. The listener is told only when both conditions hold.
                if (!LocationUtils.hasFineLocationPermission(getContext())) {
                    getViewModel().homeController.sendMenuAction(18);
                } else if (!LocationUtils.isGpsEnabled(getContext())) {
                    LocationUtils.openLocationSettings(getContext());
                } else if (listener != null) {
                    listener.onItemAction(this);
                }
                return;
            }
            default: {
                // Not reached for constructed items, because resolveTitle already rejected the
                // same values.
                throw new SwitchCaseException(infoType);
            }
        }
    }

    /**
     * Static so the constructor can call it inside super(). Type 1 formats the short app name into
     * its string, and the other types map to fixed string resources.
     */
    protected static CharSequence resolveTitle(Context context, int infoType) {
        int resId;
        switch (infoType) {
            case 1: {
                return String.format(context.getResources().getString(R.string.whichHomeApplicationNamed),
                        LauncherUtils.getStringById(context, R.string.app_name_short));
            }
            case 2: {
                resId = R.string.title_missing_notification_access;
                break;
            }
            case 3: {
                resId = R.string.notification_dots_enable_title_long;
                break;
            }
            case 4: {
                resId = R.string.tutorial_recently_used;
                break;
            }
            case 5: {
                resId = R.string.tutorial_no_favorites;
                break;
            }
            case 6: {
                resId = R.string.update_prompt_title;
                break;
            }
            case 7: {
                resId = R.string.weather_location_access;
                break;
            }
            default: {
                throw new SwitchCaseException(infoType);
            }
        }
        return context.getResources().getString(resId);
    }

    /**
     * Only type 4 gets the wider span of 10.
     */
    private int computeSpan() {
        switch (infoType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7: {
                return 6;
            }
            case 4: {
                return 10;
            }
            default: {
                throw new SwitchCaseException(infoType);
            }
        }
    }

    /**
     * Maps each type to a drawable resource id, which the constructor loads through ContextCompat.
     */
    protected static int resolveIconRes(int infoType) {
        switch (infoType) {
            case 0: {
                return R.drawable.ic_outline_touch_app_24px;
            }
            case 1: {
                return R.drawable.ic_outline_home_24px;
            }
            case 2: {
                return R.drawable.ic_baseline_chat_bubble_outline_24px;
            }
            case 3: {
                return R.drawable.ic_outline_toggle_on_24px;
            }
            case 4: {
                return R.drawable.ic_access_time_white_24dp;
            }
            case 5: {
                return R.drawable.ic_star_border_black_24dp;
            }
            case 6: {
                return R.drawable.ic_outline_get_app_24px;
            }
            case 7: {
                return R.drawable.ic_outline_cloud_24px;
            }
            default: {
                throw new SwitchCaseException(infoType);
            }
        }
    }

    @Override
    public int getSpan() {
        return span;
    }

    @Override
    public int getGroup() {
        return infoType;
    }

    @Override
    public boolean equals(Object other) {
        // Two info items are equal whenever their types match, whatever their listener or expanded
        // state.
        return other instanceof InfoItem
                && ((InfoItem) other).infoType == infoType;
    }

    @Override
    public String toString() {
        return "InfoHSI{infoType=" + infoType + "}";
    }

    /**
     * Returns 0 for types without a button label, and the constructor treats 0 as none; types 1, 3
     * and 4 share the platform OK string.
     */
    protected static int resolveActionLabelRes(int type) {
        switch (type) {
            case 1:
            case 3:
            case 4: {
                return android.R.string.ok;
            }
            case 2: {
                return R.string.notification_access_positive;
            }
            case 6: {
                return R.string.update_prompt_positive;
            }
            case 7: {
                return R.string.weather_location_access_positive;
            }
            default: {
                return 0;
            }
        }
    }

}
