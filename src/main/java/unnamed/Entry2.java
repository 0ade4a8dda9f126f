package unnamed;

/**
 * One key and value of a MapCache, linked to its neighbours in insertion order.
 */
public class Entry2<K, V> {
    /**
     * Key and value are fixed; only the links change.
     */
    public final K key;
    public final V value;
    public Entry2<K, V> next;
    public Entry2<K, V> previous;

    public Entry2(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
