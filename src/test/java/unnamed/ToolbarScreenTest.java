package unnamed;

import static org.junit.Assert.assertEquals;

import dralalio.launcher.scrollbar.SectionIndexBuilder;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The A-Z list of all apps is the drawer screen: a letter header before each letter's apps, the
 * letters in order, and an index entry pointing at the first app under each header.
 */
public class ToolbarScreenTest extends ReturningUser {

    /** The stored apps as ItemStore loads them, then sorted into the all-apps feed by SortTask. */
    private void storeApps(String... labels) {
        List<AppInfoItem> items = new ArrayList<>();
        int id = 1;
        for (String label : labels) {
            items.add(storedApp(id++, label, 0));
        }
        // Stored in ItemStore first, because SortTask builds the feed from what it holds.
        app.itemStore.updateItems(items);
        app.feedRegistry.apps.setItems(SortTask.sortItems(app, Collections.<ItemInfo>emptyList()));
    }

    /** One word per entry: "#X" for the header of letter X, the title for an app. */
    private static List<String> describe(List<ScreenItem> entries) {
        List<String> shown = new ArrayList<>();
        for (ScreenItem entry : entries) {
            // Only headers of section type 5 count as letter headers; other entries without an
            // item are left out.
            if (entry instanceof SectionHeaderHsi && entry.getScrollSection().type == 5) {
                shown.add("#" + entry.getScrollSection().letter);
            } else if (entry instanceof ItemInfoProvider) {
                shown.add(String.valueOf(((ItemInfoProvider) entry).getItemInfo().getTitle()));
            }
        }
        return shown;
    }

    @Test
    public void eachLetterGetsOneHeaderBeforeItsAppsInAlphabeticalOrder() {
        storeApps("Notes", "Music", "Camera", "Mail", "Maps");
        ToolbarScreen drawer = app.modeController.getDrawerMode();

        // The drawer rebuilds its entries from the feed only when refreshed.
        drawer.refreshItems();

        // Mail, Maps and Music all have usage 0, so their labels decide the order.
        assertEquals(Arrays.asList("#C", "Camera", "#M", "Mail", "Maps", "Music", "#N", "Notes"),
                describe(drawer.getEntries()));
    }

    @Test
    public void indexEntriesPointAtTheFirstAppUnderEachHeader() {
        storeApps("Notes", "Music", "Camera", "Mail", "Maps");
        ToolbarScreen drawer = app.modeController.getDrawerMode();

        drawer.refreshItems();

        List<ScreenItem> entries = drawer.getEntries();
        List<String> firstApps = new ArrayList<>();
        for (SectionIndexBuilder.IndexSection section : drawer.getIndexSections()) {
            // Skips header entries and sections of other types, so only the letter sections are
            // checked.
            if (section.isHeader() || section.getSection().type != 5) {
                continue;
            }
            // getIndex points at the first app, so the entry just before it is that letter's
            // header.
            assertEquals(section.getSection(), entries.get(section.getIndex() - 1).getScrollSection());
            // A one-entry subList lets describe() name that app.
            firstApps.add(describe(entries.subList(section.getIndex(), section.getIndex() + 1)).get(0));
        }
        assertEquals(Arrays.asList("Camera", "Mail", "Notes"), firstApps);
    }

    @Test
    public void anIndexNeedsThreeLetters() {
        storeApps("Notes", "Music", "Mail", "Maps");
        SectionIndexBuilder twoLetters = new SectionIndexBuilder(app, 4);
        for (ItemInfo item : app.feedRegistry.apps.getItems()) {
            twoLetters.addHsi(new ScrollSectionItemInfoHsi(app, 0, item));
        }
        // Camera brings in a third letter, C.
        storeApps("Notes", "Music", "Camera", "Mail", "Maps");
        SectionIndexBuilder threeLetters = new SectionIndexBuilder(app, 5);
        for (ItemInfo item : app.feedRegistry.apps.getItems()) {
            threeLetters.addHsi(new ScrollSectionItemInfoHsi(app, 0, item));
        }

        // M and N make six rows with their headers, still no index; C, M and N make one.
        assertEquals(0, twoLetters.getIndexSections().size());
        assertEquals(3, threeLetters.getIndexSections().size());
    }
}
