/*
 * Keeps the ordered notifications behind one badge target and the single notification chosen to
 * preview them. It tells the listener when that preview changes. The list switches between an
 * immutable empty list, an immutable one-element list and a growable ArrayList, and add and remove
 * replace the immutable forms before they would need to change them. Adds and removes end in
 * updatePreview, which picks the preview with choosePreview and compares it with the previous one.
 */
package dralalio.launcher.notification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dralalio.launcher.util.BadgeTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BadgeInfo {
    /**
     * Null when there are no notifications or when the chosen one is not previewable.
     */
    private LauncherNotification preview;
    private List<LauncherNotification> notifications;

    private BadgeTarget badgeTarget;
    private Listener listener;


    public BadgeInfo(final LauncherNotification initial, final BadgeTarget target, final Listener listener) {
        this.badgeTarget = target;
        this.listener = listener;
        // Starts as an immutable single-element list, which addNotification replaces before
        // adding.
        this.notifications = Collections.singletonList(initial);
        // Called from the constructor, so the listener may be notified before construction ends.
        updatePreview();
    }


    public LauncherNotification getPreview() {
        return preview;
    }


    public List<LauncherNotification> getNotifications() {
        return notifications;
    }


    public void addNotification(@NonNull LauncherNotification entry) {
        // Fast paths for the immutable forms. An empty list becomes an ArrayList holding the
        // entry. A singleton is copied into an ArrayList with both entries in order, or with only
        // the new one when the two are equal. A one-element ArrayList falls through to the general
        // path.
        if (notifications.size() < 2) {
            if (notifications.isEmpty()) {
                notifications = new ArrayList<>(5);
                notifications.add(entry);
                updatePreview();
                return;
            } else if (!(notifications instanceof ArrayList)) {
                final LauncherNotification oldEntry = notifications.get(0);
                notifications = new ArrayList<>(5);
                if (entry.equals(oldEntry)) {
                    notifications.add(entry);
                } else if (NotificationOrder.comesBefore(entry, oldEntry)) {
                    notifications.add(entry);
                    notifications.add(oldEntry);
                } else {
                    notifications.add(oldEntry);
                    notifications.add(entry);
                }
                updatePreview();
                return;
            }
        }

        //If an equal entry exists, remove it
        notifications.remove(entry);

        //Insert before the first entry the new one comes before
        int index;
        for (index = 0; index < notifications.size(); index++) {
            if (NotificationOrder.comesBefore(entry, notifications.get(index))) {
                break;
            }
        }
        // With [A, C] and a new B that comes before C but not before A, the loop stops at 1 and
        // gives [A, B, C]. If B comes before none, index equals the size and B is appended.
        notifications.add(index, entry);

        updatePreview();
    }


    public boolean removeNotification(@NonNull LauncherNotification entry) {
        boolean removed;
        // A one-element list may be the immutable singleton, so the entry is compared rather than
        // removed, and the list becomes the immutable empty list.
        if (notifications.size() == 1) {
            removed = entry.equals(notifications.get(0));
            if (removed) {
                notifications = Collections.emptyList();
            }
        } else {
            removed = notifications.remove(entry);
        }
        if (removed) {
            updatePreview();
        }
        return removed;
    }


    /**
     * Skips updatePreview. The listener is told only if a preview was showing, and an already
     * empty list is left untouched.
     */
    public void clear() {
        if (!notifications.isEmpty()) {
            notifications = Collections.emptyList();
            if (preview != null) {
                listener.onBadgeChanged(badgeTarget);
            }
            preview = null;
        }
    }


    public boolean isEmpty() {
        return notifications.isEmpty();
    }


    private void updatePreview() {
        final LauncherNotification oldPreview = preview;
        preview = choosePreview(notifications);
        // An entry that is not previewable is dropped, not replaced by a later entry.
        if (preview != null && !preview.isPreviewable()) {
            preview = null;
        }
        // The listener is called only when the preview changes, not on every add or remove.
        if (!LauncherNotification.sameOrEqual(preview, oldPreview)) {
            listener.onBadgeChanged(badgeTarget);
        }
    }


    @Nullable
    public static LauncherNotification choosePreview(@NonNull List<LauncherNotification> notifications) {
        if (notifications.size() < 2) {
            return notifications.isEmpty() ? null : notifications.get(0);
        }
        LauncherNotification first = notifications.get(0);
        String lastKey = first.getGroupKey();
        for (int i = 1; i < notifications.size(); i++) {
            LauncherNotification current = notifications.get(i);
            String currentKey = current.getGroupKey();
            if (lastKey == null || !lastKey.equals(currentKey)) {
                if (NotificationOrder.isPreferred(current, first)) {
                    first = current;
                }
                lastKey = currentKey;
            }
        }
        return first;
    }


    public void refreshEntries() {
        // All entries are refreshed, but only when a preview exists and reports that it is out of
        // date.
        if (preview == null || preview.isUpToDate()) {
            return;
        }
        for (LauncherNotification notification : notifications) {
            notification.refresh();
        }
    }


    @Override
    public String toString() {
        return "BadgeInfo{" +
                "preview=" + preview +
                ", launcherNotificationList=" + notifications +
                '}';
    }


    public interface Listener {
        void onBadgeChanged(@NonNull BadgeTarget badgeTarget);
    }
}
