/*
 * Checks that TileAdapter.replaceItems reports a changed list as one insert or removal: setUp
 * stores four apps and records each change the adapter announces, then each test loads one list,
 * clears the record, loads a second and compares the record and the adapter's positions. The tiles
 * are new objects on every load, yet only one change is expected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An app added to or removed from a list reaches the tile adapter as one insert or removal at its
 * position, so the other tiles keep theirs.
 */
public class TileAdapterTest extends ReturningUser {
    /**
     * Each entry reads "+start x count", "-start x count" or "move from>to", in announced order.
     */
    private final List<String> changes = new ArrayList<>();
    private final List<ItemInfo> apps = new ArrayList<>();
    private TileAdapter adapter;

    @Before
    public void setUp() throws Exception {
        int id = 1;
        for (String label : new String[]{"Camera", "Mail", "Maps", "Notes"}) {
            apps.add(storedApp(id++, label, 0));
        }

        adapter = new TileAdapter();
        adapter.attach(app);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                changes.add("+" + positionStart + "x" + itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                changes.add("-" + positionStart + "x" + itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Moves are recorded too, so a move reported instead of the insert or removal
                // fails the equality check.
                changes.add("move " + fromPosition + ">" + toPosition);
            }
        });
    }

    private ItemInfo app(String title) {
        for (ItemInfo item : apps) {
            if (title.contentEquals(item.getTitle())) {
                return item;
            }
        }
        throw new AssertionError(title);
    }

    /** The tiles of a list screen: a top padding, then one tile per app, built afresh each time. */
    private List<ScreenItem> tiles(String... titles) {
        List<ScreenItem> tiles = new ArrayList<>();
        // The header takes position 0, so the app at index i of titles sits at adapter position i
        // + 1.
        tiles.add(new HeaderItem(app, 1, 1L, 40));
        for (String title : titles) {
            tiles.add(new ScrollSectionItemInfoHsi(app, 0, app(title)));
        }
        return tiles;
    }

    @Test
    public void anAddedAppIsOneInsertAtItsPosition() {
        adapter.replaceItems(tiles("Camera", "Mail", "Notes"));
        // Drops the inserts the first load announces, leaving only the change between the two
        // lists.
        changes.clear();

        adapter.replaceItems(tiles("Camera", "Mail", "Maps", "Notes"));

        // Maps follows the header, Camera and Mail, so it lands at 3; Notes moves from 3 to 4.
        assertEquals(Arrays.asList("+3x1"), changes);
        assertEquals(4, adapter.findPositionOf(app("Notes")));
    }

    @Test
    public void aRemovedAppIsOneRemovalAtItsPosition() {
        adapter.replaceItems(tiles("Camera", "Mail", "Maps", "Notes"));
        changes.clear();

        adapter.replaceItems(tiles("Camera", "Maps", "Notes"));

        // Mail sat at 2 behind the header and Camera; Maps moves up from 3 into its place.
        assertEquals(Arrays.asList("-2x1"), changes);
        assertEquals(2, adapter.findPositionOf(app("Maps")));
        assertEquals(RecyclerView.NO_POSITION, adapter.findPositionOf(app("Mail")));
    }
}
