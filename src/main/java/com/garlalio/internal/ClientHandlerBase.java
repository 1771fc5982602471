package com.garlalio.internal;

import android.os.Handler;
import android.os.Looper;

/** A Handler bound to a given looper; subclasses handle the messages. */
public class ClientHandlerBase extends Handler {
    public ClientHandlerBase(Looper looper) {
        super(looper);
    }

    /** The int only tells the subclasses' constructors apart. */
    public ClientHandlerBase(Looper looper, int kind) {
        super(looper);
    }
}
