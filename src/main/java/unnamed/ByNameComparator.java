package unnamed;

import com.rennobex.VesselsListActivity;
import com.rennobex.models.User;

import java.util.Comparator;

/**
 * Orders vessels by boat name, ignoring case; vessels without a name come last.
 */
public class ByNameComparator implements Comparator<User> {

    public ByNameComparator(VesselsListActivity.LoadVesselsTask task) {
    }

    @Override
    public int compare(User first, User second) {
        // Trimmed, so a name of only spaces counts as blank.
        String a = first.boatName == null ? "" : first.boatName.trim();
        String b = second.boatName == null ? "" : second.boatName.trim();
        // If either name is blank, lengths decide: blank sorts after a named vessel, and two
        // blanks are equal.
        if (a.length() == 0 || b.length() == 0) {
            return b.length() - a.length();
        }
        return a.compareToIgnoreCase(b);
    }
}
