/*
 * Marker interface that adds nothing to BaseListener.
 */
package com.garlalio.internal;

public interface ListenableSource extends BaseListener {
}
