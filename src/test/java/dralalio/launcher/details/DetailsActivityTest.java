package dralalio.launcher.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.InstalledApps;
import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.ui.HomeActivity;
import dralalio.launcher.ui.RenameAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import unnamed.ItemInfo;
import unnamed.ItemInfoProvider;
import unnamed.ScreenItem;

/**
 * App options: a long press on an app's tile opens DetailsActivity with DetailsAdapter's rows, and each row does
 * what DetailsAdapter.handleClick says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DetailsActivityTest {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Context context;
    private HomeActivity home;
    private AppComponents app;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        InstalledApps.installAll(context);
        // A returning user, so home opens without the first-start screen.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dralalio.launcher.key.BOOT_STATE", 1).commit();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        settle();
        app = LauncherApplication.Companion.getInstance(home);
        // The A-Z list, where every app has a tile.
        app.appLoader.setMode(1);
        settle();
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

    private DetailsActivity longPress(String title) throws Exception {
        List<ScreenItem> tiles = app.appLoader.getTileAdapter().getItems();
        int position = -1;
        for (int i = 0; i < tiles.size(); i++) {
            ScreenItem tile = tiles.get(i);
            if (tile instanceof ItemInfoProvider
                    && title.contentEquals(((ItemInfoProvider) tile).getItemInfo().getTitle())) {
                position = i;
            }
        }
        RecyclerView list = home.findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        settle();
        assertTrue(list.findViewHolderForAdapterPosition(position).itemView.performLongClick());
        settle();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), started.getComponent().getClassName());
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, started).setup().get();
        settle();
        return details;
    }

    private List<View> rows(DetailsActivity details) {
        RecyclerView list = details.findViewById(R.id.recycler_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private List<String> rowTitles(DetailsActivity details) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(details)) {
            TextView header = row.findViewById(R.id.header_text_view);
            if (header != null) {
                titles.add(header.getText().toString());
            }
        }
        return titles;
    }

    private void click(DetailsActivity details, int rowTitle) throws Exception {
        for (View row : rows(details)) {
            TextView header = row.findViewById(R.id.header_text_view);
            if (header != null && context.getString(rowTitle).contentEquals(header.getText())) {
                row.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError(context.getString(rowTitle) + " not in " + rowTitles(details));
    }

    private boolean contains(List<ItemInfo> items, String title) {
        for (ItemInfo item : items) {
            if (title.contentEquals(item.getTitle())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aLongPressOnAnAppOpensItsOptions() throws Exception {
        DetailsActivity details = longPress("Mail");

        TextView name = details.findViewById(R.id.header_text_view);
        assertEquals("Mail", name.getText().toString());
        List<String> rows = rowTitles(details);
        assertTrue(rows.toString(), rows.contains(context.getString(R.string.app_options_rename)));
        assertTrue(rows.toString(), rows.contains(context.getString(R.string.app_options_favorite)));
        assertTrue(rows.toString(), rows.contains(context.getString(R.string.app_options_blacklist_add)));
    }

    @Test
    public void theFavoriteRowsAddAndRemoveTheAppAndClose() throws Exception {
        DetailsActivity details = longPress("Mail");
        click(details, R.string.app_options_favorite);

        assertTrue(contains(app.searchManager.favorites.getItems(), "Mail"));
        assertTrue(details.isFinishing());

        details = longPress("Mail");
        click(details, R.string.app_options_remove_from_favorites);

        assertFalse(contains(app.searchManager.favorites.getItems(), "Mail"));
    }

    @Test
    public void theHideRowMovesTheAppToTheHiddenApps() throws Exception {
        DetailsActivity details = longPress("Maps");
        click(details, R.string.app_options_blacklist_add);

        assertTrue(contains(app.searchManager.blacklistFeed.getItems(), "Maps"));
        assertFalse(contains(app.searchManager.apps.getItems(), "Maps"));
    }

    @Test
    public void theRenameRowOpensTheRenameScreenAndKeepsTheOptions() throws Exception {
        DetailsActivity details = longPress("Notes");
        click(details, R.string.app_options_rename);

        Intent started = shadowOf(details).getNextStartedActivity();
        assertEquals(RenameAppActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(details.isFinishing());
    }
}
