/*
 * Holds semaphore tuning values and named marker objects, all fixed once at class initialization.
 */
package com.garlalio.internal;

public abstract class SemaphoreConstants {
    /**
     * Both integers come from MediaStoreWriter.getIntProperty keyed by the named system property,
     * so changing that property later has no effect.
     */
    public static final int maxSpinCycles = MediaStoreWriter.getIntProperty(100, 12, "kotlinx.coroutines.semaphore.maxSpinCycles");
    /**
     * Four separate marker instances distinguished by name, each built with the same argument 5.
     */
    public static final OutputPrefixType permitMarker = new OutputPrefixType("PERMIT", 5);
    public static final OutputPrefixType takenMarker = new OutputPrefixType("TAKEN", 5);
    public static final OutputPrefixType brokenMarker = new OutputPrefixType("BROKEN", 5);
    public static final OutputPrefixType cancelledMarker = new OutputPrefixType("CANCELLED", 5);
    public static final int segmentSize = MediaStoreWriter.getIntProperty(16, 12, "kotlinx.coroutines.semaphore.segmentSize");
}
