/*
 * MediaStoreWriter whose suppress behaviour is fixed by the mode given at construction.
 */
package com.garlalio.internal;

public final class SuppressingHandler extends MediaStoreWriter {
    public final int mode;

    public SuppressingHandler(int mode) {
        this.mode = mode;
    }

    private final void handleFailure(IllegalStateException illegalStateException, Exception exc) {
    }

    // Mode 0 ignores the second exception; other modes attach it as suppressed.
    @Override
    public final void suppress(IllegalStateException illegalStateException, Exception exc) {
        switch (this.mode) {
            case 0:
                break;
            default:
                // Throwable.addSuppressed throws NullPointerException for a null exc and
                // IllegalArgumentException when exc is the same object as illegalStateException.
                illegalStateException.addSuppressed(exc);
                break;
        }
    }
}
