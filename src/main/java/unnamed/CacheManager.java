package unnamed;

import android.app.Notification;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.MutableLiveData;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.notification.LauncherNotification;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps what is open over the home list (an app's popup, an expanded notification, a pending
 * notification reply) and the shortcuts loaded for popups. The overlay LiveData follow that
 * state, so the scrim shows exactly while something is open.
 */
public class CacheManager {
    private final MutableLiveData<Boolean> overlayLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> overlayVisibleLive = new MutableLiveData<>();
    private final Map<ItemInfo, ShortcutQueryTask.QueryResult> shortcutCache = new HashMap<>();
    private AppComponents launcher;

    private ItemInfo popupItem;
    private Object expandedKey;
    private LauncherNotification replyNotification;
    private Notification.Action replyAction;

    public CacheManager() {
        overlayLive.setValue(false);
        overlayVisibleLive.setValue(false);
    }

    public void attach(AppComponents launcher) {
        this.launcher = launcher;
    }

    public MutableLiveData<Boolean> getOverlayLive() {
        return overlayLive;
    }

    public MutableLiveData<Boolean> getOverlayVisibleLive() {
        return overlayVisibleLive;
    }

    /**
     * Opens the popup of an app whose icon was long pressed and loads its shortcuts unless they
     * are cached. Only apps have a popup.
     */
    public boolean attachIcon(ItemInfo item, ImageView iconView) {
        if (!(item instanceof AppInfoItem)) {
            return false;
        }
        popupItem = item;
        if (!shortcutCache.containsKey(item)) {
            new ShortcutQueryTask().execute(new ShortcutQueryTask.QueryParams(launcher, (AppInfoItem) item));
        }
        updateOverlay();
        return true;
    }

    public void onQueryResult(ShortcutQueryTask.QueryResult result) {
        shortcutCache.put(result.params.target, result);
    }

    public ShortcutQueryTask.QueryResult getShortcuts(ItemInfo item) {
        return shortcutCache.get(item);
    }

    /**
     * A second click on the same notification collapses it again.
     */
    public void onExpandClicked(Object itemKey, View view) {
        expandedKey = itemKey.equals(expandedKey) ? null : itemKey;
        overlayVisibleLive.setValue(expandedKey != null);
    }

    public boolean isExpanded(Object itemKey) {
        return itemKey.equals(expandedKey);
    }

    /**
     * An action that needs text (a reply) waits here for the input instead of being sent.
     */
    public boolean handleAction(ItemInfo itemInfo, View trigger, LauncherNotification notification,
                                Notification.Action action) {
        popupItem = itemInfo;
        replyNotification = notification;
        replyAction = action;
        updateOverlay();
        return true;
    }

    public boolean isActionOpen() {
        return popupItem != null;
    }

    /**
     * Returns whether anything was open.
     */
    public boolean closePopup() {
        boolean open = popupItem != null || expandedKey != null;
        popupItem = null;
        replyNotification = null;
        replyAction = null;
        expandedKey = null;
        updateOverlay();
        overlayVisibleLive.setValue(false);
        return open;
    }

    /**
     * Notifications were just switched on: they are read again, and the shortcuts too.
     */
    public void reload() {
        shortcutCache.clear();
        launcher.notificationHandler.update();
    }

    /**
     * Tiles were rebuilt, so the shortcuts are loaded again on the next popup.
     */
    public void reset() {
        shortcutCache.clear();
    }

    private void updateOverlay() {
        boolean open = popupItem != null;
        if (!Boolean.valueOf(open).equals(overlayLive.getValue())) {
            overlayLive.setValue(open);
        }
    }
}
