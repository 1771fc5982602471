/*
 * Marker interface that extends BaseListener and declares nothing more.
 */
package com.garlalio.internal;

public interface CarCallbackListener extends BaseListener {
}
