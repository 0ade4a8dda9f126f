package unnamed;

/**
 * A message received from the GPS receiver (a row of the ShortMessage table), and the codes of
 * the alert kinds and map modes the screens use.
 */
public class MapMode {

    /** Alert kinds, sent as "t=" of a broadcast command; 3 is read back as a cyclone. */
    public static final int ALERT_DISTRESS = 1;
    public static final int ALERT_WEATHER = 2;
    /**
     * ItemParser reads type code 3 as a cyclone and every other code as a PFZ message.
     */
    public static final int ALERT_CYCLONE = 3;
    public static final int ALERT_PFZ = 4;
    public static final int ALERT_OTHER = 5;
    public static final int TYPE_MESSAGE = 0;

    /** Cyclone stages ("s=" of a cyclone alert). */
    public static final int CYCLONE_ALERT = 1;
    public static final int CYCLONE_WARNING = 2;
    public static final int CYCLONE_CONFIRMED = 3;

    /** Kinds of a distress alert ("m=" of a distress alert). */
    public static final int DAT_MISSING = 1;
    public static final int DAT_TRADITIONAL = 2;
    public static final int DAT_MECHANIZED = 3;

    /** Map modes. */
    public static final int SELECTED = 1;
    /**
     * Map modes reuse values of the alert kinds, so context alone tells them apart.
     */
    public static final int CIRCLE = 2;

    /** Column _date. */
    public long createdAt;
    /** Column event: the sentence as received. */
    public String message;
}
