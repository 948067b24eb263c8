package dralalio.launcher.notification;

import android.text.TextUtils;

/**
 * The order of an app's notifications in its BadgeInfo. Notifications are kept together by group,
 * so that choosing a preview can look at one entry per group, and isPreferred picks among those.
 */
public class NotificationOrder {

    /**
     * Within a group the children come in the app's sort key order, else newest first; the
     * summary only repeats its children, so it comes after them.
     */
    public static boolean comesBefore(LauncherNotification a, LauncherNotification b) {
        int group = compare(a.getGroupKey(), b.getGroupKey());
        if (group != 0) {
            // Groups are ordered by key, and notifications without a group key come last.
            return group < 0;
        }
        if (a.groupSummary != b.groupSummary) {
            // Children come before their group's summary.
            return !a.groupSummary;
        }
        String sortA = a.getSortKey();
        String sortB = b.getSortKey();
        // Sort keys decide only when both exist and differ; otherwise the one with the higher
        // getOrder() comes first.
        if (!TextUtils.isEmpty(sortA) && !TextUtils.isEmpty(sortB) && !sortA.equals(sortB)) {
            return sortA.compareTo(sortB) < 0;
        }
        return a.getOrder() > b.getOrder();
    }

    /**
     * Whether a makes a better preview than b: the higher level (messages over plain over silent)
     * wins, then the one posted last.
     */
    public static boolean isPreferred(LauncherNotification a, LauncherNotification b) {
        if (a.level != b.level) {
            return a.level > b.level;
        }
        // On equal level, the higher getOrder() wins.
        return a.getOrder() > b.getOrder();
    }

    private static int compare(String a, String b) {
        if (a == null) {
            // Null sorts after every non-null key, and two nulls are equal.
            return b == null ? 0 : 1;
        }
        return b == null ? -1 : a.compareTo(b);
    }
}
