package com.garlalio.internal;

/** The shared service object that ObjectChecks.getService hands out for this class. */
public final class DefaultService {
}
