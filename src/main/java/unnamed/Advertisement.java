package unnamed;

/**
 * An advertisement of a company's product, a row of the AdTable table. type is "image" for an
 * image advertisement.
 */
public class Advertisement {

    /**
     * id is a long row id in AdTable, while companyId and productId are ints.
     */
    public long id;
    public String title;
    public String type;
    public int companyId;
    public int productId;
}
