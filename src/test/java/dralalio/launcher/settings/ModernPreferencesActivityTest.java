/*
 * Opens settings from home through menu action 1 and taps through the preference pages as a user
 * would, then checks what each choice changes. It covers stored preferences, icon size and pack,
 * clock and date, weather units, the home button's target, the scrollbar, and the intents for app
 * info, sharing and analytics consent. tap walks down nested PreferenceScreens by key, and choose
 * and press act on the latest MaterialDialog. settle runs the queued work after each click. A last
 * test runs a search command from home's toolbar.
 */
package dralalio.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import de.Maxr1998.modernpreferences.Preference;
import de.Maxr1998.modernpreferences.PreferenceScreen;
import de.Maxr1998.modernpreferences.PreferencesAdapter;

import dralalio.launcher.HomeUser;
import dralalio.launcher.R;
import dralalio.launcher.TestApps;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ItemInfo;

/**
 * Settings as the user reaches them from home (menu action 1) and what each choice does to home; with the
 * search commands that sit beside them.
 */
public class ModernPreferencesActivityTest extends HomeUser {
    @Before
    public void setUp() throws Exception {
        start(1);
    }

    /** Menu action 1 on home, then the activity it starts. */
    private ModernPreferencesActivity openSettings() throws Exception {
        // The started intent is only recorded by the shadow, so it is read back and the activity
        // is built from it.
        home.handleMenuAction(1);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ModernPreferencesActivity.class.getName(), started.getComponent().getClassName());
        ModernPreferencesActivity settings = Robolectric.buildActivity(ModernPreferencesActivity.class, started).setup().get();
        settle();
        return settings;
    }

    /**
     * True if the preference has the key, or is a screen holding it at any depth; this lets tap
     * find the top-level row that leads towards a nested key.
     */
    private static boolean holds(Preference preference, String key) {
        if (key.equals(preference.getKey())) {
            return true;
        }
        if (preference instanceof PreferenceScreen) {
            PreferenceScreen screen = (PreferenceScreen) preference;
            for (int i = 0; i < screen.size(); i++) {
                if (holds(screen.get(i), key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps rows of the settings list, page by page, down to the row of the key. */
    private void tap(ModernPreferencesActivity settings, String key) throws Exception {
        RecyclerView rows = settings.findViewById(R.id.settings_recycler);
        PreferencesAdapter adapter = app.getSettings().getPreferencesAdapter();
        while (true) {
            PreferenceScreen page = adapter.getCurrentScreen();
            // The large exact height of 10000 lets rows far down the page get laid out too, so
            // findViewHolderForAdapterPosition has a holder for them.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 10000);
            int position = -1;
            // Stops at the first row whose subtree holds the key; if none does, the assert fails
            // with the key as its message.
            for (int i = 0; i < page.size() && position < 0; i++) {
                if (holds(page.get(i), key)) {
                    position = i;
                }
            }
            assertTrue(key, position >= 0);
            assertTrue(rows.findViewHolderForAdapterPosition(position).itemView.performClick());
            settle();
            // If the tapped row has the key itself the walk is done; otherwise the tap opened a
            // nested page, and the loop searches that page next.
            if (key.equals(page.get(position).getKey())) {
                return;
            }
        }
    }

    private static MaterialDialog dialog() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Taps one row of the open dialog's list. */
    private void choose(int position) throws Exception {
        RecyclerView choices = DialogListExtKt.getRecyclerView(dialog());
        // Rows are laid out, up to 2000 pixels tall, before the lookup, since
        // findViewHolderForAdapterPosition only finds holders of laid-out rows.
        choices.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        choices.layout(0, 0, 480, 2000);
        choices.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    private void press(MaterialDialog dialog, WhichButton which) throws Exception {
        DialogActionExtKt.getActionButton(dialog, which).performClick();
        settle();
    }

    @Test
    public void aPageOpensUnderItsTitleAndBackReturnsToTheFirstPage() throws Exception {
        ModernPreferencesActivity settings = openSettings();
        PreferenceScreen first = app.getSettings().getPreferencesAdapter().getCurrentScreen();

        tap(settings, "key_icon_size");
        // The row of the Look page opened the page; its icon size row is then tapped.
        assertNotEquals(first, app.getSettings().getPreferencesAdapter().getCurrentScreen());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(settings.getString(R.string.pref_category_look),
                ((CollapsingToolbarLayout) settings.findViewById(R.id.settings_collapsing_toolbar)).getTitle().toString());

        // The icon size dialog opened by the tap is closed first; back then returns to the first
        // page without finishing the activity.
        dialog().dismiss();
        settings.onBackPressed();
        assertEquals(first, app.getSettings().getPreferencesAdapter().getCurrentScreen());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void aChosenIconSizeIsStoredAndApplied() throws Exception {
        ModernPreferencesActivity settings = openSettings();
        int before = app.iconLoader.getIconSize();
        int type = app.iconLoader.getIconSizeType();

        tap(settings, "key_icon_size");
        // Picks a size type other than the current one, 5 unless it already is 5 and then 0, so
        // both the stored int and the icon size must change.
        int other = type == 5 ? 0 : 5;
        choose(other);

        assertEquals(other, app.preferences.getInt("dralalio.launcher.key.ICON_SIZE_TYPE", -1));
        assertEquals(other, app.iconLoader.getIconSizeType());
        assertNotEquals(before, app.iconLoader.getIconSize());
    }

    @Test
    public void aChosenIconPackRedrawsTheHomeTiles() throws Exception {
        TestApps.install(context, TestApps.build("iconpack"), "com.example.iconpack", "Round Icons",
                "com.example.iconpack.ThemeActivity", "org.adw.launcher.THEMES", null);
        ItemInfo mail = item("Mail");
        app.feedRegistry.addToFavorites(mail);
        show(0);
        // The drawable held before a pack is chosen; afterwards the item must hold a new one, and
        // the Mail tile's image view must show that very object.
        Drawable before = mail.icon;

        tap(openSettings(), "key_icon_pack");
        // Entry 0 is "None", then the installed packs.
        choose(1);

        assertNotSame(before, mail.icon);
        assertSame(mail.icon, ((ImageView) tile("Mail").itemView.findViewById(R.id.icon_image_view)).getDrawable());
    }

    @Test
    public void turningOffTheClockAndTheDateHidesThemOnHome() throws Exception {
        assertTrue(home.findViewById(R.id.clock).isShown());
        ModernPreferencesActivity settings = openSettings();
        // advanced is opened first so the clock and calendar switches can be reached; each tap
        // switches one of them off, since the clock was shown at the start.
        tap(settings, "advanced");
        tap(settings, "dralalio.launcher.key.SHOW_CLOCK");
        tap(settings, "dralalio.launcher.key.SHOW_CALENDAR");

        assertFalse(home.findViewById(R.id.clock).isShown());
        assertFalse(home.findViewById(R.id.date).isShown());
    }

    @Test
    public void theWeatherPageOpensAndItsUnitsRowSwitchesTheUnits() throws Exception {
        // commit writes the setting at once, before settings opens, so the weather rows are
        // enabled when it does.
        app.preferences.edit().putBoolean("dralalio.launcher.key.WEATHER_ENABLED", true).commit();
        boolean metric = app.weatherManager.usesMetricUnits();

        // Features, then Weather, then its units row (which depends on the Weather switch).
        tap(openSettings(), "key_temperature_units");
        // Entry 0 is Celsius.
        choose(metric ? 1 : 0);
        // Picking the entry for the other unit flips usesMetricUnits.
        assertEquals(!metric, app.weatherManager.usesMetricUnits());
    }

    @Test
    public void theGoogleButtonMakesTheHomeButtonOpenGoogleSearch() throws Exception {
        ModernPreferencesActivity settings = openSettings();
        tap(settings, "dralalio.launcher.key.GOOGLE_BUTTON");
        // The info dialog about the button.
        dialog().dismiss();
        // Finishing settings and pausing then resuming home lets home pick up the changed setting
        // before the button is clicked.
        settings.finish();
        controller.pause().resume();
        show(0);

        home.findViewById(R.id.large_fab).performClick();
        settle();

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals("com.google.android.googlequicksearchbox.SearchActivity", started.getComponent().getClassName());
    }

    @Test
    public void hidingTheScrollbarHidesItOnHomeOnly() throws Exception {
        ModernPreferencesActivity settings = openSettings();
        tap(settings, "dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME");
        settings.finish();
        // With the setting on, position 0 hides the scrollbar, while position 1 still shows it.
        show(0);
        assertEquals(Boolean.FALSE, app.scrollManager.visibilityLiveData.getValue());

        show(1);
        assertEquals(Boolean.TRUE, app.scrollManager.visibilityLiveData.getValue());
    }

    @Test
    public void appInfoOpensTheSystemPageOfTheLauncher() throws Exception {
        tap(openSettings(), "key_app_info");

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The data URI names the launcher's own package.
        assertEquals(Uri.parse("package:dralalio.launcher"), started.getData());
    }

    @Test
    public void shareOffersTheStoreLink() throws Exception {
        tap(openSettings(), "key_share");

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(context.getString(R.string.play_store_link)));
    }

    @Test
    public void analyticsConsentIsAskedAndStored() throws Exception {
        tap(openSettings(), "key_analytics");
        // POSITIVE stores true; the second round with NEGATIVE must store false, which the default
        // of true in that read would otherwise hide.
        press(dialog(), WhichButton.POSITIVE);
        assertTrue(app.preferences.getBoolean("dralalio.launcher.key.ANALYTICS", false));

        tap(openSettings(), "key_analytics");
        press(dialog(), WhichButton.NEGATIVE);
        assertFalse(app.preferences.getBoolean("dralalio.launcher.key.ANALYTICS", true));
    }

    @Test
    public void aSearchCommandOpensTheInfoCards() throws Exception {
        show(5);
        SearchView search = home.findViewById(R.id.toolbar_search_view);
        // Submitting the query runs it at once; "/infotest" switches the mode controller to mode
        // 13 and shows a toast.
        search.setQuery("/infotest", true);
        settle();

        assertEquals(13, app.modeController.getMode());
        assertEquals("💡", ShadowToast.getTextOfLatestToast());
    }
}
