package com.garlalio.internal;

/**
 * Marker type shared by the account listeners and the stream writer.
 */
public interface AccountListener {
}
