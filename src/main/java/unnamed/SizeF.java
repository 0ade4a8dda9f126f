package unnamed;

/**
 * Pooled width and height pair in some arbitrary unit.
 */
public final class SizeF extends ObjectPool.Poolable {

    public float x;
    public float y;

    public SizeF() {
    }

    /**
     * @param width  The width of the object (e.g. on screen).
     * @param height The height of the object (e.g. on screen).
     */
    public SizeF(float width, float height) {
        x = width;
        y = height;
    }

    /**
     * Holds up to 256 instances; obtain() reuses them instead of allocating.
     */
    public static ObjectPool<SizeF> pool = ObjectPool.create(256, new SizeF(0, 0));

    static {
        pool.setReplenishRatio(0.5f);
    }

    public static SizeF obtain(float width, float height) {
        // Both fields are overwritten, so no values from an earlier use survive.
        SizeF result = pool.get();
        result.x = width;
        result.y = height;
        return result;
    }

    @Override
    public ObjectPool.Poolable instantiateNew() {
        // Returns a zeroed instance for the pool.
        return new SizeF(0, 0);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof SizeF) {
            final SizeF size = (SizeF)o;
            return (x == size.x && y == size.y);
        }
        else
            return false;
    }

    @Override
    public int hashCode() {
        // XOR of both bit patterns; swapping x and y gives the same hash.
        return Float.floatToIntBits(x) ^ Float.floatToIntBits(y);
    }

    @Override
    public String toString() {
        return x + "x" + y;
    }
}
