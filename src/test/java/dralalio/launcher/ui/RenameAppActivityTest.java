package dralalio.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.InstalledApps;
import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.details.DetailsActivity;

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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import unnamed.AppEntity;
import unnamed.ItemInfoProvider;
import unnamed.ScreenItem;

/**
 * Rename, from an app's options: RenameTask stores the new title (AppEntity's label with the custom-label flag)
 * and the tile shows it; an empty title goes back to the app's own label.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RenameAppActivityTest {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Context context;
    private HomeActivity home;
    private AppComponents app;
    private InstalledApps.App notes;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        notes = InstalledApps.installAll(context).get(4);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("dralalio.launcher.key.BOOT_STATE", 1).commit();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        settle();
        app = LauncherApplication.Companion.getInstance(home);
        app.appLoader.setMode(1);
        settle();
    }

    @After
    public void tearDown() {
        worker.shutdownNow();
    }

    private void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            onWorker(() -> null);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private <T> T onWorker(Callable<T> work) throws Exception {
        return worker.submit(work).get(20, TimeUnit.SECONDS);
    }

    private List<String> tileTitles() {
        List<String> titles = new ArrayList<>();
        for (ScreenItem tile : app.appLoader.getTileAdapter().getItems()) {
            if (tile instanceof ItemInfoProvider) {
                titles.add(String.valueOf(((ItemInfoProvider) tile).getItemInfo().getTitle()));
            }
        }
        return titles;
    }

    /** Long press on the tile, then the rename row of its options. */
    private RenameAppActivity openRename(String title) throws Exception {
        List<ScreenItem> tiles = app.appLoader.getTileAdapter().getItems();
        int position = -1;
        for (int i = 0; i < tiles.size(); i++) {
            if (tiles.get(i) instanceof ItemInfoProvider
                    && title.contentEquals(((ItemInfoProvider) tiles.get(i)).getItemInfo().getTitle())) {
                position = i;
            }
        }
        RecyclerView list = home.findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        settle();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        RecyclerView rows = details.findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView header = row.findViewById(R.id.header_text_view);
            if (header != null && context.getString(R.string.app_options_rename).contentEquals(header.getText())) {
                row.performClick();
            }
        }
        settle();
        Intent rename = shadowOf(details).getNextStartedActivity();
        RenameAppActivity activity = Robolectric.buildActivity(RenameAppActivity.class, rename).setup().get();
        settle();
        return activity;
    }

    private void save(RenameAppActivity activity, String text) throws Exception {
        EditText field = activity.findViewById(R.id.edit_text);
        field.setText(text);
        activity.findViewById(R.id.button_positive).performClick();
        settle();
    }

    private AppEntity stored() throws Exception {
        long me = app.badgeManager.getMySerialNumber();
        return onWorker(() -> app.themeManager.getAppInfoDAO().findEntity(notes.packageName, notes.activity, me));
    }

    @Test
    public void aNewNameIsStoredAndShownOnTheTile() throws Exception {
        RenameAppActivity rename = openRename("Notes");
        assertEquals("Notes", ((EditText) rename.findViewById(R.id.edit_text)).getText().toString());

        save(rename, "Journal");

        assertTrue(rename.isFinishing());
        AppEntity entity = stored();
        assertEquals("Journal", entity.label.toString());
        assertTrue((entity.flags & 0x20) != 0);
        assertTrue(tileTitles().toString(), tileTitles().contains("Journal"));
    }

    @Test
    public void anEmptyNameGoesBackToTheAppsOwnLabel() throws Exception {
        save(openRename("Notes"), "Journal");

        RenameAppActivity rename = openRename("Journal");
        save(rename, "");

        AppEntity entity = stored();
        assertEquals("Notes", entity.label.toString());
        assertEquals(0, entity.flags & 0x20);
        assertTrue(tileTitles().toString(), tileTitles().contains("Notes"));
    }
}
