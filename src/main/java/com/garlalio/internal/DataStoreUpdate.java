package com.garlalio.internal;

/**
 * An edit of a preferences data store, run as a blocking coroutine's block: hands itself to the
 * store's updateData, whose core runs transform on a mutable copy of the preferences.
 */
public final class DataStoreUpdate implements BinaryInvoker, SuspendFunction {
    public final DataStoreHolder holder;
    public final Dispatcher2 transform;

    public DataStoreUpdate(DataStoreHolder holder, Dispatcher2 transform, Continuation2 completion) {
        this.holder = holder;
        this.transform = transform;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        return holder.dataStore.updateData(this, (Continuation2) continuation);
    }

    /** The edit takes the store's data, which only the store core (ContinuationHelper.updateData) hands it. */
    @Override
    public Object invoke(ContinuationManager collector, Continuation2 continuation) {
        throw new UnsupportedOperationException("An edit runs inside the data store's updateData");
    }
}
