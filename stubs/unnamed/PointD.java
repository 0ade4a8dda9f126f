package unnamed;

/**
 * Stand-in for MPAndroidChart's MPPointD (the library is not served): a pooled point in double
 * precision, as the transformer returns values and pixels.
 */
public class PointD extends ObjectPool.Poolable {

    public static ObjectPool<PointD> pool = ObjectPool.create(64, new PointD(0, 0));

    static {
        pool.setReplenishRatio(0.5f);
    }

    public double x;
    public double y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static PointD getInstance(double x, double y) {
        PointD result = pool.get();
        result.x = x;
        result.y = y;
        return result;
    }

    @Override
    public ObjectPool.Poolable instantiateNew() {
        return new PointD(0, 0);
    }
}
