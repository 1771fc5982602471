/*
 * Protobuf-style message holding a name and a list of items, with its default instance registered
 * when the class loads.
 */
package com.garlalio.internal;

public final class ProtoMessage2 extends ProtoMessage {
    public static final int VERSION = 0;
    private static final ProtoMessage2 DEFAULT_INSTANCE = new ProtoMessage2();
    private String name = "";
    private RandomAccessList items = MutableObjectArrayList.EMPTY_LIST;

    static {
        ProtoMessage.registerDefaultInstance(ProtoMessage2.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(int methodToDispatch) {
        // The code is shifted by one: 3 gives schema info naming GeneratedMessage, 4 a new
        // message, 5 a builder and 6 the default instance. Other codes give null.
        switch (methodToDispatch - 1) {
            case 2:
                Object[] os = {"", "", GeneratedMessage.class};
                ProtoMessage2 defaultInstance = DEFAULT_INSTANCE;
                return new MessageInfo(defaultInstance, "", os);
            case 3:
                return new ProtoMessage2();
            case 4:
                return new ProtoMessage2Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
