package dralalio.launcher.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import dralalio.launcher.HomeUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import unnamed.MediaControlItem;
import unnamed.ScreenItem;

/**
 * Notifications as the home screen asks for them: the access the user grants in the system's
 * settings, and the media sessions that the granted listener then sees.
 */
public class NotificationHomeTest extends HomeUser {

    @Before
    public void setUp() throws Exception {
        start(1);
    }

    @Test
    public void theAccessCardLeadsToTheSystemsNotificationAccessPage() throws Exception {
        while (shadowOf(home).getNextStartedActivity() != null) {
            // Drops what the start opened.
        }
        // What the home card "Missing notification access" does.
        app.notificationHandler.requestNotificationAccess();
        settle();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        settle();

        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(home).getNextStartedActivity().getAction());
        assertTrue(app.notificationHandler.areNotificationsEnabled());
    }

    @Test
    public void anActiveMediaSessionPutsItsControlsOnHome() throws Exception {
        Robolectric.setupService(NotificationListener.class).onListenerConnected();
        MediaSession session = new MediaSession(context, "player");
        session.setActive(true);

        shadowOf(context.getSystemService(MediaSessionManager.class)).addController(session.getController());
        settle();

        boolean shown = false;
        for (ScreenItem item : app.appLoader.getHomeMode().getEntries()) {
            shown |= item instanceof MediaControlItem;
        }
        assertTrue(shown);
    }
}
