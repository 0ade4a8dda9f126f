package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): a bar data set under the name HomeTVActivity
 * uses.
 */
public interface zi extends IBarDataSet {
}
