/*
 * Contract that returns a ChartHighlight for a given pair of float values.
 */
package unnamed;

public interface Highlighter {
    ChartHighlight getHighlight(float f, float f2);
}
