package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): the axis base under the name HomeTVActivity's
 * formatters take; it holds the axis's value formatter, the rest is in XAxisBase.
 */
public abstract class zg extends TextStyle {

    public ValueFormatterBase valueFormatter;

    /** Sets the formatter of the axis labels. */
    public void i(ValueFormatterBase formatter) {
        valueFormatter = formatter;
    }
}
