package dralalio.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import dralalio.launcher.util.LauncherUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import unnamed.ReturningUser;

/**
 * "Set launcher" (settings, the home card, Decline on the first-start screen): the system's home chooser is
 * forced by enabling FakeActivity, a second home activity, for the moment the HOME intent is sent.
 */
public class FakeActivityTest extends ReturningUser {

    @Test
    public void setLauncherSendsHomeAndLeavesTheSecondHomeActivityOff() {
        // Only the end state is seen: the HOME intent has been sent and FakeActivity is already
        // reset.
        LauncherUtils.openHomeSettings(app);

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        // NEW_TASK is required when an activity is started from outside an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Back to the manifest's state (disabled), so it never stays among the home apps.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, FakeActivity.class)));
    }

    @Test
    public void onHuaweiTheHomeSettingsOpenInstead() {
        // Build.MANUFACTURER is set to "HUAWEI", so the home settings screen opens instead of the
        // chooser.
        ShadowBuild.setManufacturer("HUAWEI");
        LauncherUtils.openHomeSettings(app);

        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(context).getNextStartedActivity().getAction());
    }
}
