package com.garlalio.internal;

public final class EmptyMessage extends LiteMessage {
    private static final EmptyMessage defaultInstance;

    @Override
    public final Object dynamicMethod(int i) {
        int method = i - 1;
        if (method == 2) {
            return new MessageLayout(defaultInstance, "\0\0", null);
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

    public static void parseFrom(ByteString2 byteString, ExtensionLookup extensions) throws InvalidMessageException {
        EmptyMessage message = (EmptyMessage) LiteMessage.parse(defaultInstance, byteString, extensions);
    }

    static {
        EmptyMessage message = new EmptyMessage();
        defaultInstance = message;
        LiteMessage.registerDefaultInstance(EmptyMessage.class, message);
    }
}
