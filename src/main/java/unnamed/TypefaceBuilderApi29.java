/*
 * Creates Typefaces with the platform font APIs available from API 29. Fonts from a family spec's
 * resources, from content-provider files or from a single resource are built into Font objects.
 * These are collected into one FontFamily and wrapped by CustomFallbackBuilder at a style derived
 * from the requested bold and italic bits. Fonts that fail to load are skipped, with null returned
 * only when none loaded. The stream and best-match entry points throw RuntimeException instead.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

public class TypefaceBuilderApi29 extends TypefaceBuilder {
    @Override
    public Typeface createFromFontFamily(Context context, FontFamilySpec fontFamily, Resources resources, int style) {
        // Stays null until the first font loads, because FontFamily.Builder must be constructed
        // with its first font.
        android.graphics.fonts.FontFamily.Builder builder = null;
        for (FontFileSpec font: fontFamily.fonts) {
            try {
                // Each font takes its own weight, slant, collection index and variation settings
                // from the spec.
                final android.graphics.fonts.Font typefaceFont =
                    new android.graphics.fonts.Font.Builder(resources, font.resourceId)
                        .setWeight(font.weight)
                        .setSlant(font.italic ? FontStyle.FONT_SLANT_ITALIC
                            : FontStyle.FONT_SLANT_UPRIGHT)
                        .setTtcIndex(font.ttcIndex)
                        .setFontVariationSettings(font.variationSettings)
                        .build();
                if (builder == null) {
                    builder = new android.graphics.fonts.FontFamily.Builder(typefaceFont);
                } else {
                    builder.addFont(typefaceFont);
                }
            } catch (IOException e) {
                // Font load error. Do nothing.
            }
        }
        // Reached when every font failed or the spec listed none.
        if (builder == null) {
            // No fonts could be loaded.
            return null;
        }

        // Bold maps to weight 700, otherwise 400; for example style BOLD_ITALIC (3) gives weight
        // 700 with italic slant.
        final FontStyle fontStyle = new FontStyle(
                ((style & Typeface.BOLD) != 0) ? 700 : 400,
                ((style & Typeface.ITALIC) != 0) ? FontStyle.FONT_SLANT_ITALIC
                        : FontStyle.FONT_SLANT_UPRIGHT);

        // The style tells the built Typeface which font of the family to match.
        return new Typeface.CustomFallbackBuilder(builder.build())
                .setStyle(fontStyle)
                .build();
    }

    @Override
    public Typeface createFromFontInfos(Context context, CancellationSignal cancellationSignal, FontsContractHelper.FontInfo[] fonts, int style) {
        final ContentResolver resolver = context.getContentResolver();
        android.graphics.fonts.FontFamily.Builder builder = null;
        for (FontsContractHelper.FontInfo font : fonts) {
            // try-with-resources closes each descriptor when its iteration ends, including after a
            // skip or an exception.
            try (final ParcelFileDescriptor fd =
                    resolver.openFileDescriptor(font.uri, "r", cancellationSignal)) {
                // A null descriptor is skipped like a failed load.
                if (fd == null) {
                    // Failed to open the file. Just ignore it.
                    continue;
                }
                // Unlike the resource path, no variation settings are applied to provider fonts.
                final android.graphics.fonts.Font typefaceFont =
                    new android.graphics.fonts.Font.Builder(fd)
                        .setWeight(font.weight)
                        .setSlant(font.italic ? FontStyle.FONT_SLANT_ITALIC
                            : FontStyle.FONT_SLANT_UPRIGHT)
                        .setTtcIndex(font.ttcIndex)
                        .build();

                if (builder == null) {
                    builder = new android.graphics.fonts.FontFamily.Builder(typefaceFont);
                } else {
                    builder.addFont(typefaceFont);
                }
            } catch (IOException e) {
                // No such file or malformed file. Just ignore.
            }
        }
        // Reached when no descriptor opened or every font failed to build.
        if (builder == null) {
            // No fonts could be loaded. Give up.
            return null;
        }

        final FontStyle fontStyle = new FontStyle(
                ((style & Typeface.BOLD) != 0) ? 700 : 400,
                ((style & Typeface.ITALIC) != 0) ? FontStyle.FONT_SLANT_ITALIC
                        : FontStyle.FONT_SLANT_UPRIGHT);

        return new Typeface.CustomFallbackBuilder(builder.build())
                .setStyle(fontStyle)
                .build();
    }

    @Override
    public Typeface createFromStream(Context context, InputStream inputStream) {
        // Stream loading is refused outright rather than attempted.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    @Override
    public Typeface createFromResource(Context context, Resources resources, int id, String path, int style) {
        // Only the font at the resource id is used; path is ignored.
        final android.graphics.fonts.FontFamily family;
        try {
            family = new android.graphics.fonts.FontFamily.Builder(
                    new android.graphics.fonts.Font.Builder(resources, id).build())
                    .build();
        } catch (IOException e) {
            // A load failure yields null, as in the family builders.
            return null;
        }

        final FontStyle fontStyle = new FontStyle(
                ((style & Typeface.BOLD) != 0) ? 700 : 400,
                ((style & Typeface.ITALIC) != 0) ? FontStyle.FONT_SLANT_ITALIC
                        : FontStyle.FONT_SLANT_UPRIGHT);

        return new Typeface.CustomFallbackBuilder(family)
                .setStyle(fontStyle)
                .build();
    }

    @Override
    public FontsContractHelper.FontInfo findBestInfo(FontsContractHelper.FontInfo[] fonts, int style) {
        // Best-match selection is refused in the same way as stream loading.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }
}
