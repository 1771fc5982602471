package com.garlalio.internal;

import android.os.Binder;

public abstract class BinderStub extends Binder implements RemoteService {
    public static final int TRANSACTION_CODE = 0;
}
