/*
 * Starts home with start(1) and checks two paths through NotificationHandler and
 * NotificationListener. In the first, the access request's dialog leads to the system's
 * notification listener settings and leaves notifications enabled. In the second, an active media
 * session seen by a connected listener puts a MediaControlItem among home's entries. play sets
 * such a session up and mediaControlsOnHome looks for the item. The tests then end the session
 * after home is rebuilt, or report a null playback state, and check whether the controls stay.
 */
package dralalio.launcher.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // Empties the queue of started activities, so the next one read is the one the dialog's
        // button starts.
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

    /** A player's session turns active, as the granted listener sees it. */
    private MediaSession play() throws Exception {
        // A listener is set up and connected before the session appears.
        Robolectric.setupService(NotificationListener.class).onListenerConnected();
        MediaSession session = new MediaSession(context, "player");
        session.setActive(true);

        // Adding the session's controller to the MediaSessionManager shadow is what makes the
        // session show up as active.
        shadowOf(context.getSystemService(MediaSessionManager.class)).addController(session.getController());
        settle();
        return session;
    }

    private boolean mediaControlsOnHome() {
        boolean shown = false;
        for (ScreenItem item : app.modeController.getHomeMode().getEntries()) {
            // The |= keeps shown true once any entry is a MediaControlItem.
            shown |= item instanceof MediaControlItem;
        }
        return shown;
    }

    @Test
    public void anActiveMediaSessionPutsItsControlsOnHome() throws Exception {
        play();

        assertTrue(mediaControlsOnHome());
    }

    @Test
    public void aSessionThatStopsAfterHomeWasRebuiltLeavesNoControls() throws Exception {
        play();
        // Home's items built afresh, as when the database has loaded.
        app.modeController.getHomeMode().refreshItems();

        // Clearing the controllers ends the session as the manager reports it; the controls must
        // go even though home was rebuilt after they appeared.
        shadowOf(context.getSystemService(MediaSessionManager.class)).clearControllers();
        settle();

        assertFalse(mediaControlsOnHome());
    }

    @Test
    public void aSessionReportingNoPlaybackStateKeepsItsControls() throws Exception {
        MediaSession session = play();

        // A null playback state does not count as stopped, so the controls stay.
        shadowOf(session.getController()).executeOnPlaybackStateChanged(null);
        settle();

        assertTrue(mediaControlsOnHome());
    }
}
