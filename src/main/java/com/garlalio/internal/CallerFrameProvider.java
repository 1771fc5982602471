/*
 * Exposes a caller frame that is itself a provider, forming chains.
 */
package com.garlalio.internal;

public interface CallerFrameProvider {
    CallerFrameProvider getCallerFrame();
}
