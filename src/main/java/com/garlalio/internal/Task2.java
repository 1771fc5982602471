/*
 * Abstract task that combines three owner interfaces with one abstract execute method.
 */
package com.garlalio.internal;

public abstract class Task2 implements LifecycleAware, SavedStateOwner, ViewModelStoreHolder {
    public abstract void execute();
}
