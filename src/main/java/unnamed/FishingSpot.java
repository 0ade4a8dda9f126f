package unnamed;

/**
 * A named place (a company branch or service location) with its position.
 */
public class FishingSpot {

    /** The branch's id on the server; 0 until it is stored there. */
    public int id;
    public String name;
    /**
     * The position of the place; no range is checked here.
     */
    public double latitude;
    public double longitude;
}
