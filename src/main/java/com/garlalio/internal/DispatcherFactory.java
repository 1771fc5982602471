package com.garlalio.internal;

/** The provider of the Main dispatcher that MainDispatcherLoader finds; the loader builds the dispatcher on the main looper. */
public final class DispatcherFactory {
}
