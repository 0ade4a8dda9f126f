package unnamed;

/**
 * The kind of message a $PIRNSF sentence carries.
 */
public enum ItemCategory {
    /**
     * Any type code other than the cyclone one maps to this.
     */
    PfzMessage,
    CycloneMessage
}
