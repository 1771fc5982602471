/*
 * Builds a message as a 24-byte little-endian header followed by an optional payload. The header
 * holds six ints: command, arg0, arg1, payload length, a byte-sum checksum and the bitwise
 * complement of command. A null payload produces a bare header whose length and checksum are both
 * zero.
 */
package com.garlalio.internal;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class PacketHeader {

    /**
     * The UTF-8 bytes of "host::" followed by a NUL terminator.
     */
    public static final byte[] hostPrefix = CarViewHelpers3.toUtf8Bytes("host::\0");

    public static byte[] buildHeader(int command, byte[] payload, int arg0, int arg1) {
        int length;
        if (payload == null) {
            length = 0;
        } else {
            length = payload.length;
        }
        ByteBuffer buffer;
        if (payload != null) {
            buffer = ByteBuffer.allocate(length + 24).order(ByteOrder.LITTLE_ENDIAN);
        } else {
            buffer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        }
        buffer.putInt(command);
        buffer.putInt(arg0);
        buffer.putInt(arg1);
        if (payload != null) {
            buffer.putInt(length);
            int checksum = 0;
            // Adds each byte as an unsigned value. For example, a payload of {1, 255} gives length
            // 2 and checksum 256. The int sum wraps only past about 8.4 million bytes of 0xFF.
            for (int index = 0; index < length; index++) {
                checksum += payload[index] & 255;
            }
            buffer.putInt(checksum);
        } else {
            buffer.putInt(0);
            buffer.putInt(0);
        }
        // With command 0 this field is -1, so a receiver can check that this field equals
        // ~command.
        buffer.putInt(~command);
        if (payload != null) {
            buffer.put(payload, 0, length);
        }
        return buffer.array();
    }

}
