package dralalio.launcher.notification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.BadgeTarget;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import unnamed.ErrorReporter;
import unnamed.HomeScreen;
import unnamed.ItemEntry;
import unnamed.ScreenItem;
import unnamed.WrappedItem;

/**
 * Keeps the posted notifications that NotificationListener reports, grouped per app and user in
 * BadgeInfos, and turns tiles of apps with a preview into NotificationItems. It also follows the
 * active media session for the home screen's media tile.
 */
public class NotificationHandler implements NotificationListener.Listener, BadgeInfo.Listener {
    private static final String KEY_NOTIFICATIONS = "dralalio.launcher.key.NOTIFICATION_DOTS";
    /**
     * The event log keeps at most this many lines; the oldest are dropped first.
     */
    private static final int LOG_SIZE = 100;

    private final AppComponents launcher;
    private final NotificationGroupMap badges;
    private final List<BadgeTarget> changedTargets = new ArrayList<>();
    private final ArrayDeque<String> log = new ArrayDeque<>();
    private MediaController mediaController;
    private LauncherNotification mediaNotification;

    public NotificationHandler(AppComponents launcher) {
        this.launcher = launcher;
        this.badges = new NotificationGroupMap(this);
    }

    public static void openAccessSettings(Activity activity) {
        openSettings(activity, new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    /**
     * Notification dots are a system-wide setting with no public screen of their own; the
     * notification settings hold the switch.
     */
    public static void openBadgingSettings(Activity activity) {
        openSettings(activity, new Intent("android.settings.NOTIFICATION_SETTINGS"));
    }

    private static void openSettings(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorReporter.showActivityNotAvailable(activity);
        }
    }

    /**
     * Whether the system lets NotificationListener read notifications.
     */
    public boolean isPermissionGranted() {
        // The grant is checked per package: any enabled listener of this package counts.
        return NotificationManagerCompat.getEnabledListenerPackages(launcher.context)
                .contains(launcher.context.getPackageName());
    }

    public boolean isAccessGranted() {
        return isPermissionGranted();
    }

    /**
     * The user's choice to show notifications on tiles, apart from the system's grant.
     */
    public boolean areNotificationsEnabled() {
        // Off until the user turns it on.
        return launcher.preferences.getBoolean(KEY_NOTIFICATIONS, false);
    }

    public void setNotificationsEnabled(boolean enabled) {
        launcher.preferences.edit().putBoolean(KEY_NOTIFICATIONS, enabled).apply();
        // The badges are rebuilt at once, so turning the setting off empties them.
        update();
    }

    public void setAccessEnabled(boolean enabled) {
        setNotificationsEnabled(enabled);
    }

    /**
     * Shows the dialog that explains the access and leads to the system's settings.
     */
    public void requestPermission() {
        launcher.homeController.sendMenuAction(15);
    }

    public void requestNotificationAccess() {
        requestPermission();
    }

    /**
     * Reads every notification the system shows again, e.g. after a boot or a change of the
     * setting, so the badges match the status bar.
     */
    public void update() {
        // Everything is cleared first. With no listener, the setting off or a failed read, all
        // badges and the media notification stay empty.
        badges.clear();
        mediaNotification = null;
        NotificationListener listener = NotificationListener.Companion.getInstance();
        if (listener != null && areNotificationsEnabled()) {
            StatusBarNotification[] active;
            try {
                // A failing call is logged and treated as no active notifications.
                active = listener.getActiveNotifications();
            } catch (RuntimeException e) {
                ErrorReporter.logException(e);
                active = null;
            }
            if (active != null) {
                for (StatusBarNotification sbn : active) {
                    post(sbn);
                }
            }
        }
        for (BadgeInfo badge : badges.values()) {
            badge.refreshEntries();
        }
        applyBadgeChanges();
    }

    @Override
    public void onAttached() {
        update();
    }

    @Override
    public void onConnected() {
        update();
    }

    @Override
    public void onMediaSessionChanged(@NonNull List<MediaController> list) {
        // The system lists the sessions by priority, so the first one is the one to control.
        mediaController = list.isEmpty() ? null : list.get(0);
        // Only notifications already kept in badges are searched. A media notification from a
        // channel with badges off is found only when post() sees it.
        mediaNotification = findMediaNotification();
        HomeScreen home = launcher.modeController.getHomeMode();
        if (home != null) {
            // Gets null when no session is left.
            home.setMediaController(mediaController);
        }
    }

    @Override
    public void onNotificationUpdate(@NonNull StatusBarNotification sbn, boolean posted) {
        // While disabled, posts and removals are ignored. The badges stay as update() left them,
        // which is empty.
        if (!areNotificationsEnabled()) {
            return;
        }
        if (posted) {
            post(sbn);
        } else {
            // A new object is built for the removal, so removeNotification() and equals() must
            // match it to the stored one by value, not by reference.
            LauncherNotification removed = new LauncherNotification(sbn, launcher, rankingOf(sbn), sbn.getPostTime());
            addLog("removed", removed);
            badges.removeNotification(removed);
            if (removed.equals(mediaNotification)) {
                mediaNotification = null;
            }
        }
        applyBadgeChanges();
    }

    private void post(StatusBarNotification sbn) {
        // The post time orders an app's notifications and picks the newest as its preview.
        LauncherNotification notification = new LauncherNotification(sbn, launcher, rankingOf(sbn), sbn.getPostTime());
        addLog("posted", notification);
        // The media tile is updated before the badge filter, so it works even for channels with
        // badges turned off.
        if (mediaController != null && isSessionOf(notification, mediaController)) {
            mediaNotification = notification;
            HomeScreen home = launcher.modeController.getHomeMode();
            if (home != null) {
                home.onNotification(notification);
            }
        }
        // A repost under the same key replaces the old one, so it is counted once.
        badges.removeNotification(notification);
        // Channels that turned badges off are left out of the dots and previews.
        if (notification.canShowBadgeFlag()) {
            badges.addNotification(notification);
        }
    }

    private NotificationListenerService.Ranking rankingOf(StatusBarNotification sbn) {
        NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
        NotificationListener listener = NotificationListener.Companion.getInstance();
        if (listener != null) {
            // Without a connected listener the ranking stays a blank default.
            listener.getRanking(sbn, ranking);
        }
        return ranking;
    }

    @Override
    public void onBadgeChanged(@NonNull BadgeTarget badgeTarget) {
        // Each target is queued once per pass, however many of its notifications changed.
        if (!changedTargets.contains(badgeTarget)) {
            changedTargets.add(badgeTarget);
        }
    }

    /**
     * The tiles of all apps whose preview changed are swapped in one pass.
     */
    private void applyBadgeChanges() {
        if (changedTargets.isEmpty()) {
            return;
        }
        // The list is copied and cleared first. Targets reported during updateAppsInModes go into
        // the next pass instead of the list being iterated.
        List<BadgeTarget> targets = new ArrayList<>(changedTargets);
        changedTargets.clear();
        // With no modeController the queued targets are discarded, not kept for later.
        if (launcher.modeController != null) {
            launcher.modeController.updateAppsInModes(targets);
        }
    }

    public BadgeInfo getBadge(BadgeTarget target) {
        return badges.get(target);
    }

    /**
     * All notifications shown on tiles, over all apps.
     */
    public int getCount() {
        return badges.getCount();
    }

    public LauncherNotification getPreview(BadgeTarget target) {
        BadgeInfo badge = badges.get(target);
        return badge == null ? null : badge.getPreview();
    }

    public LauncherNotification findGroupSummary(LauncherNotification child) {
        BadgeInfo badge = badges.get(child.getPackageUser());
        if (badge == null) {
            return null;
        }
        for (LauncherNotification notification : badge.getNotifications()) {
            // Only the same app's badge is searched, and the child itself is never its own
            // summary.
            if (notification.groupSummary && !notification.equals(child)
                    && notification.getGroupKey().equals(child.getGroupKey())) {
                return notification;
            }
        }
        return null;
    }

    public LauncherNotification getMediaNotification() {
        return mediaNotification;
    }

    private LauncherNotification findMediaNotification() {
        if (mediaController == null) {
            return null;
        }
        for (BadgeInfo badge : badges.values()) {
            for (LauncherNotification notification : badge.getNotifications()) {
                if (isSessionOf(notification, mediaController)) {
                    return notification;
                }
            }
        }
        return null;
    }

    /**
     * A media notification names its session; one that names none belongs to the session of its
     * app.
     */
    private static boolean isSessionOf(LauncherNotification notification, MediaController controller) {
        if (!notification.isMediaOrCustom()) {
            return false;
        }
        MediaSession.Token token = notification.getMediaSession();
        if (token != null) {
            return token.equals(controller.getSessionToken());
        }
        // The package-only match treats any session of that app as this notification's session.
        return notification.getPackageUser().getPackageName().equals(controller.getPackageName());
    }

    /**
     * The entry itself, or a NotificationItem around it while its app has a preview.
     */
    public ItemEntry resolve(ItemEntry entry) {
        LauncherNotification preview = getPreview(entry.getItemInfo().getBadgeTarget());
        // A new NotificationItem is made on every call.
        return preview == null ? entry : new NotificationItem(launcher, entry, preview);
    }

    public ItemEntry wrapItem(ItemEntry item) {
        return resolve(item);
    }

    /**
     * Called for tiles whose app's preview changed: a NotificationItem is unwrapped first, so a
     * tile without a preview goes back to the plain entry.
     */
    public ScreenItem createNotificationItem(WrappedItem item) {
        // Unwrapping first keeps a NotificationItem from being wrapped in another one.
        WrappedItem entry = item instanceof NotificationItem ? ((NotificationItem) item).getWrappedItem() : item;
        return resolve((ItemEntry) entry);
    }

    private void addLog(String event, LauncherNotification notification) {
        if (log.size() == LOG_SIZE) {
            log.removeFirst();
        }
        // One line looks like "<millis> posted <key> level <level>".
        log.addLast(System.currentTimeMillis() + " " + event + " " + notification.getKey()
                + " level " + notification.level);
    }

    /**
     * The last notification events, one a line, for a feedback mail.
     */
    public CharSequence getLogText() {
        StringBuilder text = new StringBuilder();
        for (String line : log) {
            text.append(line).append('\n');
        }
        // Every line ends with '\n', including the last; an empty log gives an empty text.
        return text;
    }
}
