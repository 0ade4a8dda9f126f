/*
 * Abstract base with one shared empty instance and a nested marker.
 */
package unnamed;

public abstract class AbstractBase {

    public static final AbstractBase emptyInstance = new AbstractBase() {
    };

    public interface Marker2 {
    }
}
