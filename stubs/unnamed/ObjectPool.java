package unnamed;

import java.util.ArrayList;

/**
 * Stand-in for MPAndroidChart's ObjectPool (the library is not served): keeps released objects
 * for reuse, and makes new ones from the model object when it runs dry.
 */
public class ObjectPool<T> {

    /**
     * An object that a pool can make more of.
     */
    public abstract static class Poolable {
        public abstract Poolable instantiateNew();
    }

    public final int capacity;
    public final Poolable modelObject;
    public final ArrayList<T> objects = new ArrayList<T>();
    public float replenishPercentage = 1f;

    public ObjectPool(int capacity, Poolable modelObject) {
        this.capacity = capacity;
        this.modelObject = modelObject;
    }

    public static <T extends Poolable> ObjectPool<T> create(int capacity, T modelObject) {
        return new ObjectPool<T>(capacity, modelObject);
    }

    /** Share of the capacity made at once when the pool is empty, between 0 and 1. */
    public void setReplenishRatio(float ratio) {
        replenishPercentage = Math.max(0f, Math.min(1f, ratio));
    }

    @SuppressWarnings("unchecked")
    public synchronized T get() {
        if (objects.isEmpty()) {
            int count = Math.max(1, (int) (capacity * replenishPercentage));
            for (int i = 0; i < count; i++) {
                objects.add((T) modelObject.instantiateNew());
            }
        }
        return objects.remove(objects.size() - 1);
    }

    public synchronized void recycle(T object) {
        // A full pool drops the object; MPAndroidChart's pool grows instead.
        if (objects.size() < capacity) {
            objects.add(object);
        }
    }
}
