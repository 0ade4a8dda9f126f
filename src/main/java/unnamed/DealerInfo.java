package unnamed;

import com.rennobex.models.User;

/**
 * The signed-in fisherman as the dealer of his region sees him, with the count of his sales.
 */
public class DealerInfo {
    public User user;
    /**
     * The user's sales count; 0 until set.
     */
    public int saleCount;
}
