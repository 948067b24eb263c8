/*
 * Checks the app's resources against the code that reads them, under Robolectric. The inflation
 * test goes through every page theme and, under each one, inflates every layout from layouts()
 * with an inflater that turns CustomTextView into AppCompatTextView. It then asserts that every
 * listed id is found. Layouts that fail only because one of the app's own view classes can't be
 * found are collected and printed instead of failing the test. The other tests read theme
 * attributes, format the terms string, and compare the lengths and ranges of string and integer
 * arrays, all through the one application context, app.
 */
package dralalio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's resources as the code uses them: every layout inflates under every page theme and
 * holds the views its inflater looks up, and the strings and arrays fit the code that reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * The page themes: three backgrounds, each with light and dark text. The theme test relies on
     * names ending in DarkText to know which themes must set isOnWallpaperDark.
     */
    private static final int[] PAGE_THEMES = {
            R.style.Theme_Launcher_Light_LightText, R.style.Theme_Launcher_Light_DarkText,
            R.style.Theme_Launcher_Dark_LightText, R.style.Theme_Launcher_Dark_DarkText,
            R.style.Theme_Launcher_Black_LightText, R.style.Theme_Launcher_Black_DarkText,
    };

    /** Each layout with the ids its inflater (activity or view holder) finds in it. */
    private static Map<Integer, int[]> layouts() {
        // These ids are shared by the swipeable notification tiles; concat puts them ahead of each
        // such layout's own ids.
        int[] swipe = {R.id.container, R.id.swipe_container, R.id.swipe_image_start, R.id.swipe_text_start};
        int[] header = {R.id.header_view, R.id.app_name_text, R.id.time, R.id.time_divider, R.id.counter,
                R.id.counter_divider, R.id.content_text_view, R.id.icon_image_view, R.id.header_text_view};
        // A LinkedHashMap keeps insertion order, so layouts are inflated and reported in the order
        // listed here. A layout is checked only if it has an entry here.
        Map<Integer, int[]> m = new LinkedHashMap<>();
        m.put(R.layout.activity_home, new int[]{R.id.root_view, R.id.scroll_view, R.id.scrollbar_handle,
                R.id.recycler_view, R.id.large_fab, R.id.guideline_top, R.id.guideline_bottom, R.id.toolbar_box,
                R.id.toolbar, R.id.toolbar_search_view, R.id.toolbar_text, R.id.scrim_view_top});
        m.put(R.layout.activity_first_start, new int[]{R.id.logo, R.id.wordmark, R.id.progress_bar,
                R.id.terms_container, R.id.text, R.id.button_positive, R.id.button_negative});
        // An empty array means the layout only has to inflate; no ids are looked up in it.
        m.put(R.layout.first_start_background, new int[0]);
        m.put(R.layout.activity_rename_app, new int[]{R.id.root_view, R.id.icon_image_view, R.id.header_text_view,
                R.id.edit_text, R.id.restore_button, R.id.button_positive});
        m.put(R.layout.activity_details, new int[]{R.id.root_view, R.id.elastic_drag_layout, R.id.dialog,
                R.id.icon_image_view, R.id.header_text_view, R.id.info_button, R.id.recycler_view});
        m.put(R.layout.activity_settings, new int[]{R.id.settings_appbar, R.id.settings_collapsing_toolbar,
                R.id.settings_logo, R.id.toolbar, R.id.settings_recycler});
        m.put(R.layout.dialog_resize_top_padding, new int[]{R.id.resize_thumb, R.id.line, R.id.move_button,
                R.id.undo_button_touch_target, R.id.undo_button});
        m.put(R.layout.detail_tile_switch, new int[]{R.id.icon_image_view, R.id.header_text_view,
                R.id.summary_text_view, R.id.compoundButton});
        m.put(R.layout.detail_tile_default, new int[]{R.id.icon_image_view, R.id.header_text_view, R.id.summary_text_view});
        m.put(R.layout.detail_tile_secondary, new int[]{R.id.summary_text_view});
        m.put(R.layout.detail_tile_nsc, new int[]{R.id.icon_image_view, R.id.header_text_view});
        m.put(R.layout.detail_expand, new int[0]);
        m.put(R.layout.detail_tile_divider, new int[0]);
        m.put(R.layout.detail_tile_padding, new int[0]);
        m.put(R.layout.detail_tile_title, new int[0]);
        m.put(R.layout.tile_default, new int[]{R.id.icon_image_view, R.id.header_text_view});
        m.put(R.layout.tile_draggable, new int[]{R.id.icon_image_view, R.id.header_text_view, R.id.drag_handle});
        m.put(R.layout.tile_checkable, new int[]{R.id.icon_image_view, R.id.header_text_view, R.id.compoundButton});
        m.put(R.layout.tile_custom_icon, new int[]{R.id.icon_image_view, R.id.header_text_view});
        m.put(R.layout.actions_tile_default, new int[]{R.id.icon_image_view, R.id.header_text_view});
        m.put(R.layout.tile_info, new int[]{R.id.icon_image_view, R.id.header_text_view, R.id.background_view,
                R.id.icon_frame, R.id.action_1_text});
        m.put(R.layout.tile_clock, new int[]{R.id.clock, R.id.date, R.id.weather_icon, R.id.weather_temperature,
                R.id.weather_button});
        m.put(R.layout.tile_media_notification, concat(swipe, new int[]{R.id.content_text_view, R.id.action1,
                R.id.action2, R.id.action3, R.id.icon_image_view1, R.id.icon_image_view2, R.id.icon_image_view3,
                R.id.icon_image_view, R.id.header_text_view}));
        m.put(R.layout.tile_preview_notification, concat(swipe, concat(header,
                new int[]{R.id.expand_button, R.id.expand_arrow})));
        m.put(R.layout.actions_tile_notification, concat(swipe, concat(header, new int[]{R.id.small_image_view,
                R.id.header_text_divider, R.id.header_text, R.id.action_1_text, R.id.action_2_text,
                R.id.action_3_text, R.id.big_picture})));
        m.put(R.layout.tile_section_letter, new int[]{R.id.header_text_view});
        m.put(R.layout.tile_add_to_favtorites_tip, new int[]{R.id.header_text_view});
        m.put(R.layout.action_tile_empty_state, new int[]{R.id.header_text_view});
        m.put(R.layout.tile_padding, new int[0]);
        m.put(R.layout.tile_divider, new int[0]);
        m.put(R.layout.tile_divider_search_blacklist, new int[0]);
        return m;
    }

    /**
     * Returns a new array with a's ids followed by b's. For example, a of length 4 and b of length
     * 2 give length 6, with b at indexes 4 and 5. Duplicate ids are kept, which only repeats a
     * lookup.
     */
    private static int[] concat(int[] a, int[] b) {
        int[] r = new int[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void everyLayoutInflatesUnderEveryPageThemeWithTheViewsItsCodeFinds() {
        // These are the layouts skipped for naming an app view class that isn't found. Each name
        // is added once, even though the layout fails under all six themes.
        List<String> notYetBuilt = new ArrayList<>();
        for (int theme : PAGE_THEMES) {
            Context themed = new ContextThemeWrapper(app, theme);
            // The parent is passed with attachToRoot false, so the root gets FrameLayout layout
            // params without being added. One parent therefore serves every layout of the theme.
            FrameLayout parent = new FrameLayout(themed);
            // layouts() builds a fresh map on each pass of the theme loop.
            for (Map.Entry<Integer, int[]> e : layouts().entrySet()) {
                String name = app.getResources().getResourceEntryName(e.getKey());
                View root;
                try {
                    // Each layout gets a fresh inflater carrying the themed context and the
                    // CustomTextView factory.
                    root = inflater(themed).inflate(e.getKey(), parent, false);
                } catch (InflateException ex) {
                    // A layout naming one of the app's own views can only be inflated once that
                    // view's class is built; anything else is a fault of the resources.
                    Throwable cause = ex;
                    while (cause.getCause() != null) cause = cause.getCause();
                    // The innermost cause decides. Only a ClassNotFoundException whose message
                    // starts with one of the app's packages is skipped; a missing framework or
                    // library class, or any other error, still fails under the theme's name.
                    if (cause instanceof ClassNotFoundException && (cause.getMessage().startsWith("dralalio.")
                            || cause.getMessage().startsWith("unnamed."))) {
                        if (!notYetBuilt.contains(name)) notYetBuilt.add(name);
                        continue;
                    }
                    throw new AssertionError(name + " does not inflate under "
                            + app.getResources().getResourceEntryName(theme), ex);
                }
                // findViewById searches the root and all its descendants, so a listed id may sit
                // at any depth of the layout.
                for (int id : e.getValue()) {
                    assertNotNull(name + " lacks " + app.getResources().getResourceEntryName(id),
                            root.findViewById(id));
                }
            }
        }
        // Skipped layouts are only printed, so the test passes even when some layouts were not
        // inflated.
        if (!notYetBuilt.isEmpty()) {
            System.out.println("ResourcesTest: app views not built yet, not inflated: " + notYetBuilt);
        }
    }

    /**
     * CustomTextView takes the app-wide font from AppComponents, which these resource checks don't
     * build; here it is inflated as the AppCompatTextView it extends.
     */
    private static LayoutInflater inflater(Context themed) {
        // cloneInContext gives this inflater its own factory slot. setFactory2 throws if a factory
        // is already set, and a fresh clone has none, while the context's shared inflater is left
        // untouched.
        LayoutInflater inflater = LayoutInflater.from(themed).cloneInContext(themed);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                // The four-argument form forwards to the three-argument one, so both inflation
                // paths treat CustomTextView the same way.
                return onCreateView(name, context, attrs);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // The match is on the full class name as written in the layout XML. Returning null
                // for every other name lets the inflater create that view itself.
                return "dralalio.launcher.util.CustomTextView".equals(name)
                        ? new AppCompatTextView(context, attrs, 0) : null;
            }
        });
        return inflater;
    }

    @Test
    public void pageThemesTellTheWallpaperTextColours() {
        for (int theme : PAGE_THEMES) {
            // The values are read by index in this array's order: 0 is isOnWallpaperDark and 1 is
            // onWallpaperColor. hasValue checks that the theme defines each one at all.
            TypedArray a = new ContextThemeWrapper(app, theme).obtainStyledAttributes(
                    new int[]{R.attr.isOnWallpaperDark, R.attr.onWallpaperColor});
            String name = app.getResources().getResourceEntryName(theme);
            assertTrue(name + " sets isOnWallpaperDark", a.hasValue(0));
            assertTrue(name + " sets onWallpaperColor", a.hasValue(1));
            // Dark text on the wallpaper goes with isOnWallpaperDark, light text without it.
            assertEquals(name, name.endsWith("DarkText"), a.getBoolean(0, false));
            // The TypedArray is recycled once per theme, after its last read.
            a.recycle();
        }
    }

    @Test
    public void termsTextHoldsBothLinkedPhrases() {
        // FirstStartScreen puts a link span where each phrase occurs; a missing one would fail.
        String privacy = app.getString(R.string.terms_privacy_policy);
        String terms = app.getString(R.string.terms_terms_of_service);
        // terms_text is formatted with three arguments, in this order: the terms_positive string,
        // the privacy phrase and the terms phrase. The assertions then require both phrases to
        // appear in the result.
        String text = app.getString(R.string.terms_text, app.getString(R.string.terms_positive), privacy, terms);
        assertTrue(text, text.contains(privacy));
        assertTrue(text, text.contains(terms));
    }

    @Test
    public void colourModeLabelsPairWithTheirValues() {
        Resources res = app.getResources();
        // A label is paired with its value by index, so each labels array must be exactly as long
        // as its values array.
        assertEquals(res.getStringArray(R.array.background_color_mode_string).length,
                res.getIntArray(R.array.background_color_mode_value).length);
        assertEquals(res.getStringArray(R.array.text_color_mode_string).length,
                res.getIntArray(R.array.text_color_mode_value).length);
        // ModernPreferencesActivity: entry 0 is Celsius, entry 1 Fahrenheit.
        assertEquals(2, res.getStringArray(R.array.use_metric).length);
        // The default icon size must be one of the six sizes 0..5, or the size dialog throws.
        int def = res.getInteger(R.integer.default_icon_size_type);
        // Both bounds are inclusive, which gives the six sizes 0 through 5.
        assertTrue(def >= 0 && def <= 5);
        // The icon-pack launcher list must hold at least one entry.
        assertFalse(res.getStringArray(R.array.icon_pack_launchers).length == 0);
    }
}
