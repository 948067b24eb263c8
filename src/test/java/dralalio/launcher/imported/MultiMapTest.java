/*
 * Checks how MultiMap keeps a list of values per key. Values put under one key come back together
 * as an ordered list. Removing them one by one deletes the key once its list is empty. Removing a
 * value or key that is not there returns false and leaves the map as it was.
 */
package dralalio.launcher.imported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * IndexedItemList keeps its items grouped by package and user in a MultiMap: a key lists every
 * value put under it, and goes away with its last value.
 */
public class MultiMapTest {

    @Test
    public void keepsEveryValuePutUnderAKey() {
        MultiMap<String, Integer> map = new MultiMap<>();
        map.putValue("a", 1);
        map.putValue("a", 2);
        map.putValue("b", 3);

        // assertEquals against a List means get returns the values as a list in the order they
        // were put, here [1, 2].
        assertEquals(Arrays.asList(1, 2), map.get("a"));
        assertEquals(Collections.singletonList(3), map.get("b"));
    }

    @Test
    public void dropsAKeyWithItsLastValue() {
        MultiMap<String, Integer> map = new MultiMap<>();
        map.putValue("a", 1);
        map.putValue("a", 2);

        assertTrue(map.removeValue("a", 1));
        assertEquals(Collections.singletonList(2), map.get("a"));
        assertTrue(map.removeValue("a", 2));
        // Once the last value goes, get returns null rather than an empty list, and the key is
        // gone from keySet as well.
        assertNull(map.get("a"));
        assertFalse(map.keySet().contains("a"));
    }

    @Test
    public void removingAValueThatIsNotThereChangesNothing() {
        MultiMap<String, Integer> map = new MultiMap<>();
        map.putValue("a", 1);

        // 5 was never put under "a", and "b" was never a key, so both calls report false.
        assertFalse(map.removeValue("a", 5));
        assertFalse(map.removeValue("b", 1));
        assertEquals(Collections.singletonList(1), map.get("a"));
    }
}
