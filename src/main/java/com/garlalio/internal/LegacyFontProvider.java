/*
 * Picks one font for a requested style by scoring each candidate with distance and keeping the
 * lowest score. Only a strictly smaller score replaces the current best, so on a tie the earlier
 * entry wins. Resource families load the winner through createFromResourceFont. File lists open
 * the winner's content URI read-only and build a Typeface from its descriptor. Each failure path
 * returns null instead of throwing.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.ParcelFileDescriptor;

import java.util.List;

/** The font provider before API 29: one font file per typeface, the entry closest to the requested style; no fallbacks. */
public final class LegacyFontProvider extends AddressFormatter {
    // Bit 1 of style asks for bold (700, else 400), bit 2 for italic; a slant mismatch costs as much as 200 of weight.
    private static int distance(int style, int weight, boolean italic) {
        // Integer division drops sub-100 differences. For style 3 (bold italic), an upright 400
        // entry scores 300/100 + 2 = 5, an italic 700 scores 0, and an italic 650 also scores
        // 50/100 = 0.
        return Math.abs(weight - ((style & 1) != 0 ? 700 : 400)) / 100 + (italic == ((style & 2) != 0) ? 0 : 2);
    }

    @Override
    public Typeface createFromResourceEntry(Context context, FontSpecFamily familySpec, Resources resources, int style) {
        // Stays null when familySpec.entries is empty, and then the method returns null without
        // loading anything.
        FontResourceEntry best = null;
        for (FontResourceEntry entry : familySpec.entries) {
            if (best == null || distance(style, entry.weight, entry.italic) < distance(style, best.weight, best.italic)) {
                best = entry;
            }
        }
        return best == null ? null : createFromResourceFont(context, resources, best.resourceId, best.fileName);
    }

    @Override
    public Typeface createFromFontFiles(Context context, FontFileEntry[] data, int style) {
        FontFileEntry best = null;
        for (FontFileEntry entry : data) {
            if (best == null || distance(style, entry.weight, entry.italic) < distance(style, best.weight, best.italic)) {
                best = entry;
            }
        }
        if (best == null) {
            return null;
        }
        // Try-with-resources closes the descriptor after build has read it. Any exception from
        // opening or building yields null.
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(best.uri, "r", null)) {
            return pfd == null ? null : new Typeface.Builder(pfd.getFileDescriptor())
                    .setTtcIndex(best.ttcIndex).setWeight(best.weight).setItalic(best.italic).build();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Typeface createFromFontFilesWithFallback(Context context, List list, int style) {
        // Only the first element of the list is used, cast to a FontFileEntry array. The remaining
        // families give no fallback.
        return list.isEmpty() ? null : createFromFontFiles(context, (FontFileEntry[]) list.get(0), style);
    }

    @Override
    public Typeface createFromResourceFont(Context context, Resources resources, int resId, String path) {
        try {
            // The path argument is ignored. An unknown resource id gives null rather than an
            // exception.
            return resources.getFont(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
