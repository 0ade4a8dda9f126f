/*
 * Holds one callback, fixed at construction and never reassigned.
 */
package unnamed;

public class CallbackHolder {
    public interface Callback {
    }

    public final Callback callback;

    public CallbackHolder(Callback callback) {this.callback = callback;}

}
