/*
 * Resolves drawables and color state lists for a Context, with an inflate-and-cache path for color
 * state lists below API 23. getColorStateList first asks a per-Context cache, then inflates the
 * resource XML with the context theme and stores the result, and otherwise hands the id to
 * ContextCompat. The cache maps each Context weakly to a SparseArray of entries. Each entry
 * remembers the Configuration it was inflated under, and every read or write holds one shared
 * lock.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class AppCompatResources {

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }
	
    /**
     * Per-thread scratch value, so isColorInt fills one without allocating per call and without
     * threads overwriting each other's.
     */
    public static final ThreadLocal<TypedValue> sTypedValue = new ThreadLocal();
	
	/**
	 * Pairs an inflated list with the configuration it was built under, so a later read can reject
	 * it after a configuration change.
	 */
	public static class ColorStateListCacheEntry {
        public final ColorStateList value;
        public final Configuration configuration;
        
        public ColorStateListCacheEntry(ColorStateList value, Configuration configuration) {
            this.value = value;
            this.configuration = configuration;
        }
    }
	
	/**
	 * Weak keys let a Context be collected along with its cached lists; WeakHashMap is not
	 * synchronized, so every access holds sColorStateCacheLock.
	 */
	public static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>> sColorStateCache = new WeakHashMap(0);
    public static final Object sColorStateCacheLock = new Object();
	
	public static ColorStateList getColorStateList(Context context, int resId) {
        // From API 23 the platform resolves themed color state lists itself, so the cache is
        // bypassed.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }

        ColorStateList csl = getCachedColorStateList(context, Integer.valueOf(resId).intValue());
        if (csl != null) {
            return csl;
        }

        csl = inflateColorStateList(context, Integer.valueOf(resId).intValue());
        if (csl != null) {
            addColorStateListToCache(context, Integer.valueOf(resId).intValue(), csl);
            return csl;
        }

        // Reached when the id is a plain color value or inflation failed.
        return ContextCompat.getColorStateList(context, resId);
    }
	
	private static void addColorStateListToCache(Context context, int resId, ColorStateList value) {
        synchronized (sColorStateCacheLock) {
            SparseArray<ColorStateListCacheEntry> entries = (SparseArray) sColorStateCache.get(context);
            if (entries == null) {
                entries = new SparseArray<ColorStateListCacheEntry>();
                sColorStateCache.put(context, entries);
            }
            entries.append(resId, new ColorStateListCacheEntry(value, context.getResources().getConfiguration()));
        }
    }
	
	private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (sColorStateCacheLock) {
            SparseArray<ColorStateListCacheEntry> entries = (SparseArray) sColorStateCache.get(context);
            if (entries == null || entries.size() <= 0) {
                return null;
            }
            ColorStateListCacheEntry entry = (ColorStateListCacheEntry) entries.get(resId);
            if (entry != null) {
                // An entry built under a different configuration, for example before a rotation or
                // locale change, is dropped so the caller re-inflates; a miss returns null.
                if (entry.configuration.equals(context.getResources().getConfiguration())) {
                    return entry.value;
                }
                entries.remove(resId);
            }
            return null;
        }
    }
	
	private static ColorStateList inflateColorStateList(Context context, int resId) {
        // A plain color value has no XML to parse, so null sends the caller to the ContextCompat
        // fallback.
        if (isColorInt(context, resId)) {
            return null;
        }
        Resources r = context.getResources();
        XmlResourceParser parser = r.getXml(resId);
        try {
            // Inflating with the context theme lets theme attribute references in the list
            // resolve; any exception is logged and becomes null so the caller falls back.
            return ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        }
    }
	
	private static boolean isColorInt(Context context, int resId) {
        Resources r = context.getResources();
        TypedValue value = getTypedValue();
        // resolveRefs true follows references to the final value before the type is checked; types
        // 28 to 31 are TypedValue's color-int range.
        r.getValue(resId, value, true);
        if (value.type < 28 || value.type > 31) {
            return false;
        }
        return true;
    }
	
	private static TypedValue getTypedValue() {
        TypedValue tv = (TypedValue) sTypedValue.get();
        if (tv != null) {
            return tv;
        }
        tv = new TypedValue();
        sTypedValue.set(tv);
        return tv;
    }
}
