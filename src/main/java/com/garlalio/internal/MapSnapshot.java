/*
 * Copies the two HashMaps of a RecaptchaHandler into new maps, so later additions or removals
 * there do not show here.
 */
package com.garlalio.internal;

import java.util.HashMap;

public final class MapSnapshot {
    public final HashMap primary;
    public final HashMap secondary;

    public MapSnapshot(RecaptchaHandler builder) {
        this.primary = new HashMap((HashMap) builder.first);
        this.secondary = new HashMap((HashMap) builder.second);
    }
}
