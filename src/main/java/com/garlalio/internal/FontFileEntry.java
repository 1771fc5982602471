package com.garlalio.internal;

import android.net.Uri;

/** One font that a font provider returned: where to open it, its weight, slant and collection index. */
public final class FontFileEntry {
    public final Uri uri;
    public final int weight;
    public final boolean italic;
    public final int ttcIndex;

    public FontFileEntry(Uri uri, int weight, boolean italic, int ttcIndex) {
        this.uri = uri;
        this.weight = weight;
        this.italic = italic;
        this.ttcIndex = ttcIndex;
    }
}
