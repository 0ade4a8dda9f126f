/*
 * Declares one operation that turns a JobParams axis into its list of label strings.
 */
package unnamed;

import java.util.List;

public interface AxisLabelFormatter {
    List<String> formatLabels(JobParams axis);
}
