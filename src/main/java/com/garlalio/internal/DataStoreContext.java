/*
 * A coroutine context element, stored under CoroutineKeys.updateDataKey, that links each
 * DataStoreContext to the one it was created inside through parent. checkNestedUpdate walks that
 * chain to reject an update nested inside another update on the same ContinuationHelper instance.
 * Each link holds its own data, so the chain records every instance currently being updated.
 */
package com.garlalio.internal;

public final class DataStoreContext implements ContextElement2 {
    public final ContinuationHelper data;
    public final DataStoreContext parent;

    public DataStoreContext(DataStoreContext parent, ContinuationHelper instance) {
        this.parent = parent;
        this.data = instance;
    }

    /**
     * Applies operation once, to this element alone, with initial as the accumulator.
     */
    @Override
    public final Object fold(Object initial, BinaryInvoker operation) {
        return operation.invoke(initial, this);
    }

    /**
     * get, minusKey and plus use the ContextElement2 defaults unchanged; only fold and getKey are
     * specific to this class.
     */
    @Override
    public final ContextElement2 get(TypedMarker key) {
        return ContextElement2.super.get(key);
    }

    @Override
    public final CoroutineContext minusKey(TypedMarker key) {
        return ContextElement2.super.minusKey(key);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return ContextElement2.super.plus(context);
    }

    @Override
    public final TypedMarker getKey() {
        return CoroutineKeys.updateDataKey;
    }

    /**
     * Compares by identity, first with this link and then with each parent in turn. For example,
     * with a chain B whose parent is A, a check from B using A's instance recurses to A, matches
     * and throws.
     */
    public final void checkNestedUpdate(ContinuationHelper instance) {
        if (this.data != instance) {
            DataStoreContext dataStoreContext = this.parent;
            if (dataStoreContext != null) {
                dataStoreContext.checkNestedUpdate(instance);
                return;
            }
            return;
        }
        String s = "Calling updateData inside updateData on the same DataStore instance is not supported\n" +
                "since updates made in the parent updateData call will not be visible to the nested\n" +
                "updateData call. See https://issuetracker.google.com/issues/241760537 for details.";
        ErrorThrower.throwIllegalState(s);
    }
}
