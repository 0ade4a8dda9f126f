package unnamed;

/**
 * Keeps the screen that asks to be refreshed (FishDepartmentHomeActivity) as its listener.
 */
public class LogoutUtils {

    public interface Listener {
        void onRefreshRequested();
    }

    /**
     * Set once; the instance holds no other state.
     */
    public final Listener listener;

    public LogoutUtils(Listener listener) {
        this.listener = listener;
    }
}
