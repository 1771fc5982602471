package com.garlalio.internal;

/**
 * Walks the fields of a message: each readFieldNumber reads the next tag from source.
 */
public final class ProtoFieldReader {
    public final CodedInput source;
    public int tag;

    public ProtoFieldReader(CodedInput source) {
        this.source = source;
    }

    /** The next field's number, or Integer.MAX_VALUE at the end of the input. */
    public int readFieldNumber() {
        tag = source.readTag();
        return tag == 0 ? Integer.MAX_VALUE : tag >>> 3;
    }

    public void requireWireType(int wireType) {
        if ((tag & 7) != wireType) {
            ErrorThrower.throwInvalidWireType();
        }
    }
}
