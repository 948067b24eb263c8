/*
 * Tests icon pack support against a pack built from test resources and installed beside two plain
 * apps. Choosing the pack through iconPackManager gives an IconPack whose loadIcon answers per
 * component from the pack's appfilter, and returns null for apps it doesn't name.
 * IconPackDrawables reads the pack's icons by category for the picker. A custom icon chosen
 * through IconPackMode is written into the app's AppEntity row and cleared by clearIconOverride.
 * setIconOverride opens the pack's grid mode, on which the home screen and the icon search build.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Process;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.R;
import dralalio.launcher.TestApps;
import dralalio.launcher.ui.HomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Icon packs are installed apps: their res/xml/appfilter.xml maps app components to their
 * drawables, which replace the apps' own icons; a single app can also take any icon of a pack.
 */
public class IconPackManagerTest extends ReturningUser {
    private static final String PACK = "com.example.iconpack";
    private static final ComponentName MAIL =
            new ComponentName("com.example.mail", "com.example.mail.InboxActivity");

    private Resources packResources;

    @Override
    protected void beforeStart() throws Exception {
        // Mail and Maps are installed without an apk, as launcher entries only; their components
        // are the keys the pack's appfilter is looked up with.
        TestApps.install(context, null, "com.example.mail", "Mail", "com.example.mail.InboxActivity", Intent.ACTION_MAIN, null);
        TestApps.install(context, null, "com.example.maps", "Maps", "com.example.maps.MapActivity", Intent.ACTION_MAIN, null);
        // The pack's apk is built once and used twice: installed under the label the pack is later
        // chosen by, and kept as Resources so its drawable ids can be found by name.
        File apk = TestApps.build("iconpack");
        TestApps.install(context, apk, PACK, "Round Icons", PACK + ".ThemeActivity",
                "org.adw.launcher.THEMES", null);
        packResources = TestApps.resources(context, apk, PACK);
    }

    @Test
    public void theAppfilterMapsAComponentToThePacksDrawable() throws Exception {
        app.iconPackManager.setIconPack(PACK, "Round Icons");
        IconPack pack = app.iconPackManager.getIconPack();

        Drawable mail = pack.loadIcon(MAIL);
        assertNotNull(mail);
        // The pack's mail and maps drawables differ in width, 48 against 40, so each width shows
        // which drawable was picked for which component.
        assertEquals(48, mail.getIntrinsicWidth());
        assertEquals(40, pack.loadIcon(new ComponentName("com.example.maps", "com.example.maps.MapActivity"))
                .getIntrinsicWidth());
        // An app the appfilter doesn't name keeps its own icon.
        assertNull(pack.loadIcon(new ComponentName("com.example.camera", "com.example.camera.CameraActivity")));
        assertEquals("icon_back", pack.getBackgroundName());
        assertEquals(0.8f, pack.getScale(), 0f);
        assertEquals("Round Icons", app.iconPackManager.getIconPackLabel());
    }

    @Test
    public void withNoPackChosenThereIsNoIconPack() throws Exception {
        // Null for both package and label clears the chosen pack.
        app.iconPackManager.setIconPack(null, null);

        assertNull(app.iconPackManager.getIconPack());
    }

    @Test
    public void thePacksIconsAreListedAllFirstThenByCategory() throws Exception {
        List<IconInfo> categories = new IconPackDrawables(context, PACK).loadCategories();

        // The first category holds all three of the pack's icons, then come the categories in
        // turn, one led by mail_round and one by icon_back.
        assertEquals(3, categories.size());
        assertEquals(3, categories.get(0).getIcons().size());
        assertEquals("mail_round", categories.get(1).getIcons().get(0).getName());
        assertEquals(2, categories.get(1).getIcons().size());
        assertEquals("icon_back", categories.get(2).getIcons().get(0).getName());
    }

    @Test
    public void aCustomIconIsSetAndReset() throws Exception {
        // The row the start stored for the installed app.
        AppEntityDao apps = app.database.getAppInfoDAO();
        // Rows are keyed by package, class and the user's serial number, and the lookup runs on
        // the worker because Room keeps the database off the main thread.
        long user = app.userRegistry.getSerialNumber(Process.myUserHandle());
        AppEntity entity = onWorker(() -> apps.findEntity(MAIL.getPackageName(), MAIL.getClassName(), user));
        // The icon the start stored is kept so that the reset can be checked against it byte for
        // byte.
        byte[] ownIcon = entity.icon;
        AppInfoItem item = new AppInfoItem(app, entity);

        // The user picks the pack's maps icon for the mail app.
        IconPackDrawables pack = new IconPackDrawables(context, PACK);
        IconPackMode picker = new IconPackMode(app, pack, item);
        // The maps drawable is found by its resource name in the pack's own Resources, so the mail
        // app is given the maps icon.
        picker.onIconSelected(pack.loadDrawable(TestApps.id(packResources, PACK, "drawable", "maps_round")));
        settle();

        AppEntity custom = onWorker(() -> apps.findEntity(MAIL.getPackageName(), MAIL.getClassName(), user));
        // The 0x40 bit of flags is set once a custom icon is stored, and the stored bytes must
        // decode to a bitmap.
        assertTrue((custom.flags & 0x40) != 0);
        Bitmap stored = BitmapFactory.decodeByteArray(custom.icon, 0, custom.icon.length);
        assertNotNull(stored);
        // Arrays compare by identity in assertNotEquals, so the bytes are turned into Strings to
        // compare their content.
        assertNotEquals(new String(ownIcon), new String(custom.icon));

        // The reset is given an item built from the changed row, not from the first one.
        app.iconPackManager.clearIconOverride(new AppInfoItem(app, custom));
        settle();

        AppEntity reset = onWorker(() -> apps.findEntity(MAIL.getPackageName(), MAIL.getClassName(), user));
        // After the reset the bit is clear again and the icon bytes equal the original ones
        // exactly.
        assertEquals(0, reset.flags & 0x40);
        assertArrayEquals(ownIcon, reset.icon);
    }

    @Test
    public void homeBuiltAnewWhileThePacksGridIsShownShowsAGrid() throws Exception {
        // With the pack and no item, the launcher switches to the pack's grid mode; settle lets
        // the switch finish before home is built.
        app.iconPackManager.setIconOverride(null, new IconPackDrawables(context, PACK));
        settle();

        // As a turn of the phone builds home again: the grid is set before the list is laid out.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        // settle runs the work queued by the new activity before its layout manager is checked.
        settle();

        RecyclerView list = home.findViewById(R.id.recycler_view);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void theIconSearchListsThePacksIconsWhoseNameMatches() throws Exception {
        // The pack picked in the "Edit icon" dialog opens its grid; the search field turns it into the search.
        app.iconPackManager.setIconOverride(null, new IconPackDrawables(context, PACK));
        settle();
        ((IconPackMode) app.modeController.getCurrentMode()).openIconSearch();
        IconSearchMode search = (IconSearchMode) app.modeController.getCurrentMode();

        search.search("maps");
        settle();

        List<String> found = new ArrayList<>();
        // Each search entry is a CustomIconHsi. Of the pack's icons only maps_round matches
        // "maps"; mail_round and icon_back don't.
        for (ScreenItem item : search.getEntries()) {
            found.add(((CustomIconHsi) item).getIconEntry().getName());
        }
        assertEquals(Collections.singletonList("maps_round"), found);
    }
}
