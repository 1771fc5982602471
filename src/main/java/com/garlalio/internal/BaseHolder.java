/*
 * Declares an abstract subtype of SuspendableTaskBase that adds no members.
 */
package com.garlalio.internal;

public abstract class BaseHolder extends SuspendableTaskBase {}
