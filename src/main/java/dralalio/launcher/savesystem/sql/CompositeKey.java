package dralalio.launcher.savesystem.sql;

/**
 * Key made of two ints. Equality compares both fields, and the hash comes from the packed long.
 */
public class CompositeKey {
    public final int first;
    public final int second;
    // The same two values under the names of the FeedEntity columns: the item's id and its type.
    public final int id;
    public final int type;

    public CompositeKey(int first, int second) {
        this.first = first;
        this.second = second;
        this.id = first;
        this.type = second;
    }

    // Packs both values into one key, with second shifted left by 12 bits.
    public long toLong() {
        // Example: first 5 and second 2 give 5 + 8192 = 8197. When first is 4096 or more,
        // different pairs can pack to the same value. equals still tells those pairs apart, so
        // such clashes only affect hashing.
        return first + (second << 12);
    }

    @Override
    public int hashCode() {
        return (int) toLong();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CompositeKey) {
            CompositeKey other = (CompositeKey) obj;
            return first == other.first && second == other.second;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return first + "|" + second;
    }
}
