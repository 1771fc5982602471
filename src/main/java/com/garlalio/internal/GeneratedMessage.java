/*
 * Protobuf-style message class whose single registered default instance answers the lookups routed
 * through dynamicMethod.
 */
package com.garlalio.internal;

public final class GeneratedMessage extends ProtoMessage {
    private static final GeneratedMessage DEFAULT_INSTANCE = new GeneratedMessage();
    private int bitField;
    private boolean hasFlag;
    private String firstString = "";
    private String secondString = "";
    private String thirdString = "";

    static {
        ProtoMessage.registerDefaultInstance(GeneratedMessage.class, DEFAULT_INSTANCE);
    }

    /**
     * The argument minus one picks the result: 2 gives a MessageInfo over the default instance, 3
     * a fresh instance, 4 a builder seeded with the default, 5 the default itself, anything else
     * null. So dynamicMethod(4) returns a new GeneratedMessage.
     */
    @Override
    public final Object dynamicMethod(int method) {
        int code = method - 1;
        if (code != 2) {
            if (code != 3) {
                if (code != 4) {
                    if (code != 5) {
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new DefaultBuilder(DEFAULT_INSTANCE);
            }
            return new GeneratedMessage();
        }
        Object[] objects = { "", "", "", "", "" };
        GeneratedMessage defaultInstance = DEFAULT_INSTANCE;
        return new MessageInfo(defaultInstance,
                "",
                objects);
    }
}
