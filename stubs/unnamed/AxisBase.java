package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): the axis base: it holds the axis's value formatter, the rest is in XAxisBase.
 */
public abstract class AxisBase extends TextStyle {

    public ValueFormatterBase valueFormatter;

    /** Sets the formatter of the axis labels. */
    public void setValueFormatter(ValueFormatterBase formatter) {
        // A null formatter is stored as null here. MPAndroidChart puts a default axis formatter in
        // its place.
        valueFormatter = formatter;
    }
}
