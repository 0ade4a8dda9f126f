package unnamed;

/**
 * Values in slots, in order. A removed slot holds DELETED and sets garbage; the next read packs the
 * remaining values together.
 */
public class SparseObjectArray<E> {
    /**
     * Deleted slots are recognised by identity with this one object.
     */
    public static final Object DELETED = new Object();

    /**
     * The array starts empty with count 0.
     */
    public Object[] values = new Object[0];
    public int count;
    public boolean garbage;

    /**
     * Compacting first makes count cover only live values.
     */
    public int size() {
        if (garbage) {
            gc();
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        if (garbage) {
            gc();
        }
        // index is not checked against count. Past count it can hit a cleared null slot or go out
        // of bounds.
        return (E) values[index];
    }

    public void gc() {
        int kept = 0;
        // Live values keep their order. For example, [a, DELETED, b] with count 3 becomes [a, b,
        // null] with count 2.
        for (int i = 0; i < count; i++) {
            if (values[i] != DELETED) {
                values[kept++] = values[i];
            }
        }
        // The emptied tail is cleared so removed values are no longer referenced.
        for (int i = kept; i < count; i++) {
            values[i] = null;
        }
        count = kept;
        garbage = false;
    }
}
