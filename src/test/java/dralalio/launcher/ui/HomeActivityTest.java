package dralalio.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import dralalio.launcher.InstalledApps;
import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.core.LauncherApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import unnamed.ItemInfo;
import unnamed.ItemInfoProvider;
import unnamed.ScreenItem;
import unnamed.ToggleItemHsi;

/**
 * The start: Android delivers HOME to the activity that PackageManager resolves for it. On a fresh
 * state that is the first start, which indexes the installed apps and, once the terms are
 * accepted, lists them for choosing favorites.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
// Icons are drawn and measured as on a device.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {
    // The app's AsyncTasks (database, first start) run here, off the main thread as Room requires.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(worker);
    }

    @After
    public void tearDown() {
        worker.shutdownNow();
    }

    private void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            worker.submit(() -> null).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<CharSequence> titles(List<ScreenItem> items) {
        List<CharSequence> titles = new ArrayList<>();
        for (ScreenItem item : items) {
            if (item instanceof ItemInfoProvider) {
                ItemInfo info = ((ItemInfoProvider) item).getItemInfo();
                if (info != null) {
                    titles.add(String.valueOf(info.getTitle()));
                }
            }
        }
        return titles;
    }

    @Test
    public void homeWhileSearchingClosesTheSearchAndReturnsHome() throws Exception {
        // A returning user: the normal start.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dralalio.launcher.key.BOOT_STATE", 1).commit();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        org.robolectric.android.controller.ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, home).setup();
        settle();
        HomeActivity activity = controller.get();
        activity.onWindowFocusChanged(true);
        AppComponents app = LauncherApplication.Companion.getInstance(activity);
        app.appLoader.setMode(1);
        app.appLoader.setMode(5);
        app.shortcutStore.setSearching(true);

        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        settle();

        assertEquals(0, app.appLoader.getMode());
        assertEquals(Boolean.FALSE, app.shortcutStore.getSearchActive().getValue());
    }

    @Test
    public void firstStartIndexesTheInstalledAppsAndShowsThem() throws Exception {
        List<InstalledApps.App> apps = InstalledApps.installAll(context);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolved = context.getPackageManager().resolveActivity(home, 0);
        assertEquals(HomeActivity.class.getName(), resolved.activityInfo.name);

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home.setComponent(
                new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name))).setup().get();
        settle();
        AppComponents app = LauncherApplication.Companion.getInstance(activity);

        // The first start shows its terms; accepting them opens the favorites chooser.
        activity.findViewById(R.id.button_positive).performClick();
        settle();

        assertEquals(9, app.appLoader.getMode());
        List<CharSequence> shown = titles(app.appLoader.getTileAdapter().getItems());
        for (InstalledApps.App installed : apps) {
            assertTrue(installed.label + " in " + shown, shown.contains(installed.label));
        }
    }

    @Test
    public void normalStartShowsTheSavedHome() throws Exception {
        firstStartIndexesTheInstalledAppsAndShowsThem();
        AppComponents first = LauncherApplication.Companion.getInstance(context);
        // The first start ends on the chooser's button, saving the checked apps as favorites.
        ((ToggleItemHsi) first.appLoader.getTileAdapter().getItems().stream()
                .filter(item -> item instanceof ToggleItemHsi).findFirst().get()).setChecked(true);
        List<String> saved = new ArrayList<>();
        for (ItemInfo favorite : first.appLoader.collectPinnedApps()) {
            saved.add(String.valueOf(favorite.getTitle()));
        }
        first.appLoader.commitSelection();
        settle();

        // A process restart: the next HOME launch builds fresh components from the stored state.
        ((android.app.Application) context).onTerminate();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        settle();
        AppComponents app = LauncherApplication.Companion.getInstance(activity);

        assertTrue(app != first && app.systemState.getBootController() == null);
        assertEquals(null, activity.findViewById(R.id.button_positive));
        assertEquals(0, app.appLoader.getMode());
        assertTrue(saved + " on " + titles(app.appLoader.getTileAdapter().getItems()),
                !saved.isEmpty() && titles(app.appLoader.getTileAdapter().getItems()).containsAll(saved));
    }
}
