/*
 * Protobuf-style message holding a curve choice, a hash type and an extra byte string, with both
 * enums stored as raw numbers. Static setters reject UNRECOGNIZED and store the constant's number;
 * getters map numbers back, falling back to UNRECOGNIZED for numbers with no constant. One default
 * instance is registered at class load and is what newBuilder and dynamicMethod start from.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class EllipticCurveKeyFormat extends ProtoMessage {
    private static final EllipticCurveKeyFormat DEFAULT_INSTANCE = new EllipticCurveKeyFormat();
    /**
     * Starts as the empty byte string, so getExtraInfo never returns null before a set.
     */
    private ByteString2 extraInfo = ByteString2.EMPTY;
    private int hashType;
    private int curve;

    static {
        ProtoMessage.registerDefaultInstance(EllipticCurveKeyFormat.class, DEFAULT_INSTANCE);
    }

    public static void setHashType(EllipticCurveKeyFormat message, HashTypeProto hashType) {
        // The throw null after the helper guarantees the branch never falls through and stores
        // UNRECOGNIZED's number, whatever the helper does.
        if (hashType == HashTypeProto.UNRECOGNIZED) {
            ByteHashes.throwUnknownEnumValue();
            throw null;
        }
        message.hashType = hashType.number;
    }

    public static void setExtraInfo(EllipticCurveKeyFormat message, ByteString2 extraInfo) {
        // A null argument throws NullPointerException before the field changes.
        Objects.requireNonNull(extraInfo);
        message.extraInfo = extraInfo;
    }

    public static EllipticCurveKeyFormatBuilder newBuilder() {
        return (EllipticCurveKeyFormatBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static EllipticCurveKeyFormat getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setCurve(EllipticCurveKeyFormat message, CurveKind curve) {
        if (curve == CurveKind.UNRECOGNIZED) {
            ByteHashes.throwUnknownEnumValue();
            throw null;
        }
        message.curve = curve.number;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // The selector is shifted down by one: i of 3 gives message info, 4 a new empty message, 5
        // a builder, 6 the default instance, and any other value null.
        switch (i - 1) {
            case 2:
                Object[] objArr = {"", "", ""};
                EllipticCurveKeyFormat defaultInstance = DEFAULT_INSTANCE;
                return new MessageInfo(defaultInstance, "", objArr);
            case 3:
                return new EllipticCurveKeyFormat();
            case 4:
                return new EllipticCurveKeyFormatBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final CurveKind getCurve() {
        CurveKind curveKind;
        int i = this.curve;
        // Numbers 0, 2, 3, 4 and 5 map to curves; 1 or any other number yields null and so
        // UNRECOGNIZED, e.g. a stored 7 reads back as UNRECOGNIZED.
        if (i == 0) {
            curveKind = CurveKind.UNKNOWN_CURVE;
        } else if (i == 2) {
            curveKind = CurveKind.NIST_P256;
        } else if (i == 3) {
            curveKind = CurveKind.NIST_P384;
        } else if (i == 4) {
            curveKind = CurveKind.NIST_P521;
        } else if (i != 5) {
            curveKind = null;
        } else {
            curveKind = CurveKind.CURVE25519;
        }
        return curveKind == null ? CurveKind.UNRECOGNIZED : curveKind;
    }

    public final HashTypeProto getHashType() {
        // A null from forNumber is reported as UNRECOGNIZED rather than returned.
        HashTypeProto hashKind = HashTypeProto.forNumber(this.hashType);
        return hashKind == null ? HashTypeProto.UNRECOGNIZED : hashKind;
    }

    public final ByteString2 getExtraInfo() {
        return this.extraInfo;
    }
}
