/*
 * Key type made of a non-null key string and a nullable value string, with equality, hashing and
 * text form over both.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class StringPair extends BaseKey {
    public final String key;
    public final String value;

    public StringPair(String str, String str2) {
        this.key = str;
        this.value = str2;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj instanceof StringPair) {
            StringPair stringPair = (StringPair) obj;
            // key is compared with equals and so must not be null; value may be null and is
            // compared null-safely.
            if (this.key.equals(stringPair.key) && Objects.equals(this.value, stringPair.value)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Hash is 31 times the key's hash plus the value's hash, a null value adding 0, so equal
        // pairs hash alike.
        return Objects.hashCode(this.value) + (this.key.hashCode() * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        Object[] objArr = {this.key, this.value};
        // Each name from the semicolon-separated list is written as name=value using objArr at the
        // same index, with a comma between pairs.
        String[] split = "".length() != 0 ? "".split(";") : new String[0];
        StringBuilder sb = new StringBuilder();
        sb.append(StringPair.class.getSimpleName());
        sb.append("[");
        for (int i = 0; i < split.length; i++) {
            sb.append(split[i]);
            sb.append("=");
            sb.append(objArr[i]);
            if (i != split.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
