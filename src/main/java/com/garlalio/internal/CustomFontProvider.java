/*
 * Turns font resources or content URIs into Typeface objects through the platform Font and
 * FontFamily API. Each entry becomes one Font, and the Fonts of a group are collected into a
 * FontFamily. That family seeds a Typeface.CustomFallbackBuilder, whose style is copied from the
 * family member nearest to the requested bold and italic bits. Entries that fail with IOException
 * are skipped. Each create method returns null when no font could be built or when any other
 * exception escapes.
 */
package com.garlalio.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.List;

public final class CustomFontProvider extends AddressFormatter {
    // Picks the font whose style is closest to the requested bold/italic bits
    public static Font pickBestFont(FontFamily family, int style) {
        // Bit 1 of style selects weight 700 instead of 400, and bit 2 selects slant 1 (italic), so
        // style 3 becomes weight 700 italic.
        FontStyle target = new FontStyle((style & 1) != 0 ? 700 : 400, (style & 2) != 0 ? 1 : 0);
        // Starting from index 0 relies on the family holding at least one font; the builders here
        // are only ever created from a first font.
        Font best = family.getFont(0);
        int bestDist = styleDistance(target, best.getStyle());
        for (int i = 1; i < family.getSize(); i++) {
            Font candidate = family.getFont(i);
            int dist = styleDistance(target, candidate.getStyle());
            // Strict less-than keeps the earliest font on a tie, so entry order breaks ties.
            if (dist < bestDist) {
                best = candidate;
                bestDist = dist;
            }
        }
        return best;
    }

    /**
     * A slant mismatch costs 2, and each full 100 of weight difference costs 1, rounded down. For
     * a target of (700, upright), a (400, upright) font scores 3 while (700, italic) scores 2, so
     * the italic bold wins; a weight 650 font scores 0 on weight because 50/100 is 0.
     */
    public static int styleDistance(FontStyle target, FontStyle actual) {
        return (target.getSlant() == actual.getSlant() ? 0 : 2) + (Math.abs(target.getWeight() - actual.getWeight()) / 100);
    }

    /**
     * Opens each entry's URI read-only and adds the resulting Font to a family, creating the
     * builder from the first font that succeeds. An entry is skipped if its descriptor is null or
     * if opening, building or closing throws IOException. Any other throwable closes the
     * descriptor and propagates. Returns null when no entry produced a font.
     */
    public static FontFamily createFontFamily(FontFileEntry[] data, ContentResolver resolver) {
        FontFamily.Builder builder = null;
        for (FontFileEntry entry : data) {
            try {
                ParcelFileDescriptor pfd = resolver.openFileDescriptor(entry.uri, "r", null);
                if (pfd != null) {
                    try {
                        Font font = new Font.Builder(pfd).setWeight(entry.weight).setSlant(entry.italic ? 1 : 0).setTtcIndex(entry.ttcIndex).build();
                        if (builder == null) {
                            builder = new FontFamily.Builder(font);
                        } else {
                            builder.addFont(font);
                        }
                    } catch (Throwable error) {
                        // Closing here keeps the descriptor from leaking when building fails; a
                        // close failure is attached to the original error instead of replacing it.
                        try {
                            pfd.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                }
                if (pfd != null) {
                    pfd.close();
                }
            } catch (IOException e) {
            }
        }
        return builder == null ? null : builder.build();
    }

    /**
     * Builds one Font per resource entry with its weight, slant, collection index and variation
     * settings, skipping entries that throw IOException. Returns null if none loads or if any
     * other exception occurs.
     */
    @Override
    public final Typeface createFromResourceEntry(Context context, FontSpecFamily familySpec, Resources resources, int style) {
        try {
            FontFamily.Builder builder = null;
            for (FontResourceEntry fontSpec : familySpec.entries) {
                try {
                    Font font = new Font.Builder(resources, fontSpec.resourceId).setWeight(fontSpec.weight).setSlant(fontSpec.italic ? 1 : 0).setTtcIndex(fontSpec.ttcIndex).setFontVariationSettings(fontSpec.variationSettings).build();
                    if (builder == null) {
                        builder = new FontFamily.Builder(font);
                    } else {
                        builder.addFont(font);
                    }
                } catch (IOException e) {
                }
            }
            if (builder == null) {
                return null;
            }
            FontFamily family = builder.build();
            return new Typeface.CustomFallbackBuilder(family).setStyle(pickBestFont(family, style).getStyle()).build();
        } catch (Exception e2) {
            return null;
        }
    }

    /**
     * Resolves the entries through the context's ContentResolver; any exception while building the
     * family or the Typeface yields null.
     */
    @Override
    public final Typeface createFromFontFiles(Context context, FontFileEntry[] data, int style) {
        ContentResolver resolver = context.getContentResolver();
        try {
            FontFamily family = createFontFamily(data, resolver);
            if (family == null) {
                return null;
            }
            return new Typeface.CustomFallbackBuilder(family).setStyle(pickBestFont(family, style).getStyle()).build();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The first array in list is the main family and must produce a font, or null is returned.
     * Each later array becomes a fallback family in list order, and arrays that yield no font are
     * left out. The style still comes from the main family only.
     */
    @Override
    public final Typeface createFromFontFilesWithFallback(Context context, List list, int style) {
        ContentResolver resolver = context.getContentResolver();
        try {
            FontFamily mainFamily = createFontFamily((FontFileEntry[]) list.get(0), resolver);
            if (mainFamily == null) {
                return null;
            }
            Typeface.CustomFallbackBuilder builder = new Typeface.CustomFallbackBuilder(mainFamily);
            for (int i = 1; i < list.size(); i++) {
                FontFamily family = createFontFamily((FontFileEntry[]) list.get(i), resolver);
                if (family != null) {
                    builder.addCustomFallback(family);
                }
            }
            return builder.setStyle(pickBestFont(mainFamily, style).getStyle()).build();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads a single resource font and uses that font's own style, so no style matching is needed.
     */
    @Override
    public final Typeface createFromResourceFont(Context context, Resources resources, int resId, String path) {
        try {
            Font font = new Font.Builder(resources, resId).build();
            FontFamily family = new FontFamily.Builder(font).build();
            return new Typeface.CustomFallbackBuilder(family).setStyle(font.getStyle()).build();
        } catch (Exception e) {
            return null;
        }
    }
}
