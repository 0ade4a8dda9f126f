/*
 * Mutable holder for one int, which any code sharing the instance can read and change.
 */
package unnamed;

final public class IntBox {
    public int value;
}
