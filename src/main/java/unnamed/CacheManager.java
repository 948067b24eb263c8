package unnamed;

import android.app.Notification;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.MutableLiveData;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.notification.BadgeInfo;
import dralalio.launcher.notification.LauncherNotification;
import dralalio.launcher.notification.NotificationCard;
import dralalio.launcher.util.SettingsDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps what is open over the home list (an app's popup, an expanded notification, a pending
 * notification reply) and the shortcuts loaded for popups. The overlay LiveData follow that
 * state, so the scrim shows exactly while something is open.
 */
public class CacheManager implements ActionsPanel.Listener {
    /**
     * overlayLive follows an open app popup and overlayVisibleLive an expanded preview; both start
     * false so observers get a value at once.
     */
    private final MutableLiveData<Boolean> overlayLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> overlayVisibleLive = new MutableLiveData<>();
    /**
     * Keyed by ItemInfo equality. Entries live until reload or reset clears them, even after the
     * panel closes.
     */
    private final Map<ItemInfo, ShortcutQueryTask.QueryResult> shortcutCache = new HashMap<>();
    /**
     * Set by attach, which must run before any method that reaches launcher.
     */
    private AppComponents launcher;

    private ItemInfo popupItem;
    private Object expandedKey;
    /**
     * At most one panel at a time: both openers close the old one first.
     */
    private ActionsPanel panel;
    private LauncherNotification replyNotification;
    private Notification.Action replyAction;
    private View replyTrigger;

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
     * Opens the panel of an app whose tile was swiped, at its icon: the app's notification cards,
     * then its shortcuts, which are loaded unless they are cached. Only apps have a panel.
     */
    public boolean attachIcon(ItemInfo item, ImageView iconView) {
        if (!(item instanceof AppInfoItem)) {
            return false;
        }
        closePopup();
        popupItem = item;
        panel = new ActionsPanel(launcher, this, iconView);
        LauncherAdapter adapter = panel.getAdapter();
        ShortcutQueryTask.QueryResult cached = shortcutCache.get(item);
        if (cached == null) {
            // One placeholder row for each shortcut counted, until the query delivers them.
            adapter.loadPlaceholders(((AppInfoItem) item).getComponent());
            // The result comes back through onQueryResult, which fills the panel only if it still
            // shows this item.
            new ShortcutQueryTask().execute(new ShortcutQueryTask.QueryParams(launcher, (AppInfoItem) item));
        }
        // Notifications are read afresh on every opening; only shortcuts are cached.
        adapter.setPrimaryItems(notificationCards(item));
        if (cached != null) {
            adapter.updateItems(cached.shortcuts, cached.extras);
        }
        updateOverlay();
        return true;
    }

    private List<ScreenItem> notificationCards(ItemInfo item) {
        List<ScreenItem> cards = new ArrayList<>();
        // An app without notifications has no badge, and its panel shows shortcuts only.
        BadgeInfo badge = launcher.notificationHandler.getBadge(item.getBadgeTarget());
        if (badge != null) {
            for (LauncherNotification notification : badge.getNotifications()) {
                // In the badge's order.
                cards.add(new NotificationCard(launcher, notification, cards.size(), false));
            }
        }
        return cards;
    }

    public void onQueryResult(ShortcutQueryTask.QueryResult result) {
        // Cached even when the panel has moved on, so the next opening for this app skips the
        // query.
        shortcutCache.put(result.params.target, result);
        // The panel may have closed, or opened for another app, while the query ran.
        if (panel != null && result.params.target.equals(popupItem)) {
            panel.getAdapter().updateItems(result.shortcuts, result.extras);
        }
    }

    public ShortcutQueryTask.QueryResult getShortcuts(ItemInfo item) {
        return shortcutCache.get(item);
    }

    /**
     * Shows the app's preview notification as a card at the view; a second click on the same
     * preview collapses it again.
     */
    public void onExpandClicked(ItemInfo itemKey, View view) {
        // Decided before closePopup, which clears expandedKey.
        boolean expand = !itemKey.equals(expandedKey);
        closePopup();
        LauncherNotification preview = launcher.notificationHandler.getPreview(itemKey.getBadgeTarget());
        // On a second click, or with no preview, nothing opens and everything stays closed.
        if (expand && preview != null) {
            expandedKey = itemKey;
            panel = new ActionsPanel(launcher, this, view);
            panel.getAdapter().addNotification(preview);
        }
        overlayVisibleLive.setValue(expandedKey != null);
    }

    public boolean isExpanded(Object itemKey) {
        // itemKey must not be null; the answer is false whenever nothing is expanded.
        return itemKey.equals(expandedKey);
    }

    /**
     * An action that needs text (a reply) asks for it first; sendReply then sends it.
     */
    public boolean handleAction(ItemInfo itemInfo, View trigger, LauncherNotification notification,
                                Notification.Action action) {
        // The reply waits here until sendReply or closePopup; a second call replaces the first.
        replyNotification = notification;
        replyAction = action;
        replyTrigger = trigger;
        SettingsDialogs.showReplyDialog(this, trigger.getContext(), action.title);
        return true;
    }

    /**
     * Sends the typed text through the waiting action's RemoteInputs.
     */
    public boolean sendReply(CharSequence text) {
        if (replyAction == null) {
            return false;
        }
        RemoteInput[] inputs = replyAction.getRemoteInputs();
        Bundle results = new Bundle();
        // Every RemoteInput of the action gets the same text.
        for (RemoteInput input : inputs) {
            results.putCharSequence(input.getResultKey(), text);
        }
        Intent fillIn = new Intent();
        // Packed the way the posting app reads them back with RemoteInput.getResultsFromIntent.
        RemoteInput.addResultsToIntent(inputs, fillIn, results);
        boolean sent = replyNotification.send(replyAction.actionIntent, fillIn, replyTrigger);
        if (sent) {
            launcher.analyticsLogger.logQuickReplySent(text.toString());
        }
        // Cleared whether or not sending worked, so each prompt sends at most once.
        replyNotification = null;
        replyAction = null;
        replyTrigger = null;
        return sent;
    }

    public boolean isActionOpen() {
        return popupItem != null;
    }

    /**
     * Returns whether anything was open.
     */
    public boolean closePopup() {
        // Measured before the state is cleared; a pending reply alone doesn't count as open.
        boolean open = popupItem != null || expandedKey != null;
        closePanel();
        popupItem = null;
        replyNotification = null;
        replyAction = null;
        replyTrigger = null;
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

    private void closePanel() {
        if (panel != null) {
            panel.dismiss();
            panel = null;
        }
    }

    private void updateOverlay() {
        boolean open = popupItem != null;
        // Set only on a change, so observers aren't told the same value twice.
        if (!Boolean.valueOf(open).equals(overlayLive.getValue())) {
            overlayLive.setValue(open);
        }
    }
}
