/*
 * An interface that adds no members to BaseListener; it only gives implementers a distinct type.
 */
package com.garlalio.internal;

public interface ChannelSource extends BaseListener {}
