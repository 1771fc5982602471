/*
 * Holds one greeting clip's metadata in immutable fields and turns it into a JSON object for
 * storage.
 */
package com.garlalio.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One greeting MP3: a catalog download (url), an imported file (no url) or a bundled clip
 * (resource != 0). toJson writes the fields that GreetingMp3Store.parseEntry reads back.
 */
public final class GreetingEntry {
    public final String id;
    public final String title;
    public final String url;
    public final String source;
    public final String sha256;
    public final long bytes;
    public final long duration;
    public final String occasion;
    public final int resource;
    public final String extension;

    public GreetingEntry(String id, String title, String url, String source, String sha256, long bytes,
            long duration, String occasion, int resource, String extension) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.source = source;
        this.sha256 = sha256;
        this.bytes = bytes;
        this.duration = duration;
        this.occasion = occasion;
        this.resource = resource;
        this.extension = extension;
    }

    /**
     * Writes every field except resource; JSONObject.put removes the key when the value is null,
     * so an imported file with no url has no url key.
     */
    public final JSONObject toJson() {
        try {
            return new JSONObject().put("id", id).put("title", title).put("url", url)
                    .put("source", source).put("sha256", sha256).put("bytes", bytes)
                    .put("duration", duration).put("occasion", occasion).put("extension", extension);
        } catch (JSONException e) {
            // The keys are literals and the numbers are longs, so JSONException is not expected;
            // it is rethrown unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
