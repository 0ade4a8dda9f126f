package unnamed;

/**
 * A map kept as a list of entries in insertion order. put keeps an existing key's value.
 */
public class MapCache<K, V> {
    public Entry2<K, V> start;
    public Entry2<K, V> end;
    public int size;

    public Entry2<K, V> getEntry(K key) {
        Entry2<K, V> entry = start;
        // Linear search from the oldest entry. Stored keys must not be null, since equals is
        // called on them.
        while (entry != null && !entry.key.equals(key)) {
            entry = entry.next;
        }
        return entry;
    }

    /** Appends a new entry. */
    public Entry2<K, V> putEntry(K key, V value) {
        // No duplicate check here; put does that before appending.
        Entry2<K, V> entry = new Entry2<K, V>(key, value);
        size++;
        if (end == null) {
            start = entry;
        } else {
            end.next = entry;
            entry.previous = end;
        }
        end = entry;
        return entry;
    }

    /** Returns the value already stored for key, or stores value and returns null. */
    public V put(K key, V value) {
        Entry2<K, V> entry = getEntry(key);
        if (entry != null) {
            // The first value wins: an existing key is never overwritten.
            return entry.value;
        }
        putEntry(key, value);
        return null;
    }

    public V remove(K key) {
        Entry2<K, V> entry = getEntry(key);
        if (entry == null) {
            return null;
        }
        // Relinks the neighbours. Removing the only entry leaves both start and end null.
        size--;
        if (entry.previous != null) {
            entry.previous.next = entry.next;
        } else {
            start = entry.next;
        }
        if (entry.next != null) {
            entry.next.previous = entry.previous;
        } else {
            end = entry.previous;
        }
        return entry.value;
    }
}
