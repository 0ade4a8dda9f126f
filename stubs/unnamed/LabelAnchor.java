package unnamed;

/**
 * Stand-in for MPAndroidChart's MPPointF (the library is not served): a pooled float point, used
 * as a label anchor, an offset or a centre.
 */
public class LabelAnchor extends ObjectPool.Poolable {

    public static ObjectPool<LabelAnchor> pool = ObjectPool.create(32, new LabelAnchor(0, 0));

    static {
        pool.setReplenishRatio(0.5f);
    }

    public float x;
    public float y;

    public LabelAnchor(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static LabelAnchor getInstance(float x, float y) {
        LabelAnchor result = pool.get();
        result.x = x;
        result.y = y;
        return result;
    }

    /** A pooled copy of the given point. */
    public static LabelAnchor getInstance(LabelAnchor copy) {
        return getInstance(copy.x, copy.y);
    }

    @Override
    public ObjectPool.Poolable instantiateNew() {
        return new LabelAnchor(0, 0);
    }
}
