/*
 * Protocol-buffer message holding a request id, an optional credential and an attempts count. A
 * single default instance is built in the static block and registered with ProtoMessage, and
 * newBuilder, parseFrom and dynamicMethod all start from it. bitField0 records whether the
 * credential was set.
 */
package com.garlalio.internal;

public final class ProtoRequest extends ProtoMessage {
    private static final ProtoRequest defaultInstance;
    private int bitField0;
    private CredentialProto credential;
    private int requestId;
    private int attempts;

    public static void setRequestId(ProtoRequest protoRequest, int i) {
        protoRequest.requestId = i;
    }

    public static void setCredential(ProtoRequest protoRequest, CredentialProto credentialProto) {
        protoRequest.credential = credentialProto;
        // Bit 0 marks the credential as present; setRequestId sets no bit.
        protoRequest.bitField0 |= 1;
    }

    public static MessageBuilder newBuilder() {
        return defaultInstance.createBuilder();
    }

    public static ProtoRequest getDefaultInstance() {
        return defaultInstance;
    }

    public static ProtoRequest parseFrom(ByteString2 byteString2, EmptyMapHolder emptyMapHolder) throws ParseIOException {
        return (ProtoRequest) ProtoMessage.parseFrom(defaultInstance, byteString2, emptyMapHolder);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // The operation number minus one picks the result: 3 gives a MessageInfo, 4 a new empty
        // message, 5 a ForwardingAdapter over the default instance, and 6 the default instance
        // itself. Any other number gives null.
        int i2 = i - 1;
        if (i2 != 2) {
            if (i2 != 3) {
                if (i2 != 4) {
                    if (i2 != 5) {
                        return null;
                    }
                    return defaultInstance;
                }
                return new ForwardingAdapter(defaultInstance);
            }
            return new ProtoRequest();
        }
        Object[] objArr = {"", "", "", ""};
        return new MessageInfo(defaultInstance, "", objArr);
    }

    public final int getRequestId() {
        return this.requestId;
    }

    public final int getAttempts() {
        return this.attempts;
    }

    public final CredentialProto getCredential() {
        CredentialProto credentialProto = this.credential;
        // An unset credential reads as CredentialProto's default instance, so this never returns
        // null.
        return credentialProto == null ? CredentialProto.getDefaultInstance() : credentialProto;
    }

    static {
        // The default instance is assigned before it is registered, so the registered object and
        // the static field are the same instance.
        ProtoRequest protoRequest = new ProtoRequest();
        defaultInstance = protoRequest;
        ProtoMessage.registerDefaultInstance(ProtoRequest.class, protoRequest);
    }
}
