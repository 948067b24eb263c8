package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import dralalio.launcher.core.AppComponents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The order of the app lists: by index letter first; within a letter the more used app (higher
 * column) comes first, then the label decides.
 */
@RunWith(RobolectricTestRunner.class)
public class SortedItemListTest extends ReturningUser {

    private AppInfoItem stored(int id, String label, int usageRank) {
        AppEntity record = new AppEntity();
        record.id = id;
        record.packageName = "com.example." + label.toLowerCase();
        record.className = record.packageName + ".Main";
        record.label = label;
        record.normalizedLabel = label.toUpperCase();
        record.usageRank = usageRank;
        return new AppInfoItem(app, record);
    }

    @Test
    public void theLetterComesFirstThenUsageThenTheLabel() {
        // Music is used most, but stays under M; Maps is used more than Mail.
        List<AppInfoItem> items = new ArrayList<>(Arrays.asList(stored(1, "Notes", 0),
                stored(2, "Mail", 0), stored(3, "Camera", 0), stored(4, "Music", 9), stored(5, "Maps", 4)));

        Collections.sort(items, SortedItemList.comparator);

        List<String> titles = new ArrayList<>();
        for (AppInfoItem item : items) {
            titles.add(String.valueOf(item.getTitle()));
        }
        assertEquals(Arrays.asList("Camera", "Music", "Maps", "Mail", "Notes"), titles);
    }
}
