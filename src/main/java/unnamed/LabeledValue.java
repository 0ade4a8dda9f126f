/*
 * Mutable holder that pairs a text label and a value with an integer index.
 */
package unnamed;

public class LabeledValue {

	public String label;
	public int index;
	public String value;

	public LabeledValue() {
	}
}
