package com.garlalio.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * The binder a remote call reports its status to: a success completes the task with null, any
 * other status fails it with an ApiException. kind tells apart the calls that pass one.
 */
public final class StatusCallbackStub extends IStatusCallback.Stub {
    public final TaskCompletionSource source;
    public final int kind;

    public StatusCallbackStub(TaskCompletionSource source) {
        this(source, 0);
    }

    public StatusCallbackStub(TaskCompletionSource source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public void onResult(Status status) {
        TaskUtil.setResultOrApiException(status, this.source);
    }
}
