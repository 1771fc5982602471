package com.garlalio.internal;

/**
 * Element type of ConcurrentSlotArray: anything stored in an index-addressed slot.
 */
public interface SlotItem {
}
