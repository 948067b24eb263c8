/*
 * Exercises the home activity's app lists under Robolectric through real views. Tiles are tapped,
 * the letter bar gets synthetic touch events, favorites are moved through the touch callback, and
 * settings rows are clicked in a RecyclerView bound to the settings adapter. The numbers passed to
 * start and show pick the screen, and app.modeController.getMode reports the current one.
 * Suggestions depend on time: useCameraAndShowHome moves the shadow clock forward between launches
 * and shows home again so that a new ranking is computed. settle runs after each action, so posted
 * work finishes before the checks.
 */
package dralalio.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.Maxr1998.modernpreferences.Preference;
import de.Maxr1998.modernpreferences.PreferenceScreen;
import de.Maxr1998.modernpreferences.PreferencesAdapter;

import dralalio.launcher.HomeUser;
import dralalio.launcher.InstalledApps;
import dralalio.launcher.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

/**
 * The app lists as the user works them on the home activity: the tiles of each screen, the letter bar, the
 * favorites, the hidden apps, the suggestions and the info cards.
 */
// Instrumented, so that the app's clock (System.currentTimeMillis) is the one the test moves on.
@Config(instrumentedPackages = "unnamed")
public class AppListsTest extends HomeUser {
    private RecyclerView list() {
        // Looked up on each call; every screen shares this one list.
        return home.findViewById(R.id.recycler_view);
    }

    private void tap(String title) throws Exception {
        // performClick returns true only if a click listener ran, so a tile without a handler
        // fails here.
        assertTrue(tile(title).itemView.performClick());
        settle();
    }

    /** Twenty more apps, under Z, so that the list is longer than the screen. */
    private void installMore() throws Exception {
        // "Zoo 10" to "Zoo 29" sort after the other apps, so these twenty fill the end of the A-Z
        // list.
        for (int i = 10; i < 30; i++) {
            InstalledApps.install(context, new InstalledApps.App("com.example.zoo" + i, "com.example.zoo" + i + ".Main", "Zoo " + i));
        }
    }

    private int firstShown() {
        // The adapter position of the first row that is at least partly on screen.
        return ((LinearLayoutManager) list().getLayoutManager()).findFirstVisibleItemPosition();
    }

    /** The settings page that holds the key, shown as ModernPreferencesActivity shows it; the key's row is tapped. */
    private void tapSetting(String key) throws Exception {
        PreferencesAdapter settings = app.getSettings().getPreferencesAdapter();
        // pageOf returns the innermost screen that directly holds the key. Making it the root
        // makes the rows' adapter positions equal the page's indexes, which the loop below relies
        // on.
        PreferenceScreen page = pageOf(settings.getCurrentScreen(), key);
        settings.setRootScreen(page);
        RecyclerView rows = new RecyclerView(home);
        rows.setLayoutManager(new LinearLayoutManager(home));
        rows.setAdapter(settings);
        // A height of exactly 10000 lays out every row, so each index has a view holder.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 10000);
        for (int i = 0; i < page.size(); i++) {
            if (key.equals(page.get(i).getKey())) {
                // The row is clicked only if the key sits directly on this page; performClick must
                // report a handler.
                assertTrue(rows.findViewHolderForAdapterPosition(i).itemView.performClick());
            }
        }
        settle();
    }

    private static PreferenceScreen pageOf(PreferenceScreen screen, String key) {
        for (int i = 0; i < screen.size(); i++) {
            Preference preference = screen.get(i);
            if (key.equals(preference.getKey())) {
                return screen;
            }
            // A hit runs the recursion twice: once to test the branch and once to return its page.
            if (preference instanceof PreferenceScreen && pageOf((PreferenceScreen) preference, key) != null) {
                return pageOf((PreferenceScreen) preference, key);
            }
        }
        // Null when the key is nowhere under the given screen.
        return null;
    }

    /** Camera opened three times from the app list; home shown again when the next ranking is due. */
    private void useCameraAndShowHome() throws Exception {
        show(1);
        // Three launches 31 minutes apart; with the two hours added afterwards, 3 × 31 + 120 = 213
        // minutes pass from the first tap.
        for (int i = 0; i < 3; i++) {
            tap("Camera");
            ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        }
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        // pause and resume bring the activity back to the foreground with the clock moved on,
        // before home is shown.
        controller.pause().resume();
        settle();
        show(0);
    }

    private void pressFab() throws Exception {
        // The large floating button's effect depends on the current mode.
        home.findViewById(R.id.large_fab).performClick();
        settle();
    }

    @Test
    public void tappingAnAppTileStartsTheApp() throws Exception {
        start(1);
        show(1);

        tap("Maps");

        Intent started = shadowOf(context).getNextStartedActivity();
        // The tile starts Maps' exact component, not just its package.
        assertEquals(new ComponentName("com.example.maps", "com.example.maps.MapActivity"), started.getComponent());
    }

    @Test
    public void draggingTheLetterBarToItsEndJumpsToTheLastLetter() throws Exception {
        installMore();
        start(1);
        show(1);
        assertEquals(0, firstShown());
        View bar = home.findViewById(R.id.scroll_view);
        // One pixel inside the right edge, so the touches land on the bar.
        float x = bar.getWidth() - 1;
        long now = SystemClock.uptimeMillis();

        // Down at mid-height, then a move 10 ms later to the last pixel row, where the bar maps to
        // the last letter.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, bar.getHeight() - 1, 0));
        settle();

        // The first visible item in the tile adapter must now be a Zoo app, under Z.
        assertTrue(title(app.modeController.getTileAdapter().getItems().get(firstShown())).startsWith("Zoo"));
    }

    @Test
    public void choosingFavoritesOnTheFirstStartPutsThemOnHome() throws Exception {
        start(0);
        home.findViewById(R.id.button_positive).performClick();
        settle();
        // With none chosen, a dialog asks for favorites.
        pressFab();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // After the dialog is dismissed the mode is 9, where taps on tiles choose favorites
        // instead of starting apps.
        assertEquals(9, app.modeController.getMode());

        tap("Mail");
        tap("Notes");
        pressFab();

        // The second press, with two apps chosen, saves them in tap order and returns to home,
        // mode 0.
        assertEquals(0, app.modeController.getMode());
        assertEquals(Arrays.asList("Mail", "Notes"), titles(app.feedRegistry.favorites.getItems()));
    }

    @Test
    public void draggedFavoritesAreSavedInTheirNewOrder() throws Exception {
        start(1);
        app.feedRegistry.addToFavorites(item("Mail"));
        app.feedRegistry.addToFavorites(item("Maps"));
        app.feedRegistry.addToFavorites(item("Notes"));
        show(6);

        RecyclerView.ViewHolder mail = tile("Mail");
        RecyclerView.ViewHolder notes = tile("Notes");
        // Mail is moved onto Notes, and clearView ends the drag. The two swap places: [Mail, Maps,
        // Notes] becomes [Notes, Maps, Mail], with Maps untouched.
        assertTrue(app.modeController.getTouchCallback().onMove(list(), mail, notes));
        app.modeController.getTouchCallback().clearView(list(), mail);
        settle();

        assertEquals(Arrays.asList("Notes", "Maps", "Mail"), titles(app.feedRegistry.favorites.getItems()));
    }

    @Test
    public void hidingLabelsInSettingsEmptiesTheHomeTitles() throws Exception {
        start(1);
        app.feedRegistry.addToFavorites(item("Mail"));
        show(0);
        assertEquals("Mail", ((TextView) tile("Mail").itemView.findViewById(R.id.header_text_view)).getText().toString());

        // One tap flips the switch from its default, and the home tiles are rebound without
        // labels.
        tapSetting("dralalio.launcher.key.HIDE_DESKTOP_LABELS");

        assertEquals("", ((TextView) tile("Mail").itemView.findViewById(R.id.header_text_view)).getText().toString());
    }

    @Test
    public void usedAppsAreSuggestedWhenHomeIsShownAgain() throws Exception {
        start(1);
        useCameraAndShowHome();

        // Camera is the only app used, so it is the only suggestion.
        assertEquals(Arrays.asList("Camera"), titles(app.feedRegistry.mostUsedFeed.getItems()));
        assertTrue(tileTitles().toString(), tileTitles().contains("Camera"));

        // Popup row 1, "Remove from suggestions".
        app.feedRegistry.removeFromSuggestions(item("Camera"));
        settle();
        assertFalse(tileTitles().toString(), tileTitles().contains("Camera"));
    }

    /** Eight favorites, so that a suggestion shows only for its use; Camera used and suggested. */
    private void fillHomeAndUseCamera() throws Exception {
        installMore();
        start(1);
        // Eight favorites, Zoo 10 to Zoo 17.
        for (int i = 10; i < 18; i++) {
            app.feedRegistry.addToFavorites(item("Zoo " + i));
        }
        useCameraAndShowHome();
        assertTrue(tileTitles().toString(), tileTitles().contains("Camera"));
    }

    @Test
    public void limitingTheMostUsedAppsDropsTheSuggestionsPastTheFirstOnes() throws Exception {
        fillHomeAndUseCamera();

        // One tap turns the limit on, and Camera drops from the home tiles without a new ranking.
        tapSetting("dralalio.launcher.key.LIMIT_MOST_USED_APPS");
        assertFalse(tileTitles().toString(), tileTitles().contains("Camera"));
        // The next ranking keeps the limit.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        controller.pause().resume();
        settle();
        assertFalse(tileTitles().toString(), tileTitles().contains("Camera"));
    }

    @Test
    public void theLimitOnTheMostUsedAppsHoldsAfterAStart() throws Exception {
        fillHomeAndUseCamera();
        tapSetting("dralalio.launcher.key.LIMIT_MOST_USED_APPS");

        // After restart the activity is back on home, mode 0, and the limit still applies because
        // it is stored.
        restart();
        assertEquals(0, app.modeController.getMode());
        assertFalse(tileTitles().toString(), tileTitles().contains("Camera"));

        // A second tap turns the limit off, and Camera returns without a new ranking.
        tapSetting("dralalio.launcher.key.LIMIT_MOST_USED_APPS");
        assertTrue(tileTitles().toString(), tileTitles().contains("Camera"));
    }

    @Test
    public void theToolbarShowsTheScreensTitleOnly() throws Exception {
        start(1);
        show(6);

        // The toolbar's own title stays null; the screen's title goes into the separate
        // toolbar_text view.
        assertNull(((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        assertEquals(home.getString(R.string.move_favorites_toolbar), ((TextView) home.findViewById(R.id.toolbar_text)).getText().toString());
    }

    @Test
    public void theHiddenAppsListShowsHiddenAppsAndHidesTheChosenOnes() throws Exception {
        start(1);
        app.feedRegistry.addToFavorites(item("Mail"));
        app.feedRegistry.addToBlacklist(item("Maps"));
        // Mode 2 lists only the hidden apps.
        show(2);
        assertEquals(Arrays.asList("Maps"), tileTitles());

        // The button adds to the list: all other apps, to check.
        pressFab();
        tap("Notes");
        pressFab();

        assertEquals(2, app.modeController.getMode());
        assertEquals(Arrays.asList("Maps", "Notes"), titles(app.feedRegistry.blacklistFeed.getItems()));
        // Hiding Notes leaves the favorites untouched.
        assertEquals(Arrays.asList("Mail"), titles(app.feedRegistry.favorites.getItems()));
    }

    @Test
    public void anInfoCardOpensItsDialog() throws Exception {
        start(1);
        // Mode 13 is the list of info cards.
        show(13);

        // Card 3: notification dots.
        list().findViewHolderForAdapterPosition(3).itemView.performClick();
        settle();

        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void selectingAllSectionsScrollsTheListToTheTop() throws Exception {
        installMore();
        start(1);
        show(1);
        // Asking for the last app's tile scrolls the list away from the top.
        tile("Zoo 29");
        assertFalse(firstShown() == 0);

        // After settle, the list must be back at position 0.
        app.scrollManager.selectAllSections();
        settle();

        assertEquals(0, firstShown());
    }
}
