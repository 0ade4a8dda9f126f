/*
 * Immutable two-value holder with null-tolerant equality, a hash combining both parts, and a
 * "Pair{first second}" text form.
 */
package unnamed;

import androidx.core.util.ObjectsCompat;

public class Pair2<F, S> {
    public final F first;
    public final S second;

    public Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair2)) {
            return false;
        }
        Pair2 pair = (Pair2) o;
        // Equal when both parts are equal by value, with nulls allowed; type arguments are not
        // checked.
        return ObjectsCompat.equals(pair.first, first)
                && ObjectsCompat.equals(pair.second, second);
    }

    @Override
    public int hashCode() {
        int i = 0;
        int hashCode = first == null ? 0 : first.hashCode();
        if (second != null) {
            i = second.hashCode();
        }
        // XOR of the two hashes, null counting as 0; so (a, b) and (b, a) hash alike, and a pair
        // of two equal values hashes to 0.
        return hashCode ^ i;
    }

    @Override
    public String toString() {
        return UiUtils.newStringBuilder("Pair{").append(first).append(" ").append(second).append("}").toString();
    }
}
