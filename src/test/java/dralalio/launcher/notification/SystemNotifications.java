package dralalio.launcher.notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Notification;
import android.os.Looper;
import android.os.Process;
import android.service.notification.NotificationListenerService.Ranking;
import android.service.notification.NotificationListenerService.RankingMap;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

/**
 * Notifications as the system hands them to the launcher's NotificationListener: active, with the
 * ranking the system keeps for each, and posted to the listener.
 */
public final class SystemNotifications {
    private final NotificationListener service;
    private final List<Ranking> rankings = new ArrayList<>();

    public SystemNotifications(NotificationListener service) {
        this.service = service;
    }

    public static StatusBarNotification sbn(String pkg, int id, long postTime, Notification.Builder builder) {
        Notification notification = builder.build();
        // when matches the post time, so ordering by either gives the same result.
        notification.when = postTime;
        // The uid is derived from the id, so equal package and id always give equal keys, and a
        // repost replaces.
        return new StatusBarNotification(pkg, pkg, id, null, 10000 + id, 0, notification,
                Process.myUserHandle(), null, postTime);
    }

    /** Posts as the system does: the notification becomes active, with its ranking, and the listener is told. */
    public void post(StatusBarNotification sbn, boolean showBadge) {
        // Ranked and made active before the listener is told, so both are in place when it looks.
        rank(sbn, showBadge);
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        // Runs the work the listener queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void rank(StatusBarNotification sbn, boolean showBadge) {
        Ranking ranking = new Ranking();
        // The rank is the position in the list. showBadge is passed through, so a test can turn
        // badges off per notification.
        ranking.populate(sbn.getKey(), rankings.size(), true, 0, 0, NotificationManager.IMPORTANCE_DEFAULT,
                null, null, null, null, null, showBadge, 0, false, 0L, false, null, null,
                false, false, false, null, 0, false, 0, false);
        rankings.add(ranking);
        // Rebuilt from every ranking so far, so earlier notifications keep theirs.
        RankingMap map = new RankingMap(rankings.toArray(new Ranking[0]));
        // Set by reflection, so the name must match the field in Robolectric's shadow.
        ReflectionHelpers.setField(shadowOf(service), "emptyRankingMap", map);
    }
}
