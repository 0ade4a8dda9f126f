package unnamed;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps by URL, held softly so the system can reclaim them when memory runs short.
 */
public class MemoryCache {
    /**
     * Each single call on the map is synchronized, so several threads can share it.
     */
    public final Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    /**
     * Null both for a URL never cached and for one whose bitmap has been reclaimed.
     */
    public Bitmap get(String url) {
        SoftReference<Bitmap> reference = cache.get(url);
        return reference == null ? null : reference.get();
    }
}
