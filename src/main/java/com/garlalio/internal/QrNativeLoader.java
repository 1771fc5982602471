package com.garlalio.internal;

/**
 * Loads the native library behind QrNativeBridge when the class is initialised; reading
 * LIBRARY_FLAG forces that. The library is not part of the source tree, so the load throws
 * UnsatisfiedLinkError where it is missing.
 */
public final class QrNativeLoader {
    public static final int LIBRARY_FLAG;

    static {
        System.loadLibrary("qrbridge");
        LIBRARY_FLAG = 1;
    }

    private QrNativeLoader() {
    }
}
