package com.garlalio.internal;

/** The collector that a flow's error handler runs on; CarViewPrefs.catchWithHandler hands it over. */
public interface ErrorScope {
}
