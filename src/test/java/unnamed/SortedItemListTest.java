package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The order of the app lists: by index letter first; within a letter the more used app (higher
 * column) comes first, then the label decides.
 */
public class SortedItemListTest extends ReturningUser {

    @Test
    public void theLetterComesFirstThenUsageThenTheLabel() {
        // Music is used most, but stays under M; Maps is used more than Mail.
        List<AppInfoItem> items = new ArrayList<>(Arrays.asList(storedApp(1, "Notes", 0),
                storedApp(2, "Mail", 0), storedApp(3, "Camera", 0), storedApp(4, "Music", 9), storedApp(5, "Maps", 4)));

        // Camera, under C, leads; under M come Music (9), Maps (4), then Mail (0); Notes is last.
        Collections.sort(items, SortedItemList.comparator);

        assertEquals(Arrays.asList("Camera", "Music", "Maps", "Mail", "Notes"), titles(items));
    }
}
