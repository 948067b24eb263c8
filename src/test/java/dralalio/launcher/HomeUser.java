package dralalio.launcher;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.ui.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.ItemInfoProvider;
import unnamed.ReturningUser;
import unnamed.ScreenItem;

/**
 * Base of the tests on the home activity: the apps of apps.txt installed, then home launched by the HOME intent
 * as Android launches it, with ReturningUser's worker, settle() and release.
 */
// A phone's screen, which home is laid out on.
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class HomeUser extends ReturningUser {
    protected ActivityController<HomeActivity> controller;
    protected HomeActivity home;

    @Override
    public void startApp() {
        // Each test (or its setUp) starts home through start(bootState), once it has set up what it needs.
    }

    @Override
    protected void start(int bootState) throws Exception {
        // Installed before anything super.start does, so the apps are in place when home launches.
        InstalledApps.installAll(context);
        super.start(bootState);
    }

    @Override
    protected void start() throws Exception {
        launchHome();
        settle();
    }

    /** HOME reaches the home activity, which builds the components or takes those still held. */
    protected void launchHome() {
        controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        home = controller.get();
        // Taken from the activity, since launching may have built the components anew.
        app = LauncherApplication.Companion.getInstance(home);
    }

    /** Shows the screen of the mode (0 home, 1 all apps A-Z, ...), as the home activity switches to it. */
    protected void show(int mode) throws Exception {
        app.modeController.setMode(mode);
        // settle lets queued work finish before the test reads the tiles.
        settle();
    }

    /** The title of the tile's app or shortcut; null for other tiles. */
    protected static String title(ScreenItem tile) {
        if (tile instanceof ItemInfoProvider && ((ItemInfoProvider) tile).getItemInfo() != null) {
            // String.valueOf turns a CharSequence title into a String; a null title becomes
            // "null".
            return String.valueOf(((ItemInfoProvider) tile).getItemInfo().getTitle());
        }
        return null;
    }

    /** The titles of the tiles of the shown screen. */
    protected List<String> tileTitles() {
        List<String> titles = new ArrayList<>();
        for (ScreenItem tile : app.modeController.getTileAdapter().getItems()) {
            if (title(tile) != null) {
                titles.add(title(tile));
            }
        }
        return titles;
    }

    /** The shown tile of the app (the last, where an app is listed twice), scrolled into view. */
    protected RecyclerView.ViewHolder tile(String title) throws Exception {
        List<ScreenItem> tiles = app.modeController.getTileAdapter().getItems();
        int position = -1;
        for (int i = 0; i < tiles.size(); i++) {
            // No break: the last match wins.
            if (title.equals(title(tiles.get(i)))) {
                position = i;
            }
        }
        // The message lists the titles shown, so a failure tells what was there.
        assertTrue(title + " in " + tileTitles(), position >= 0);
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition finds only laid-out positions, hence the scroll and
        // settle first.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position);
    }
}
