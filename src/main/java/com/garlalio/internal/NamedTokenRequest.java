package com.garlalio.internal;

public final class NamedTokenRequest extends TokenRequestBase {
    public NamedTokenRequest(String str, BinaryBitmap binaryBitmap) {
        super(str, binaryBitmap);
    }
}
