package unnamed;

import java.text.DecimalFormat;

/**
 * This is a default resizable decimal formatter to be used for formatting values and text.
 */
public class DecimalValueFormatter extends ValueFormatterBase {

    public int decimalDigits;
    public DecimalFormat decimalFormat;

    /**
     * Constructor.
     *
     * @param decimalDigits e.g. 2 for ###,###,###,##0.00
     */
    public DecimalValueFormatter(int decimalDigits) {
        super();
        this.decimalDigits = decimalDigits;
        StringBuffer buf = new StringBuffer();
        // For example 2 gives ".00" and the pattern "###,###,###,##0.00"; 0 or less gives no
        // decimal point.
        for (int i = 0; i < decimalDigits; i++) {
            if (i == 0) {
                buf.append(".");
            }
            buf.append("0");
        }
        decimalFormat = new DecimalFormat("###,###,###,##0" + buf.toString());
    }

    @Override
    public String getFormattedValue(float value) {
        // Grouping and decimal symbols follow the default locale.
        return decimalFormat.format(value);
    }
}
