package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): the x axis under the name HomeTVActivity uses.
 */
public class hh extends AxisSettings {
}
