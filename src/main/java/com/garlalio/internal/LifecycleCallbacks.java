/*
 * Joins ClearDataService and ClearKeySerializationService under one type and adds no members of
 * its own.
 */
package com.garlalio.internal;

public interface LifecycleCallbacks extends ClearDataService, ClearKeySerializationService {
}
