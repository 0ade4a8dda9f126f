package unnamed;

/**
 * Keeps the screen that asks to be refreshed (MasterFishDepartmentHomeActivity) as its listener.
 */
public class RefreshNotifier {

    public interface Listener {
        void onRefresh();
    }

    /**
     * Kept as given, possibly null; this class never calls onRefresh itself.
     */
    public final Listener listener;

    public RefreshNotifier(Listener listener) {
        this.listener = listener;
    }
}
