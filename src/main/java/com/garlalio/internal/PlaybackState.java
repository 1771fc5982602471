/*
 * Three playback states; declaration order fixes each constant's ordinal.
 */
package com.garlalio.internal;

public enum PlaybackState
{
    IDLE,
    PREPARING,
    PLAYING
}
