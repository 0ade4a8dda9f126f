/*
 * Immutable map key combining a URI and an integer type. Two keys are equal only when both parts
 * match, and hashCode XORs the URI hash with the type, so equal keys hash alike; the same URI with
 * types 1 and 2 gives two distinct keys.
 */
package unnamed;

import android.net.Uri;

public final class UriIdKey {

    public final Uri uri;

    public final int type;

    public UriIdKey(Uri uri, int type) {
        if (uri == null) {
            // Rejecting null here lets equals and hashCode call uri methods without checks.
            throw new IllegalArgumentException("URI must not be null.");
        }
        this.uri = uri;
        this.type = type;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UriIdKey)) {
            return false;
        }
        final UriIdKey k = (UriIdKey) obj;
        return type == k.type && uri.equals(k.uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode() ^ type;
    }

}
