package com.garlalio.internal;

/**
 * A service instance handed out by a {@link ComponentRegistry}.
 */
public interface ServiceInstance {
}
