/*
 * Marker interface that adds no members to BaseListener.
 */
package com.garlalio.internal;

public interface Callback2 extends BaseListener {
}
