package com.garlalio.internal;

/**
 * Returns the instance of a service class, or null when none is provided.
 */
public interface ServiceProvider {
    Object getService(Class serviceClass);
}
