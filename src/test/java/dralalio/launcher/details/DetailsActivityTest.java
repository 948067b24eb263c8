/*
 * Drives the app-options screen through the home screen under Robolectric. Each test starts as a
 * returning user on the A-Z list. longPress long-clicks an app's tile, takes the intent that home
 * started and builds DetailsActivity from it. click then finds a row by its header text and clicks
 * it. The assertions read the application's feeds, its details session or the next started
 * activity, through the app, context and home fields shared with HomeUser.
 */
package dralalio.launcher.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.HomeUser;
import dralalio.launcher.R;
import dralalio.launcher.ui.RenameAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * App options: a long press on an app's tile opens DetailsActivity with DetailsAdapter's rows, and each row does
 * what DetailsAdapter.handleClick says.
 */
public class DetailsActivityTest extends HomeUser {

    @Before
    public void setUp() throws Exception {
        // Boot state 1 is the normal start of a returning user.
        start(1);
        // The A-Z list, where every app has a tile.
        show(1);
    }

    private DetailsActivity longPress(String title) throws Exception {
        // performLongClick returns false when no listener handles the long click, and the
        // assertion then fails.
        assertTrue(tile(title).itemView.performLongClick());
        settle();

        // Robolectric records started activities without launching them. The intent is therefore
        // read off home and the activity is built from it by hand, and settle lets its setup
        // finish.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), started.getComponent().getClassName());
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, started).setup().get();
        settle();
        return details;
    }

    private List<View> rows(DetailsActivity details) {
        RecyclerView list = details.findViewById(R.id.recycler_view);
        List<View> rows = new ArrayList<>();
        // Only the rows the RecyclerView has laid out as children are seen, so a row out of view
        // is not found by click or rowTitles.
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
            // Rows are matched on the text of their header view, and rows without a header are
            // passed over. The first row that matches is clicked.
            if (header != null && context.getString(rowTitle).contentEquals(header.getText())) {
                row.performClick();
                settle();
                return;
            }
        }
        // When no row matches, the message lists the titles that were shown.
        throw new AssertionError(context.getString(rowTitle) + " not in " + rowTitles(details));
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

        assertTrue(titles(app.feedRegistry.favorites.getItems()).contains("Mail"));
        assertTrue(details.isFinishing());

        // The favourite row finished the first options screen, so a second long press opens them
        // again for the removal.
        details = longPress("Mail");
        click(details, R.string.app_options_remove_from_favorites);

        assertFalse(titles(app.feedRegistry.favorites.getItems()).contains("Mail"));
    }

    @Test
    public void theHideRowMovesTheAppToTheHiddenApps() throws Exception {
        DetailsActivity details = longPress("Maps");
        click(details, R.string.app_options_blacklist_add);

        assertTrue(titles(app.feedRegistry.blacklistFeed.getItems()).contains("Maps"));
        assertFalse(titles(app.feedRegistry.apps.getItems()).contains("Maps"));
    }

    @Test
    public void theRenameRowOpensTheRenameScreenAndKeepsTheOptions() throws Exception {
        DetailsActivity details = longPress("Notes");
        click(details, R.string.app_options_rename);

        Intent started = shadowOf(details).getNextStartedActivity();
        assertEquals(RenameAppActivity.class.getName(), started.getComponent().getClassName());
        // Unlike the favourite row, the rename row leaves the options screen open beneath the
        // rename screen.
        assertFalse(details.isFinishing());
    }

    @Test
    public void aSecondLongPressKeepsTheShownOptions() throws Exception {
        DetailsActivity details = longPress("Mail");
        // The session shown before the second long press is held, so that assertSame can check the
        // same object is still shown, not just an equal one.
        DetailsManager.DetailsSession shown = app.detailsManager.getSession();
        assertTrue(tile("Maps").itemView.performLongClick());
        settle();

        assertSame(shown, app.detailsManager.getSession());
        // A click on root_view dismisses the session that was kept.
        details.findViewById(R.id.root_view).performClick();
        assertTrue(shown.isDismissed());
    }

    @Test
    public void theOptionsOfAFavoriteMovedUpOpenBelowTheFavoritesTop() throws Exception {
        app.feedRegistry.addToFavorites(item("Mail"));
        // The user moved the favorites up to half their default top padding.
        app.preferences.edit().putFloat("dralalio.launcher.key.FAVORITES_TOP_PADDING_PERCENTAGE", 0.5f).commit();
        // restart applies both the favourite and the stored padding before home is shown in mode
        // 0.
        restart();
        show(0);

        DetailsActivity details = longPress("Mail");

        // The dialog's top must equal the top inset plus the favorites' top exactly, with a delta
        // of 0.
        assertEquals(app.layoutHelper.getInsetTop() + app.layoutHelper.getFavoritesTop(),
                details.findViewById(R.id.dialog).getY(), 0);
    }

    @Test
    public void theMusicRowAddsTheAppToTheHeadphonesAppsAndStaysOn() throws Exception {
        DetailsActivity details = longPress("Music");
        click(details, R.string.app_options_music);
        assertTrue(titles(app.feedRegistry.headphonesFeed.getItems()).contains("Music"));

        // The row is bound again while the options stay open.
        RecyclerView list = details.findViewById(R.id.recycler_view);
        // notifyDataSetChanged rebinds every row, so the switch's checked state must come from
        // binding the row again, not just from the toggle the click made.
        list.getAdapter().notifyDataSetChanged();
        settle();
        // findViewById returns the first compoundButton found in the tree of the options screen.
        assertTrue(((CompoundButton) details.findViewById(R.id.compoundButton)).isChecked());
    }
}
