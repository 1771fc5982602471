package com.garlalio.internal;

/** The credential request asks for something this provider does not support. */
public final class ResponseResult extends FormattedException {
    public ResponseResult(CharSequence message) {
        super("androidx.credentials.TYPE_GET_CREDENTIAL_UNSUPPORTED_EXCEPTION", message);
    }
}
