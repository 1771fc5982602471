package com.garlalio.youtube;

/** Callbacks of a native player; while one is set, web fullscreen requests are refused. */
public interface PlaybackCallbacks {
}
