/*
 * Subclass of ValueFormatterBase that adds no members and overrides nothing.
 */
package unnamed;

public class DefaultValueFormatter extends ValueFormatterBase {
}
