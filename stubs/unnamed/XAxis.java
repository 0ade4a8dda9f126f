package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): the x axis.
 */
public class XAxis extends AxisSettings {
}
