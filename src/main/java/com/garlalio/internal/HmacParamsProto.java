/*
 * Holds the HMAC params message: a hash enum kept as its number, and a tag size. The static block
 * registers the default instance. setHash stores the enum's number, and getHash turns the number
 * back into an enum.
 */
package com.garlalio.internal;

/** The HMAC parameters message: the hash function and the tag size in bytes. */
public final class HmacParamsProto extends ProtoMessage {
    private static final HmacParamsProto DEFAULT_INSTANCE;
    /**
     * Holds HashTypeProto.number rather than the enum, so a number with no constant can still be
     * stored.
     */
    private int hash = 0;
    private int tagSize = 0;

    static {
        DEFAULT_INSTANCE = new HmacParamsProto();
        ProtoMessage.registerDefaultInstance(HmacParamsProto.class, DEFAULT_INSTANCE);
    }

    public static HmacParamsProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setHash(HmacParamsProto message, HashTypeProto value) {
        // Stores only the enum's number, and getHash resolves it again.
        message.hash = value.number;
    }

    public static void setTagSize(HmacParamsProto message, int value) {
        message.tagSize = value;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Dispatch on i - 1, as in the other messages: layout, new instance, factory, default, or
        // null.
        switch (i - 1) {
            case 2:
                // hash = 1, tag_size = 2 (enums as their varint numbers).
                return new MessageInfo(DEFAULT_INSTANCE, "\0\2\0\0\1\2\2\0\0\0\1\13\2\13", new Object[]{"hash", "tagSize"});
            case 3:
                return new HmacParamsProto();
            case 4:
                return new WrappedMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final HashTypeProto getHash() {
        // A number that forNumber does not know, for example one read from newer data, comes back
        // as UNRECOGNIZED rather than null.
        HashTypeProto value = HashTypeProto.forNumber(this.hash);
        return value == null ? HashTypeProto.UNRECOGNIZED : value;
    }

    public final int getTagSize() {
        return this.tagSize;
    }
}
