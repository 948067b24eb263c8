/*
 * Drives the per-app actions panel on the all-apps screen under Robolectric. setUp registers two
 * dynamic Mail shortcuts with the shadow LauncherApps and turns notification dots on. It then
 * starts home, connects the NotificationListener, posts one Mail notification with an Archive
 * action and a reply action, and shows all apps. Tests open the panel by a partial swipe or by the
 * expand button, lay its RecyclerView out by hand in rows(), and tap rows. The effects are checked
 * through the StartedShortcuts shadow and through the shadow context's broadcasts and started
 * activities. panel() reads the latest popup window, so it is only meaningful after the panel has
 * been shown.
 */
package dralalio.launcher.ui;

import static dralalio.launcher.notification.SystemNotifications.sbn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;

import dralalio.launcher.HomeUser;
import dralalio.launcher.R;
import dralalio.launcher.TestApps;
import dralalio.launcher.notification.NotificationListener;
import dralalio.launcher.notification.SystemNotifications;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLauncherApps;

/**
 * The actions panel as the user opens it: a sideways swipe on an app's tile in all apps shows, at
 * its icon, the app's notification cards and its shortcuts; what is tapped there is started or sent.
 * Mail publishes two shortcuts and has one notification with an action and a reply action.
 */
@Config(shadows = ActionsPanelTest.StartedShortcuts.class)
public class ActionsPanelTest extends HomeUser {
    /**
     * Mail's package name ties together the shortcuts, the posted notification and the expected
     * started-shortcut string.
     */
    private static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.InboxActivity");

    /** LauncherApps where starting a shortcut is recorded (Robolectric's own does not support it). */
    @Implements(LauncherApps.class)
    public static class StartedShortcuts extends ShadowLauncherApps {
        /**
         * Static, so it is shared by every test; setUp clears it so that index 0 is the current
         * test's first start. Entries have the form "package/shortcutId".
         */
        static final List<String> started = new ArrayList<>();

        @Implementation
        protected void startShortcut(String packageName, String shortcutId, Rect sourceBounds,
                                     Bundle startActivityOptions, UserHandle user) {
            // Recorded instead of launched, so a test can assert which shortcut a row started.
            started.add(packageName + "/" + shortcutId);
        }
    }

    @Before
    public void setUp() throws Exception {
        StartedShortcuts.started.clear();
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        // LauncherApps returns shortcuts only to a caller that holds host permission.
        shadowOf(launcherApps).setHasShortcutHostPermission(true);
        for (String label : new String[] {"Compose", "Inbox"}) {
            // Shortcut ids are the lowercased labels, "compose" and "inbox", which the click check
            // rebuilds from a row's text.
            shadowOf(launcherApps).addDynamicShortcut(TestApps.shortcut(context, MAIL, label.toLowerCase())
                    .setShortLabel(label).setIntent(new Intent(Intent.ACTION_VIEW)).build());
        }
        // commit writes synchronously, so the setting is stored before start(1) runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", true).commit();
        start(1);

        // The service is connected before the post, so the listener is live when the notification
        // arrives.
        NotificationListener service = Robolectric.setupService(NotificationListener.class);
        service.onListenerConnected();
        // The reply's PendingIntent is mutable because RemoteInput results are filled into it when
        // it is sent; Archive's stays immutable.
        Notification.Action reply = new Notification.Action.Builder(null, "Reply", pending("REPLY", PendingIntent.FLAG_MUTABLE))
                .addRemoteInput(new RemoteInput.Builder("text").setLabel("Reply").build()).build();
        // Posted under Mail's package, so the panel opened from Mail's tile shows it as a card.
        new SystemNotifications(service).post(sbn(MAIL.getPackageName(), 1, 1000L,
                new Notification.Builder(context, "default")
                        .setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle("Lunch?")
                        .setContentIntent(PendingIntent.getActivity(context, 0, new Intent("com.example.mail.OPEN"), PendingIntent.FLAG_IMMUTABLE))
                        .addAction(new Notification.Action.Builder(null, "Archive", pending("ARCHIVE", PendingIntent.FLAG_IMMUTABLE)).build())
                        .addAction(reply)), true);
        // All apps, A-Z.
        show(1);
    }

    private PendingIntent pending(String action, int flags) {
        // Every broadcast uses request code 0, but the actions differ, so each PendingIntent stays
        // distinct.
        return PendingIntent.getBroadcast(context, 0, new Intent("com.example.mail." + action), flags);
    }

    /** A third of the tile's width sideways, with the finger still down, as ItemTouchHelper draws it. */
    private void swipe(String title) throws Exception {
        RecyclerView.ViewHolder holder = tile(title);
        // Calls the callback directly with dX at a third of the width, action state 1
        // (ItemTouchHelper's swipe state), and isCurrentlyActive true, as if a finger were
        // mid-swipe.
        app.modeController.getTouchCallback().onChildDraw(null, home.findViewById(R.id.recycler_view), holder,
                holder.itemView.getWidth() / 3f, 0, 1, true);
    }

    private PopupWindow panel() {
        // Any later popup would replace the panel in these checks.
        return shadowOf(context).getLatestPopupWindow();
    }

    /** The panel's rows as laid out now. */
    private List<RecyclerView.ViewHolder> rows() {
        RecyclerView list = (RecyclerView) panel().getContentView();
        // RecyclerView binds rows only during layout. A width of exactly 720 and a height of up to
        // 4000 is enough to bind the few rows here, so findViewHolderForAdapterPosition finds each
        // one.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        // Rows are collected by adapter position: the notification card comes first and the
        // shortcuts follow it.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i));
        }
        return rows;
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void aSwipeOnMailShowsItsCardAndShortcutsWhoseTapsAreSent() throws Exception {
        swipe("Mail");
        settle();
        assertTrue(panel().isShowing());
        // The scrim dims the list behind it.
        assertTrue(app.cacheManager.getOverlayLive().getValue());
        List<RecyclerView.ViewHolder> rows = rows();
        // One notification card plus two shortcut rows.
        assertEquals(3, rows.size());
        assertEquals("Lunch?", text(rows.get(0), R.id.header_text_view));
        List<String> shortcuts = new ArrayList<>();
        shortcuts.add(text(rows.get(1), R.id.header_text_view));
        shortcuts.add(text(rows.get(2), R.id.header_text_view));
        // The shortcut order is not fixed by the test, so either order passes; the click check
        // below uses whichever label came first.
        assertTrue(shortcuts.toString(), shortcuts.contains("Compose") && shortcuts.contains("Inbox"));

        // A shortcut row starts it through LauncherApps.
        rows.get(1).itemView.performClick();
        // The expected id is the first row's label lowercased, matching the ids set in setUp.
        assertEquals(MAIL.getPackageName() + "/" + shortcuts.get(0).toLowerCase(), StartedShortcuts.started.get(0));
        // The card sends its content intent; its action button sends the action's.
        rows.get(0).itemView.findViewById(R.id.action_1_text).performClick();
        // action_1 is the first action, Archive, so its broadcast is the first one sent.
        assertEquals("com.example.mail.ARCHIVE", shadowOf(context).getBroadcastIntents().get(0).getAction());
        rows.get(0).itemView.performClick();
        assertEquals("com.example.mail.OPEN", shadowOf(context).getNextStartedActivity().getAction());

        // Back closes the panel first, and only the panel.
        home.onBackPressed();
        assertFalse(panel().isShowing());
        assertFalse(app.cacheManager.getOverlayLive().getValue());
        // Mode 1 is the list the panel was opened on; back must not leave it too.
        assertEquals(1, app.modeController.getMode());
    }

    @Test
    public void placeholdersHoldTheShortcutRowsUntilTheyAreLoaded() throws Exception {
        // Home counts the stored shortcuts when it is shown again.
        controller.pause().stop().start().resume();
        settle();
        swipe("Mail");
        // The counted shortcuts stand as empty rows until the query's result reaches the main thread.
        List<RecyclerView.ViewHolder> rows = rows();
        // One card plus two placeholders, which take their count from the stored shortcuts.
        assertEquals(3, rows.size());
        assertEquals("", text(rows.get(1), R.id.header_text_view));
        assertEquals("", text(rows.get(2), R.id.header_text_view));

        // settle lets the query result reach the main thread, and rows() lays the list out again
        // so the new labels are bound.
        settle();
        rows = rows();
        assertEquals(3, rows.size());
        assertFalse(text(rows.get(1), R.id.header_text_view).isEmpty());
        assertFalse(text(rows.get(2), R.id.header_text_view).isEmpty());

        // A tap on the scrim beside the panel closes it.
        ViewGroup root = home.findViewById(R.id.root_view);
        // The scrim is taken to be the root view's last child.
        root.getChildAt(root.getChildCount() - 1).performClick();
        assertFalse(panel().isShowing());
    }

    @Test
    public void aReplyIsTypedAndSentThroughItsRemoteInput() throws Exception {
        swipe("Mail");
        settle();
        // action_2 is the reply action; it opens a dialog instead of sending at once.
        rows().get(0).itemView.findViewById(R.id.action_2_text).performClick();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) DialogCustomViewExtKt.getCustomView(dialog)).setText("At noon");
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();

        // The typed text travels in the reply's broadcast, which is the first one sent in this
        // test.
        Intent sent = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals("com.example.mail.REPLY", sent.getAction());
        // RemoteInput.getResultsFromIntent reads the results bundle under the input's key, "text".
        assertEquals("At noon", RemoteInput.getResultsFromIntent(sent).getCharSequence("text").toString());
    }

    @Test
    public void theExpandButtonShowsThePreviewsCardAndAnAppWithNeitherShowsTheEmptyState() throws Exception {
        // Opened by the expand button, the panel holds only Mail's notification card, with no
        // shortcut rows.
        tile("Mail").itemView.findViewById(R.id.expand_button).performClick();
        settle();
        List<RecyclerView.ViewHolder> rows = rows();
        assertEquals(1, rows.size());
        assertEquals("Lunch?", text(rows.get(0), R.id.header_text_view));

        // HOME closes it, and home stays in all apps.
        home.onWindowFocusChanged(true);
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        assertFalse(panel().isShowing());
        assertEquals(1, app.modeController.getMode());

        // Camera has neither a notification nor shortcuts here, so the single row shows the
        // empty-state text; the string expected is the permission-denied one.
        swipe("Camera");
        settle();
        rows = rows();
        assertEquals(1, rows.size());
        assertEquals(context.getString(R.string.actions_empty_state_permission_denied), text(rows.get(0), R.id.header_text_view));
    }
}
