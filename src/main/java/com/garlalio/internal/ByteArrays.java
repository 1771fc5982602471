/*
 * Static helpers over bytes and dispatcher fields: startsWith compares a prefix byte by byte
 * against an array, and hasSpecialItem scans every field of a Dispatcher and reports whether any
 * enabled one has the SPECIAL variant.
 */
package com.garlalio.internal;

import java.nio.charset.Charset;
import java.util.List;

public abstract class ByteArrays {

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public static boolean hasSpecialItem(Dispatcher dispatcher) {
        for (int i = 0; i < ((List) dispatcher.items).size(); i++) {
            ProtoField protoField = dispatcher.getField(i);
            if (protoField.enabled) {
                if (protoField.variant.equals(KeyVariant.SPECIAL)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An empty prefix returns true, and a prefix longer than byteArray returns false before any
     * byte is compared.
     */
    public static boolean startsWith(byte[] prefix, byte[] byteArray) {
        int prefixLength = prefix.length;
        if (byteArray.length < prefixLength) {
            return false;
        }
        for (int i = 0; i < prefixLength; i++) {
            if (byteArray[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
