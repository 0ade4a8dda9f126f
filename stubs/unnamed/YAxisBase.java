package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): a y axis of a chart (left or right side).
 */
public class YAxisBase extends XAxisBase {
}
