package unnamed;

import android.net.Uri;

/**
 * What a font provider gives back.
 */
public final class FontsContractHelper {
    /**
     * One font file a provider gives: where it is, its weight, slant and index in a font collection.
     */
    public static class FontInfo {
        public Uri uri;
        public int weight;
        public boolean italic;
        /**
         * Which face of a collection file to use.
         */
        public int ttcIndex;
    }
}
