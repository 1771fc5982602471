package com.garlalio.internal;

import java.util.Objects;

/**
 * One maps guidance step read from a navigation notification: the notification key, the distance
 * (title), the instruction (subtitle), the summary line (detail) and the maneuver type (1 generic ...
 * 7 arrival, see ShareState.classifyManeuver) that picks the icon and its colour.
 */
public final class ValueObserver {
    public final String key;
    public final String title;
    public final String subtitle;
    public final String detail;
    public final int colorValue;

    public ValueObserver(String key, String title, String subtitle, String detail, int colorValue) {
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.colorValue = colorValue;
    }

    // Value equality: a holder notifies its listeners only when the guidance really changes.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ValueObserver)) {
            return false;
        }
        ValueObserver other = (ValueObserver) obj;
        return colorValue == other.colorValue && Objects.equals(key, other.key) && Objects.equals(title, other.title)
                && Objects.equals(subtitle, other.subtitle) && Objects.equals(detail, other.detail);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, title, subtitle, detail, colorValue);
    }
}
