package dralalio.launcher.imported;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A map from each key to the list of values put under it. A key whose last value is removed is
 * dropped, so keySet() holds only keys that have values.
 */
public class MultiMap<K, V> extends HashMap<K, List<V>> {

    public void putValue(K key, V value) {
        List<V> list = get(key);
        if (list == null) {
            list = new ArrayList<>();
            // A key's list is created with its first value.
            put(key, list);
        }
        list.add(value);
    }

    /** Removes one occurrence of the value; returns whether it was there. */
    public boolean removeValue(K key, V value) {
        List<V> list = get(key);
        // This is List.remove(Object): it matches by equals and removes the first match, even for
        // Integer values.
        if (list == null || !list.remove(value)) {
            return false;
        }
        if (list.isEmpty()) {
            // Dropping the emptied list keeps keySet() free of keys without values.
            remove(key);
        }
        return true;
    }
}
