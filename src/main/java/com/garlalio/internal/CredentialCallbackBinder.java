/*
 * Completes a Play services task with the outcome of a get-credential binder call, turning the
 * status and the pending handle the service sends into the task's result or its failure.
 */
package com.garlalio.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.identitycredentials.PendingGetCredentialHandle;
import com.google.android.gms.identitycredentials.internal.IdentityCredentialBaseCallbacks;
import com.google.android.gms.tasks.TaskCompletionSource;

/** The binder that the credential service answers a get-credential call on: completes the task. */
public final class CredentialCallbackBinder extends IdentityCredentialBaseCallbacks {
    public final TaskCompletionSource<PendingGetCredentialHandle> source;

    public CredentialCallbackBinder(TaskCompletionSource<PendingGetCredentialHandle> source, int kind) {
        this.source = source;
    }

    @Override
    public void onGetCredential(Status status, PendingGetCredentialHandle handle) {
        // A successful status sets handle as the task's result; any other status fails the task
        // with an ApiException.
        TaskUtil.setResultOrApiException(status, handle, source);
    }
}
