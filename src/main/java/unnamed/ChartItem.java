package unnamed;

import com.rennobex.models.User;

/**
 * A depth chart offered for download, sent by a user (sender); type 2 is a regional chart.
 */
public class ChartItem {

    public int id;
    /**
     * 2 marks a regional chart; other values are not told apart here.
     */
    public int type;
    public User sender;
}
