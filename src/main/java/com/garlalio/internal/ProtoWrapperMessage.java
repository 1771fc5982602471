/*
 * Protobuf-style message with a version number and an optional ProtoOptions submessage. Bit 0 of
 * bitField0_ records whether options were set. As in the sibling messages, a default instance is
 * registered when the class loads. Builders and parseFrom start from that instance, and
 * dynamicMethod maps operation codes to schema info, new instances, builders or the default.
 */
package com.garlalio.internal;

public final class ProtoWrapperMessage extends ProtoMessage {

    private static final ProtoWrapperMessage DEFAULT_INSTANCE = new ProtoWrapperMessage();
    private int bitField0_;
    private int version_;
    private ProtoOptions options_;

    static {
        ProtoMessage.registerDefaultInstance(ProtoWrapperMessage.class, DEFAULT_INSTANCE);
    }

    public static ExtensionBuilder newBuilder() {
        return (ExtensionBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static ProtoWrapperMessage parseFrom(ByteString2 data, EmptyMapHolder registry) throws ParseIOException {
        return (ProtoWrapperMessage) ProtoMessage.parseFrom(DEFAULT_INSTANCE, data, registry);
    }

    public static void setOptions(ProtoWrapperMessage protoWrapperMessage, ProtoOptions protoOptions) {
        protoWrapperMessage.options_ = protoOptions;
        // Bit 0 is set even when the argument is null; getOptions then still returns the
        // ProtoOptions default.
        protoWrapperMessage.bitField0_ |= 1;
    }

    public final int getVersion() {
        return this.version_;
    }

    public final ProtoOptions getOptions() {
        ProtoOptions protoOptions = this.options_;
        // An unset field reads as the ProtoOptions default, so callers never receive null.
        return protoOptions == null ? ProtoOptions.getDefaultInstance() : protoOptions;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Same code mapping as ProtoDataMessage: 3 gives schema info, 4 a new instance, 5 an
        // ExtensionBuilder, 6 the default instance, and anything else null.
        return switch (i - 1) {
            case 1 -> null;
            case 2 -> {
                Object[] objArr = {"", "", ""};
                yield new MessageInfo(DEFAULT_INSTANCE, "", objArr);
            }
            case 3 -> new ProtoWrapperMessage();
            case 4 -> new ExtensionBuilder(DEFAULT_INSTANCE);
            case 5 -> DEFAULT_INSTANCE;
            default -> null;
        };
    }
}
