/*
 * Supplies an Intent on demand to whoever holds the provider.
 */
package unnamed;

import android.content.Intent;

public interface IntentProvider {
    Intent getIntent();
}
