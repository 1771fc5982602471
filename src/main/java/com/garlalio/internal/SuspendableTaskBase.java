/*
 * Abstract subclass of SuspendableBase that declares no members of its own.
 */
package com.garlalio.internal;

public abstract class SuspendableTaskBase extends SuspendableBase {}
