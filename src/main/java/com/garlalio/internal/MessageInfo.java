/*
 * Holds a message's default instance, encoded info string and object table, and decodes a flags
 * integer from the first characters of the string; getSyntax derives the syntax from bits of those
 * flags.
 */
package com.garlalio.internal;

public final class MessageInfo {
    public final ProtoMessage defaultInstance;
    public final String info;
    public final Object[] objects;
    public final int flags;

    public MessageInfo(ProtoMessage defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
        char charAt = info.charAt(0);
        // A first char below 0xD800 holds the whole flags value by itself.
        if (charAt < '\ud800') {
            flags = charAt;
        } else {
            // the value continues over chars of 13 bits each until one below the surrogate range
            int result = 8191 & charAt;
            int shift = 13;
            int index = 1;
            int nextChar;

            while (true) {
                int nextIndex = index + 1;

                nextChar = info.charAt(index);
                if (nextChar < '\ud800') {
                    break;
                }
                result |= (nextChar & 8191) << shift;
                shift += 13;
                index = nextIndex;
            }

            // The last char adds all its bits at the current shift; for example, chars 0xE005 then
            // 0x0002 give 5 | (2 << 13) = 16389.
            flags = result | (nextChar << shift);
        }
    }

    public final int getSyntax() {
        int flags = this.flags;

        // Bit 1 takes priority and gives 1; otherwise bit 4 gives 3, and neither bit gives 2.
        if ((flags & 1) != 0) {
            return 1;
        }
        if ((flags & 4) == 4) {
            return 3;
        }
        return 2;
    }
}
