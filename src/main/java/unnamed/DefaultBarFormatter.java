/*
 * Subclass of TextStyle that adds nothing and inherits all of its behaviour.
 */
package unnamed;

public class DefaultBarFormatter extends TextStyle {
}
