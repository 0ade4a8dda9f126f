/*
 * Holds CyclonePoint items grouped under a type code, label, sort order and category.
 */
package unnamed;

import java.util.ArrayList;

public class ItemRecord {
    public int typeCode;

    public String label;
    public ArrayList<CyclonePoint> items = new ArrayList<CyclonePoint>();
    public int sortOrder;
    public ItemCategory meta;
}
