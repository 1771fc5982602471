package com.garlalio.internal;

/** Kind 2: the data store's corruption handler body: a corrupt preferences file is replaced by no preferences. */
public final class StoreLambda implements ActivityResultFunction {
    public final DataStoreHolder owner;
    public final int kind;

    public StoreLambda(DataStoreHolder owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object corruption) {
        android.util.Log.w("DataStoreHolder", "Corrupt preferences in " + owner.storeName + ", starting empty", (Throwable) corruption);
        return new Transaction(new java.util.LinkedHashMap(), true);
    }
}
