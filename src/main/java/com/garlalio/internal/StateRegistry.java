package com.garlalio.internal;

/** The saved-state registry of a {@link SavedStateOwner}; its callers only hold and pass it on. */
public final class StateRegistry {
}
