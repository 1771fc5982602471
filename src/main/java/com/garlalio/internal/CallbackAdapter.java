package com.garlalio.internal;

import java.io.OutputStream;

/** Where a keyset is written in binary form: the output stream in value. */
public final class CallbackAdapter {
    public final OutputStream value;

    public CallbackAdapter(OutputStream value) {
        this.value = value;
    }
}
