/*
 * Checked exception that carries an integer code in a public, mutable field.
 */
package unnamed;

public class CodedException extends Exception
{
    public CodedException(int code)
    {
        this.code = code;
    }

    public int code;
}
