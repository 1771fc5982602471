package com.garlalio.internal;

/** Parent of AbstractDefaults; no caller uses a member of its own. */
public abstract class AbstractValue {
}
