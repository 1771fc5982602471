package com.garlalio.internal;

import android.net.Uri;

/**
 * One stored offline file: a content uri, its display title and its MIME type.
 */
public final class MediaItem {
    public final Uri uri;
    public final String title;
    public final String mime;

    public MediaItem(Uri uri, String title, String mime) {
        this.uri = uri;
        this.title = title;
        this.mime = mime;
    }

    public final boolean isVideo() {
        return mime.startsWith("video/");
    }
}
