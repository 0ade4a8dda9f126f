/*
 * Plain mutable holder for a label and two integers, code and size.
 */
package unnamed;

public class DataHolder {
    
    public String  label;
    public int     code;
    public int     size;
}
