/*
 * Builds a data store for a given name and keeps it in dataStore. The constructor assembles an
 * adapter, a producer that is called with the application context, and a scope on the IO
 * dispatcher plus a handler, and passes them to a NamedLockHolder. It then fills that holder's
 * instance once under its lock and copies the result into the field. The thread-local starts empty
 * and is not filled here.
 */
package com.garlalio.internal;

import android.content.Context;

import java.util.List;

public final class DataStoreHolder {
    public static final CallableMember[] PROPERTIES = {new ReceiverClassNameProperty(ReferenceDefaults.NO_RECEIVER, DataStoreHolder.class, "dataStore",
            "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0)};
    public final String storeName;
    public final ThreadLocal threadLocal;
    public final AuthCallback dataStore;

    public DataStoreHolder(Context context, String str) {
        // Fails fast with NullPointerException on a null context, before any store pieces are
        // built.
        context.getClass();
        this.storeName = str;
        this.threadLocal = new ThreadLocal<>();
        StoreLambda storeLambda = new StoreLambda(this, 2);
        DetailInfo adapter = new DetailInfo(storeLambda, 8);
        DispatchFunction producer = new DispatchFunction(this, 3);
        ExecutorDispatcher defaultDispatcher = CoroutineDispatchers.DEFAULT;
        ExecutorDispatcher dispatcher = CoroutineDispatchers.IO;
        NeverRecoverableHandler handler = new NeverRecoverableHandler();
        dispatcher.getClass();
        Holder scope = BrowserHelper.withDefaultDispatcher(dispatcher.plus(handler));
        NamedLockHolder delegate = new NamedLockHolder(str, adapter, producer, scope);
        PROPERTIES[0].getClass();
        AuthCallback store = delegate.instance;
        // Double-checked creation: the unlocked read skips the lock when an instance already
        // exists, and the second check inside the lock stops two threads from each building one.
        if (store == null) {
            // Lazily builds the store once, guarded by the delegate's lock.
            synchronized (delegate.lock) {
                if (delegate.instance == null) {
                    // The application context is used instead of the given one, so the store does
                    // not keep a shorter-lived context such as an activity.
                    Context applicationContext = context.getApplicationContext();
                    applicationContext.getClass();
                    List list = (List) producer.invoke(applicationContext);
                    ContextLambda contextLambda = new ContextLambda(0, applicationContext, delegate);
                    CacheRegistry storage = new CacheRegistry(new Listener2(contextLambda, 1));
                    // The producer's list becomes the only migration step passed to the core.
                    List steps = java.util.Collections.singletonList(new MigrationStep(list, null, 0));
                    ContinuationHelper core = new ContinuationHelper(storage, steps, adapter, scope);
                    AuthCallback inner = new AuthCallback(core, 10);
                    delegate.instance = new AuthCallback(inner, 10);
                }
                store = delegate.instance;
                store.getClass();
            }
        }
        this.dataStore = store;
    }
}
