package dralalio.launcher.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.ui.HomeActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.MediaControlItem;
import unnamed.ScreenItem;

/**
 * Notifications as the home screen asks for them: the access the user grants in the system's
 * settings, and the media sessions that the granted listener then sees.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHomeTest {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Context context;
    private HomeActivity activity;
    private AppComponents app;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        // A returning user.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dralalio.launcher.key.BOOT_STATE", 1).commit();
        activity = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        settle();
        app = LauncherApplication.Companion.getInstance(activity);
    }

    @After
    public void tearDown() {
        NotificationListener.Companion.unregister();
        worker.shutdownNow();
    }

    @Test
    public void theAccessCardLeadsToTheSystemsNotificationAccessPage() throws Exception {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // Drops what the start opened.
        }
        // What the home card "Missing notification access" does.
        app.notificationHandler.requestNotificationAccess();
        settle();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        settle();

        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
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

    private void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            worker.submit(() -> null).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
