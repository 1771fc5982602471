/*
 * Declares a lookup of service instances keyed by their Class object.
 */
package com.garlalio.internal;

public interface ComponentRegistry {

  ServiceInstance getService(Class serviceName);

  boolean hasService(Class serviceName);

}
