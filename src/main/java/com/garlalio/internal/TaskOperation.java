/*
 * Base class for an auth operation that subclasses drive through execute and startTask. It holds
 * the collaborating objects and marks itself done once it reports a result.
 */
package com.garlalio.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;

public abstract class TaskOperation {
    public AuthClient client;
    /**
     * Each instance gets its own callback, built with this operation and mode 17.
     */
    public final AuthCallback callback = new AuthCallback(this, 17);
    public boolean done;
    public AuthAppHandle firebaseApp;
    public final int requestCode;
    public AuthRequest request;
    public ProviderInfo options;
    public DownloadTrack decoder;
    public AuthCredential session;
    public Dispatcher afterSignInTask = null;
    public TaskHolder taskSource;
    public Dispatcher resultHolder;
    public ResultListener listener;

    public abstract String getDescription();

    public abstract void execute();

    public abstract void startTask(TaskCompletionSource taskCompletionSource, TaskSink taskSink);

    public TaskOperation(int i) {
        new ArrayList<>();
        this.requestCode = i;
    }

    public final void setFirebaseApp(AuthAppHandle authAppHandle) {
        NullChecks.checkNotNull(authAppHandle, "firebaseApp cannot be null");
        this.firebaseApp = authAppHandle;
    }

    /**
     * Both outcomes set done and go through resultHolder, a failure as (null, status) and a
     * success as (result, null), so resultHolder must be set before either method is called.
     */
    public final void failTask(Status status) {
        this.done = true;
        this.resultHolder.dispatch(null, status);
    }

    public final void completeTask(Object obj) {
        this.done = true;
        this.resultHolder.dispatch(obj, null);
    }
}
