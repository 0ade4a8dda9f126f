/*
 * Single-method callback whose argument type, CallbackArg, is an empty marker interface.
 */
package unnamed;

public interface Callback {
    void onResult(Callback.CallbackArg arg);

    public interface CallbackArg {
    }
}
