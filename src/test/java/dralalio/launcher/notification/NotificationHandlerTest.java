/*
 * Posts notifications through SystemNotifications into a connected NotificationListener and checks
 * what NotificationHandler makes of them. It covers per-app badges keyed by package and user, the
 * total count, the preview and order within a badge, group summaries, removal, and channels
 * without badges. It also covers notifications that were already active when the listener
 * connects. setUp enables notifications, registers the handler and connects the listener before
 * any test posts. Two tests go further: a swipe on an app tile cancels its notification, and the
 * feedback mail's log records each post.
 */
package dralalio.launcher.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static dralalio.launcher.notification.SystemNotifications.sbn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.util.BadgeTarget;
import dralalio.launcher.util.ShareIntents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.AppEntity;
import unnamed.AppInfoItem;
import unnamed.ItemFactory;
import unnamed.ReturningUser;
import unnamed.ScreenItem;
import unnamed.TileAdapter;

/**
 * Notifications reach the launcher as Android posts them: StatusBarNotifications handed to its
 * NotificationListener, with the ranking the system keeps for each.
 */
public class NotificationHandlerTest extends ReturningUser {
    private static final String MAIL = "com.example.mail";
    private static final String MAPS = "com.example.maps";

    private NotificationHandler handler;
    private NotificationListener service;
    private SystemNotifications system;

    @Before
    public void setUp() throws Exception {
        handler = app.notificationHandler;
        // Enabled before the listener connects, so the connect below already runs with
        // notifications on.
        handler.setNotificationsEnabled(true);

        // setupService creates the listener through Robolectric; SystemNotifications then writes
        // into this service's shadow, its active list and ranking map.
        service = Robolectric.setupService(NotificationListener.class);
        system = new SystemNotifications(service);
        // The handler is registered before onListenerConnected so it is there for the connect;
        // idling the main looper afterwards runs the work posted to it.
        NotificationListener.Companion.register(handler);
        service.onListenerConnected();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postedNotificationsBadgeTheirAppWithTheNewestAsPreview() {
        // Post times are 1000, 2000 and 1500. The mail notification with id 2 is newest at 2000,
        // so it becomes the mail badge's preview. Maps gets its own badge with one entry, and the
        // count of 3 spans both apps.
        system.post(sbn(MAIL, 1, 1000L, builder("Hello")), true);
        StatusBarNotification newer = sbn(MAIL, 2, 2000L, builder("Meeting"));
        system.post(newer, true);
        system.post(sbn(MAPS, 1, 1500L, builder("Turn left")), true);

        BadgeInfo mail = handler.getBadge(target(MAIL));
        assertEquals(2, mail.getNotifications().size());
        assertEquals(1, handler.getBadge(target(MAPS)).getNotifications().size());
        assertEquals(3, handler.getCount());
        assertEquals(newer.getKey(), handler.getPreview(target(MAIL)).getKey());
    }

    @Test
    public void aRepostReplacesTheNotificationInsteadOfCountingItTwice() {
        system.post(sbn(MAIL, 1, 1000L, builder("Hello")), true);
        // The same package, id and user give the same key, so the post at 3000 replaces the one at
        // 1000 instead of adding a second entry.
        system.post(sbn(MAIL, 1, 3000L, builder("Hello again")), true);

        assertEquals(1, handler.getBadge(target(MAIL)).getNotifications().size());
        assertEquals(1, handler.getCount());
    }

    @Test
    public void notificationsAreKeptByGroupAndAMessageIsPreferredAsPreview() {
        StatusBarNotification first = sbn(MAIL, 1, 1000L, builder("First").setGroup("inbox"));
        StatusBarNotification summary = sbn(MAIL, 2, 2000L,
                builder("2 new").setGroup("inbox").setGroupSummary(true));
        StatusBarNotification message = sbn(MAIL, 3, 3000L,
                builder("Lunch?").setGroup("inbox").setCategory(Notification.CATEGORY_MESSAGE));
        StatusBarNotification plain = sbn(MAIL, 4, 4000L, builder("Storage almost full"));
        // Posted in time order from 1000 to 4000, all for MAIL; three share the "inbox" group, and
        // one of those is its summary.
        for (StatusBarNotification sbn : Arrays.asList(first, summary, message, plain)) {
            system.post(sbn, true);
        }

        List<String> keys = new ArrayList<>();
        for (LauncherNotification notification : handler.getBadge(target(MAIL)).getNotifications()) {
            keys.add(notification.getKey());
        }
        // Ungrouped before the "inbox" group (by group key); in a group the newest child first and
        // the summary last.
        assertEquals(Arrays.asList(plain.getKey(), message.getKey(), first.getKey(), summary.getKey()), keys);
        // The message outranks the newer plain notification.
        assertEquals(message.getKey(), handler.getPreview(target(MAIL)).getKey());
        // Position 1 in the badge's list is the message, a child of "inbox"; findGroupSummary
        // returns the notification posted with setGroupSummary(true) in that group.
        assertEquals(summary.getKey(),
                handler.findGroupSummary(handler.getBadge(target(MAIL)).getNotifications().get(1)).getKey());
    }

    @Test
    public void aCancelledNotificationLeavesTheBadge() {
        StatusBarNotification hello = sbn(MAIL, 1, 1000L, builder("Hello"));
        system.post(hello, true);
        StatusBarNotification other = sbn(MAIL, 2, 2000L, builder("Other"));
        system.post(other, true);

        // The preview is other, the newest. cancel(false) removes it from the service's active
        // list, but the listener only hears of the removal through the explicit
        // onNotificationRemoved call below.
        assertTrue(handler.getPreview(target(MAIL)).cancel(false));
        // The system removes the cancelled notification and tells the listener.
        assertEquals(1, service.getActiveNotifications().length);
        service.onNotificationRemoved(other);
        shadowOf(Looper.getMainLooper()).idle();

        // With other gone, hello becomes the preview and the count falls from 2 to 1.
        assertEquals(hello.getKey(), handler.getPreview(target(MAIL)).getKey());
        assertEquals(1, handler.getCount());

        service.onNotificationRemoved(hello);
        shadowOf(Looper.getMainLooper()).idle();
        // Removing an app's last notification leaves no badge at all, rather than an empty one.
        assertNull(handler.getBadge(target(MAIL)));
        assertEquals(0, handler.getCount());
    }

    @Test
    public void aChannelWithoutBadgesGivesNoBadge() {
        // With showBadge false, the ranking marks the notification as not showing a badge, and the
        // handler keeps no badge for the app.
        system.post(sbn(MAIL, 1, 1000L, builder("Quiet")), false);

        assertNull(handler.getBadge(target(MAIL)));
    }

    @Test
    public void notificationsAlreadyShownAreReadWhenTheListenerConnects() {
        StatusBarNotification shown = sbn(MAPS, 7, 500L, builder("Traffic"));
        // Ranked and made active, but onNotificationPosted is never called, so only the connect
        // below can find it by reading the active notifications.
        system.rank(shown, true);
        shadowOf(service).addActiveNotification(shown);

        service.onListenerConnected();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(shown.getKey(), handler.getPreview(target(MAPS)).getKey());
    }

    @Test
    public void anAppsTileShowsItsPreviewAndASwipeClearsIt() {
        system.post(sbn(MAIL, 1, 1000L, builder("Hello")), true);
        // A minimal app record with the same package and user as the posted notification.
        AppEntity record = new AppEntity();
        record.id = 1;
        record.packageName = MAIL;
        record.className = MAIL + ".Main";
        record.label = "Mail";
        record.normalizedLabel = "MAIL";
        record.user = app.userRegistry.getSerialNumber(Process.myUserHandle());

        // A tile built for the app carries the app's newest notification as its preview.
        ScreenItem tile = ItemFactory.createWrappedItem(app, new AppInfoItem(app, record), true);
        assertTrue(tile instanceof NotificationItem);

        TileAdapter tiles = app.modeController.getTileAdapter();
        tiles.attach(app);
        tiles.replaceItems(new ArrayList<>(Arrays.asList(tile)));
        // A real activity with the launcher's theme gives the RecyclerView a themed context to
        // inflate the tile view in.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(app.colorAndWPManager.getThemeRes());
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(tiles);
        // Measuring and laying out at 480 by 800 creates the view holder at position 0; without
        // layout, findViewHolderForAdapterPosition returns null and onSwiped would get no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);

        // The preview is swiped away towards the start.
        app.modeController.getTouchCallback().onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);

        // The swipe cancels the notification itself, so none stays active.
        assertEquals(0, service.getActiveNotifications().length);
    }

    @Test
    public void theNotificationLogGoesToAMailDraft() {
        StatusBarNotification hello = sbn(MAIL, 1, 1000L, builder("Hello"));
        system.post(hello, true);

        // Settings > Advanced > Debug > "Notification log".
        ShareIntents.sendFeedbackMail(app);

        // sendFeedbackMail starts a chooser, and the mail intent is its EXTRA_INTENT; the log in
        // the text holds "posted " followed by the key.
        Intent chooser = shadowOf(context).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("posted " + hello.getKey()));
    }

    /**
     * Uses channel "default" and a small icon; the title also serves as the content text.
     */
    private Notification.Builder builder(String title) {
        return new Notification.Builder(context, "default")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(title);
    }

    private static BadgeTarget target(String pkg) {
        return new BadgeTarget(pkg, Process.myUserHandle());
    }
}
