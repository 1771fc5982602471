package com.garlalio.internal;

import java.io.Serializable;

public abstract class ReferenceDefaults {
    /** Receiver of a reference that is not bound to an object. */
    public static final Object NO_RECEIVER = new NoReceiver();

    private static final class NoReceiver implements Serializable {
    }
}
