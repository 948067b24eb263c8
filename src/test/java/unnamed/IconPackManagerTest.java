package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import dralalio.launcher.TestApps;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.AppItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Icon packs are installed apps: their res/xml/appfilter.xml maps app components to their
 * drawables, which replace the apps' own icons; a single app can also take any icon of a pack.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconPackManagerTest {
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private static final String PACK = "com.example.iconpack";
    private static final ComponentName MAIL =
            new ComponentName("com.example.mail", "com.example.mail.InboxActivity");

    private Context context;
    private AppComponents components;
    private Resources packResources;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestApps.install(context, null, "com.example.mail", "Mail", "com.example.mail.InboxActivity", Intent.ACTION_MAIN, null);
        TestApps.install(context, null, "com.example.maps", "Maps", "com.example.maps.MapActivity", Intent.ACTION_MAIN, null);
        File apk = TestApps.build("iconpack");
        TestApps.install(context, apk, PACK, "Round Icons", PACK + ".ThemeActivity",
                "org.adw.launcher.THEMES", null);
        packResources = TestApps.resources(context, apk, PACK);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dralalio.launcher.key.BOOT_STATE", 1).commit();
        // Background tasks run one after the other on a worker thread, as the app's serial
        // executor runs them; settle() waits for them and for their results on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(background);
        components = new AppComponents(context);
        settle();
    }

    @Test
    public void theAppfilterMapsAComponentToThePacksDrawable() throws Exception {
        components.featureFlags.setIconPack(PACK, "Round Icons");
        IconPack pack = components.featureFlags.getIconPack();

        Drawable mail = pack.loadIcon(MAIL);
        assertNotNull(mail);
        assertEquals(48, mail.getIntrinsicWidth());
        assertEquals(40, pack.loadIcon(new ComponentName("com.example.maps", "com.example.maps.MapActivity"))
                .getIntrinsicWidth());
        // An app the appfilter doesn't name keeps its own icon.
        assertNull(pack.loadIcon(new ComponentName("com.example.camera", "com.example.camera.CameraActivity")));
        assertEquals("icon_back", pack.getBackgroundName());
        assertEquals(0.8f, pack.getScale(), 0f);
        assertEquals("Round Icons", components.featureFlags.getIconPackLabel());
    }

    @Test
    public void withNoPackChosenThereIsNoIconPack() throws Exception {
        components.featureFlags.setIconPack(null, null);

        assertNull(components.featureFlags.getIconPack());
    }

    @Test
    public void thePacksIconsAreListedAllFirstThenByCategory() throws Exception {
        List<IconInfo> categories = new IconPack2(context, PACK).loadCategories();

        assertEquals(3, categories.size());
        assertEquals(3, categories.get(0).getIcons().size());
        assertEquals("mail_round", categories.get(1).getIcons().get(0).getName());
        assertEquals(2, categories.get(1).getIcons().size());
        assertEquals("icon_back", categories.get(2).getIcons().get(0).getName());
    }

    @Test
    public void aCustomIconIsSetAndReset() throws Exception {
        LauncherActivityInfo info = components.dragController.findActivityInfo(
                new AppItem(MAIL.getPackageName(), MAIL.getClassName(), Process.myUserHandle()));
        AppEntityDao apps = components.themeManager.getAppInfoDAO();
        onWorker(() -> {
            apps.insert(new IconCache(components).createEntry(info, 1));
            return null;
        });
        long user = components.badgeManager.getSerialNumber(Process.myUserHandle());
        AppEntity entity = onWorker(() -> apps.findEntity(MAIL.getPackageName(), MAIL.getClassName(), user));
        byte[] ownIcon = entity.icon;
        AppInfoItem item = new AppInfoItem(components, entity);

        // The user picks the pack's maps icon for the mail app.
        IconPack2 pack = new IconPack2(context, PACK);
        IconPackMode picker = new IconPackMode(components, pack, item);
        picker.onIconSelected(pack.loadDrawable(TestApps.id(packResources, PACK, "drawable", "maps_round")));
        settle();

        AppEntity custom = onWorker(() -> apps.findEntity(MAIL.getPackageName(), MAIL.getClassName(), user));
        assertTrue((custom.flags & 0x40) != 0);
        Bitmap stored = BitmapFactory.decodeByteArray(custom.icon, 0, custom.icon.length);
        assertNotNull(stored);
        assertNotEquals(new String(ownIcon), new String(custom.icon));

        components.featureFlags.clearIconOverride(new AppInfoItem(components, custom));
        settle();

        AppEntity reset = onWorker(() -> apps.findEntity(MAIL.getPackageName(), MAIL.getClassName(), user));
        assertEquals(0, reset.flags & 0x40);
        assertArrayEquals(ownIcon, reset.icon);
    }

    @Test
    public void theIconSearchListsThePacksIconsWhoseNameMatches() throws Exception {
        // The pack picked in the "Edit icon" dialog opens its grid; the search field turns it into the search.
        components.featureFlags.setIconOverride(null, new IconPack2(context, PACK));
        settle();
        ((IconPackMode) components.appLoader.getCurrentMode()).openIconPack();
        IconSearchMode search = (IconSearchMode) components.appLoader.getCurrentMode();

        search.search("maps");
        settle();

        List<String> found = new ArrayList<>();
        for (ScreenItem item : search.getEntries()) {
            found.add(((CustomIconHsi) item).getIconEntry().getName());
        }
        assertEquals(Collections.singletonList("maps_round"), found);
    }

    /** Room keeps the database off the main thread, so reads and writes go to the worker too. */
    private <T> T onWorker(Callable<T> call) throws Exception {
        return background.submit(call).get();
    }

    private void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            background.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
