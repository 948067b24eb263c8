package unnamed;

import static org.junit.Assert.assertEquals;

import dralalio.launcher.InstalledApps;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Typing in the search field: the search screen (FavoritesMode) runs SearchTask on each change of the query and
 * lists the apps whose label holds it, those that start with it first.
 */
public class SearchTaskTest extends ReturningUser {
    private FavoritesMode search;

    @Override
    protected void beforeStart() throws Exception {
        InstalledApps.installAll(context);
    }

    @Before
    public void setUp() {
        openSearch();
        // openSearch() leads to a FavoritesMode; the cast fails if it leads anywhere else.
        search = (FavoritesMode) app.modeController.getCurrentMode();
    }

    private List<String> type(String query) throws Exception {
        search.search(query);
        // SearchTask runs in the background, so the results are read only after settling.
        settle();
        List<String> titles = new ArrayList<>();
        for (ScreenItem item : search.getEntries()) {
            // Only app entries count; any other entries are skipped.
            if (item instanceof ItemInfoProvider) {
                titles.add(String.valueOf(((ItemInfoProvider) item).getItemInfo().getTitle()));
            }
        }
        return titles;
    }

    @Test
    public void typingAPrefixFindsTheAppsThatStartWithIt() throws Exception {
        // "Camera" holds an "m" too, later in its label, so it comes after the apps that start with it.
        assertEquals(Arrays.asList("Mail", "Maps", "Music", "Camera"), type("m"));
        // Typing on narrows the last result.
        assertEquals(Arrays.asList("Mail", "Maps"), type("ma"));
        assertEquals(Arrays.asList("Maps"), type("map"));
        // An empty query lists nothing, not every app.
        assertEquals(new ArrayList<String>(), type(""));
        // Case is ignored: "mU" finds Music.
        assertEquals(Arrays.asList("Music"), type("mU"));
    }
}
