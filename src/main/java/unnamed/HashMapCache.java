/*
 * Indexes MapCache entries by key in a HashMap, so lookups, containment checks and
 * first-write-wins puts go through the map, while entry creation and removal also pass through the
 * base class.
 */
package unnamed;

import java.util.HashMap;

public class HashMapCache<K, V> extends MapCache<K, V> {

    public HashMap<K, Entry2<K, V>> entries;

    public HashMapCache() {
        entries = new HashMap<K, Entry2<K, V>>();
    }

    @Override
    public Entry2<K, V> getEntry(K key) {
        return entries.get(key);
    }

    public boolean contains(K key) {
        return entries.containsKey(key);
    }

    @Override
    public V put(K key, V value) {
        Entry2<K, V> entry = entries.get(key);
        if (entry != null) {
            return entry.value;
        } else {
            entries.put(key, putEntry(key, value));
            return null;
        }
    }

    @Override
    public V remove(K key) {
        // The base class is updated first, then the map entry is dropped, keeping both in step.
        V value = super.remove(key);
        entries.remove(key);
        return value;
    }

}
