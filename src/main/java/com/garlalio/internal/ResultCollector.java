package com.garlalio.internal;

import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Collects provider values; until values is set, providers wait in pendingProviders. */
public final class ResultCollector {
    public volatile Set values;
    public final List<Provider> pendingProviders = new ArrayList<>();
}
