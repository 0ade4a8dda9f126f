package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import java.io.InputStream;

/**
 * Makes typefaces from a font family resource, from the fonts a font provider gives, from a stream
 * or from one font resource; each platform level does it its own way (TypefaceBuilderApi29).
 */
public abstract class TypefaceBuilder {
    /**
     * Subclasses own every choice of how a typeface is built. The spec classes below are plain
     * public fields with no checks, so an implementation must cope with any of them left null.
     */
    public abstract Typeface createFromFontFamily(Context context, FontFamilySpec fontFamily, Resources resources, int style);

    public abstract Typeface createFromFontInfos(Context context, CancellationSignal cancellationSignal, FontsContractHelper.FontInfo[] fonts, int style);

    public abstract Typeface createFromStream(Context context, InputStream inputStream);

    public abstract Typeface createFromResource(Context context, Resources resources, int id, String path, int style);

    /**
     * Picks one of the provider's fonts for style; what counts as best is each subclass's rule.
     */
    public abstract FontsContractHelper.FontInfo findBestInfo(FontsContractHelper.FontInfo[] fonts, int style);

    /**
     * A font family resource: the fonts it lists.
     */
    public static class FontFamilySpec {
        public FontFileSpec[] fonts;
    }

    /**
     * One font of a family resource: its resource, weight, slant, index in a font collection and
     * variation settings.
     */
    public static class FontFileSpec {
        public int resourceId;
        public int weight;
        public boolean italic;
        public int ttcIndex;
        public String variationSettings;
    }
}
