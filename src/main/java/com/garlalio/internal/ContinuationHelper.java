package com.garlalio.internal;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The core of a preferences data store: one file (cacheRegistry's), the connection to it (made once,
 * lazily), the init steps (migrations) run once before the first read, a cache of the last read or
 * written data whose version resultSink keeps, and updates that run one at a time. Its suspend
 * steps complete without suspending: they do the file I/O on the calling thread (the store's callers
 * run them on the IO dispatcher) and return their value, never COROUTINE_SUSPENDED.
 */
public final class ContinuationHelper implements DataStore {
    public final CacheRegistry cacheRegistry;
    public final List steps;
    public final DetailInfo corruptionHandler;
    public final Holder scope;
    public final SynchronizedLazy connection = new SynchronizedLazy(new DataStoreInitializer(this, 1));
    public final SynchronizedLazy coordinator = new SynchronizedLazy(new DataStoreInitializer(this, 0));
    // The cache's state: INITIAL, the VersionedState of the cached data, or FailedResult2 once closed.
    public final DetailInfo resultSink = new DetailInfo(3);
    private final Object updateLock = new Object();
    private Transaction cached;
    private boolean initialized;

    public ContinuationHelper(CacheRegistry storage, List steps, DetailInfo corruptionHandler, Holder scope) {
        this.cacheRegistry = storage;
        this.steps = steps;
        this.corruptionHandler = corruptionHandler;
        this.scope = scope;
        // When the scope's job ends, the store is closed: reads fail and the file connection closes.
        CoroutineJob job = (CoroutineJob) scope.get().get(CoroutineKeys.JOB_KEY);
        if (job != null) {
            job.invokeOnCompletion(new ThrowableHandler(this));
        }
    }

    private Closeable2 storage() {
        return (Closeable2) connection.getValue();
    }

    /** Runs the init steps once (their result is written when it differs from the file's). */
    public static Object invokeStep(ContinuationHelper helper, Continuation2 continuation) {
        synchronized (helper.updateLock) {
            if (!helper.initialized) {
                Transaction data = (Transaction) runSuspending(helper, true, continuation);
                for (Object step : helper.steps) {
                    Transaction migrated = ((MigrationStep) step).migrate(data, continuation);
                    if (!migrated.map.equals(data.map)) {
                        helper.continueWith(migrated, true, continuation);
                        data = migrated;
                    }
                    ((MigrationStep) step).cleanUp();
                }
                if (helper.cached == null) {
                    helper.cached = data;
                    helper.resultSink.addValue(new VersionedState(0));
                }
                helper.initialized = true;
            }
        }
        return UnitResult.INSTANCE;
    }

    /** The current data: read from the file (and migrated) on first use, then the cache that every write updates. */
    public static Object continueWith(ContinuationHelper helper, boolean requireLock, SuspendContinuation6 continuation) {
        return helper.readState(continuation);
    }

    private Transaction readState(Continuation2 continuation) {
        CodeHolder state = resultSink.currentValue();
        if (state instanceof FailedResult2) {
            throw new IllegalStateException("This DataStore is closed", ((FailedResult2) state).throwable);
        }
        invokeStep(this, continuation);
        synchronized (updateLock) {
            return cached;
        }
    }

    /** Reads the file; a corrupt file is replaced by what the corruption handler gives. */
    public static Object runSuspending(ContinuationHelper helper, boolean hasWriteLock, Continuation2 continuation) {
        try {
            return helper.storage().readData();
        } catch (Closeable2.CorruptionException e) {
            Transaction replacement = (Transaction) ((ActivityResultFunction) helper.corruptionHandler.value).invoke(e);
            helper.continueWith(replacement, true, continuation);
            return replacement;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes newData; with updateCache it becomes the cached data under the next version. Returns the version. */
    public Object continueWith(Object newData, boolean updateCache, Continuation2 continuation) {
        synchronized (updateLock) {
            storage().invoke(newData, continuation);
            CodeHolder state = resultSink.currentValue();
            int version = state instanceof VersionedState ? state.code + 1 : 1;
            if (updateCache) {
                cached = (Transaction) newData;
                resultSink.addValue(new VersionedState(version));
            }
            return version;
        }
    }

    /**
     * The wrapping stores hand the caller's transform down in TransformCalls; the edit at the bottom
     * (a DataStoreUpdate) runs on a mutable copy of the current data, which is written when it changed.
     * An update inside an update of this same store is refused (DataStoreContext).
     */
    @Override
    public Object updateData(SuspendFunction transform, Continuation2 continuation) {
        DataStoreContext updating = (DataStoreContext) continuation.getContext().get(CoroutineKeys.updateDataKey);
        if (updating != null) {
            updating.checkNestedUpdate(this);
        }
        SuspendFunction edit = transform;
        while (edit instanceof TransformCall) {
            edit = ((TransformCall) edit).transform;
        }
        synchronized (updateLock) {
            Transaction current = readState(continuation);
            Transaction next = new Transaction(new LinkedHashMap(current.map), false);
            ((DataStoreUpdate) edit).transform.invoke(next);
            next.frozen.set(true);
            if (!next.map.equals(current.map)) {
                continueWith(next, true, continuation);
            }
            return next;
        }
    }

    /** Emits the current data to the collector. */
    @Override
    public DataFlow getData() {
        return (collector, continuation) -> collector.emit(readState(continuation), continuation);
    }
}
