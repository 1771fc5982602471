/*
 * Pairs a string key with a timestamp. Equality and hashing cover both fields, so instances work
 * as map or set keys.
 */
package com.garlalio.internal;

public final class TimestampedKey extends DecodeHints {
    public final String key;
    public final long timestamp;

    public TimestampedKey(String str, long j) {
        this.key = str;
        this.timestamp = j;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (!(obj instanceof TimestampedKey)) {
            return false;
        }
        TimestampedKey timestampedKey = (TimestampedKey) obj;
        // The cheap long comparison runs first; key.equals runs only when the timestamps match.
        return this.timestamp == timestampedKey.timestamp && this.key.equals(timestampedKey.key);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Uses the same two fields as equals, so equal objects get equal hashes. For example,
        // timestamp 5 and key "a" give 5 * 31 + 97 = 252.
        return (Long.hashCode(this.timestamp) * 31) + this.key.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        Object[] values = {this.key, Long.valueOf(this.timestamp)};
        String names = "";
        String[] fieldNames = names.length() == 0 ? new String[0] : names.split(";");
        StringBuilder builder = new StringBuilder();
        builder.append(TimestampedKey.class.getSimpleName());
        builder.append("[");
        // Each name is paired with the value at the same index. The separator is left off after
        // the last entry.
        for (int i = 0; i < fieldNames.length; i++) {
            builder.append(fieldNames[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != fieldNames.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
