/*
 * Wraps a single AtomicBoolean, false unless a starting value is given, in a final public field
 * that callers read and update directly.
 */
package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AtomicFlag {
    public final AtomicBoolean flag;

    public AtomicFlag(boolean initialValue) {
        this.flag = new AtomicBoolean(initialValue);
    }

    public AtomicFlag() {
        this.flag = new AtomicBoolean(false);
    }
}
