/*
 * Message with no fields. A default instance is created and registered when the class loads,
 * dynamicMethod answers the base class's numbered requests, and parseFrom runs bytes through the
 * base parser.
 */
package com.garlalio.internal;

public final class EmptyMessage extends ProtoMessage {
    private static final EmptyMessage defaultInstance;

    @Override
    public final Object dynamicMethod(int i) {
        // Same 1-based numbering: i=3 gives schema info with no fields, 4 a new instance, 5 a
        // builder and 6 the default instance; other values return null.
        int method = i - 1;
        if (method == 2) {
            return new MessageInfo(defaultInstance, "\0\0", null);
        }
        if (method == 3) {
            return new EmptyMessage();
        }
        if (method == 4) {
            return new EmptyMessageBuilder(defaultInstance);
        }
        if (method != 5) {
            return null;
        }
        return defaultInstance;
    }

    public static EmptyMessage getDefaultInstance() {
        return defaultInstance;
    }

    public static void parseFrom(ByteString2 byteString, EmptyMapHolder extensions) throws ParseIOException {
        // The default instance serves as the prototype, and a ParseIOException from the base
        // parser propagates to the caller.
        EmptyMessage message = (EmptyMessage) ProtoMessage.parseFrom(defaultInstance, byteString, extensions);
    }

    static {
        EmptyMessage message = new EmptyMessage();
        defaultInstance = message;
        ProtoMessage.registerDefaultInstance(EmptyMessage.class, message);
    }
}
