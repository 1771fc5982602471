/*
 * A final LockFreeQueue subclass that adds no members or behaviour of its own.
 */
package com.garlalio.internal;

public final class DefaultSchedule extends LockFreeQueue {

}
