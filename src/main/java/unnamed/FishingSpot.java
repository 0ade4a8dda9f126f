package unnamed;

/**
 * A named place (a company branch or service location) with its position.
 */
public class FishingSpot {

    public String name;
    public double latitude;
    public double longitude;
}
