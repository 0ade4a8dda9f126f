package unnamed;

/**
 * The quantity of one fish (store item) in a catch log.
 */
public class CatchEntry {

    /**
     * The fish is identified by its store item id.
     */
    public int storeId;
    public int quantity;
}
