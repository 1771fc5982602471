package com.garlalio.internal;

/**
 * One key of a key set: its key data, status, output prefix and number.
 */
public final class SourceEntryProto extends ProtoMessage {
    private static final SourceEntryProto DEFAULT_INSTANCE;
    private ConfigMessage4 data;
    private int mode;
    private int level;
    private int count;

    static {
        SourceEntryProto defaultInstance = new SourceEntryProto();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoMessage.registerDefaultInstance(SourceEntryProto.class, defaultInstance);
    }

    public final ConfigMessage4 getData() {
        return data == null ? ConfigMessage4.getDefaultInstance() : data;
    }

    /** The status: stored values 0 to 3 read as 2 to 5, anything else as 1 (unrecognized). */
    public final int getMode() {
        return mode >= 0 && mode <= 3 ? mode + 2 : 1;
    }

    public final int getLevel() {
        return level;
    }

    /** The output prefix: stored values 0 to 4 read as 2 to 6, anything else as 1. */
    public final int getCount() {
        return count >= 0 && count <= 4 ? count + 2 : 1;
    }

    @Override
    public final Object dynamicMethod(int method) {
        switch (method - 1) {
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", ""});
            case 3:
                return new SourceEntryProto();
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
