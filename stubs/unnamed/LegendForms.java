package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): a chart legend; Legend holds its layout.
 */
public abstract class LegendForms extends TextStyle {

    /** Shape drawn before a legend label. */
    public enum LegendForm {
        /**
         * Only DEFAULT here; MPAndroidChart also has NONE, EMPTY, SQUARE, CIRCLE and LINE.
         */
        DEFAULT
    }
}
