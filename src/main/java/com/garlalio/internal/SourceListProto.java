/*
 * Holds a parsed key set, a number plus a list of SourceEntryProto keys, with one shared default
 * instance. parseFrom decodes into that default, and dynamicMethod hands it back when the message
 * runtime asks. The static block must register the default before any parse, because parseFrom
 * passes it to ProtoMessage.
 */
package com.garlalio.internal;

/**
 * A key set: the number of its primary key and its keys.
 */
public final class SourceListProto extends ProtoMessage {
    private static final SourceListProto DEFAULT_INSTANCE;
    private int number;
    private RandomAccessList entries = MutableObjectArrayList.EMPTY_LIST;

    static {
        SourceListProto defaultInstance = new SourceListProto();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoMessage.registerDefaultInstance(SourceListProto.class, defaultInstance);
    }

    public static SourceListProto parseFrom(byte[] data, EmptyMapHolder registry) throws ParseIOException {
        return (SourceListProto) ProtoMessage.parseFrom(DEFAULT_INSTANCE, data, registry);
    }

    /** The number of keys. */
    public final int size() {
        return entries.size();
    }

    @SuppressWarnings("unchecked")
    public final java.util.List<SourceEntryProto> keys() {
        return entries;
    }

    public final int getNumber() {
        return number;
    }

    public final RandomAccessList getEntries() {
        return entries;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Requests are matched on method minus one. Method 3 gives the schema naming
        // SourceEntryProto as the element type, and method 4 gives case 3, a fresh empty message.
        // Method 5 gives a builder, method 6 gives the default instance, and any other value gives
        // null.
        switch (method - 1) {
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", SourceEntryProto.class});
            case 3:
                return new SourceListProto();
            case 4:
                return new KeysetBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
