/*
 * Empty class with one static field that can hold an instance of itself.
 */
package unnamed;

public class SharedHolder {
        public static SharedHolder instance;

        public SharedHolder()
        {
        }

}
