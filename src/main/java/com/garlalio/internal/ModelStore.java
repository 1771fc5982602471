package com.garlalio.internal;

import java.util.LinkedHashMap;

/** The view models of one owner, by key, in the order they were created. */
public final class ModelStore {
    public final LinkedHashMap<String, Object> models = new LinkedHashMap<>();
}
