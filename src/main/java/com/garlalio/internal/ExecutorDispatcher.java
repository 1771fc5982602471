/*
 * Adapts a java.util.concurrent Executor to ChannelDispatcher. Immediate tasks go through execute.
 * Delayed work uses ScheduledExecutorService.schedule when the executor is one, and otherwise goes
 * to FallbackDelay.INSTANCE. A RejectedExecutionException is wrapped as the cause of a
 * CancellationException and reported through CarViewPrefs.handleCoroutineException before the
 * fallback path runs. The constructor may switch on a reflective policy setter for
 * ScheduledThreadPoolExecutor, and close shuts the executor down when it is an ExecutorService.
 */
package com.garlalio.internal;

import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorDispatcher extends ResourceBase implements ChannelDispatcher {
    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        this.executor = executor;
        Method policyMethod = ExecutorReflection.policyMethod;
        // Any Throwable from the reflective call is swallowed, so the constructor cannot fail
        // because of the policy setter.
        try {
            // Applies the reflective executor policy when the executor is a ScheduledThreadPoolExecutor.
            ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = null;
            if (executor instanceof ScheduledThreadPoolExecutor) {
                scheduledThreadPoolExecutor = (ScheduledThreadPoolExecutor) executor;
            }
            if (scheduledThreadPoolExecutor == null) {
                return;
            }
            Method setter = ExecutorReflection.policyMethod;
            // A null setter leaves the executor's policy unchanged.
            if (setter == null) {
                return;
            }
            setter.invoke(scheduledThreadPoolExecutor, Boolean.TRUE);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final DisposableHandle open(long delayMillis, Runnable task, CoroutineContext coroutineContext) {
        ScheduledFuture<?> scheduledFuture = null;
        Executor executor = this.executor;
        // Delayed tasks need a ScheduledExecutorService; a plain Executor goes straight to
        // FallbackDelay.
        ScheduledExecutorService scheduledExecutorService = executor instanceof ScheduledExecutorService ? (ScheduledExecutorService) executor : null;
        if (scheduledExecutorService != null) {
            try {
                scheduledFuture = scheduledExecutorService.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                // After a rejection, scheduledFuture stays null, so once the cancellation is
                // reported the task is still handed to FallbackDelay below. Scheduling on a
                // shut-down scheduled pool takes this path, for example.
                CancellationException cancellationException = new CancellationException("The task was rejected");
                cancellationException.initCause(e);
                CarViewPrefs.handleCoroutineException(coroutineContext, cancellationException);
            }
        }
        return scheduledFuture != null ? new FutureDisposableHandle(scheduledFuture) : FallbackDelay.INSTANCE.open(delayMillis, task, coroutineContext);
    }

    @Override
    public final void dispatch(long delayMillis, ResumeToken resumeToken) {
        ScheduledExecutorService scheduledExecutorService;
        Executor executor = this.executor;
        ScheduledFuture<?> scheduledFuture = null;
        if (executor instanceof ScheduledExecutorService) {
            scheduledExecutorService = (ScheduledExecutorService) executor;
        } else {
            scheduledExecutorService = null;
        }
        if (scheduledExecutorService != null) {
            // Resumes the token in place, on this dispatcher's thread, when the delay is over.
            Runnable taskRunnable = () -> resumeToken.attach(this);
            CoroutineContext context = resumeToken.context;
            try {
                scheduledFuture = scheduledExecutorService.schedule(taskRunnable, delayMillis, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                CancellationException cancellationException = new CancellationException("The task was rejected");
                cancellationException.initCause(e);
                CarViewPrefs.handleCoroutineException(context, cancellationException);
            }
        }
        if (scheduledFuture != null) {
            // The future is tied to the token's cancellation through onCancel; with no future, the
            // whole wait is delegated to FallbackDelay.
            resumeToken.onCancel(new FutureCancellation(scheduledFuture, 0));
        } else {
            FallbackDelay.INSTANCE.dispatch(delayMillis, resumeToken);
        }
    }

    @Override
    public final void dispatchTask(CoroutineContext coroutineContext, Runnable runnable) {
        try {
            // On rejection the failure is reported to the context, and then the same runnable is
            // dispatched on CoroutineDispatchers.IO instead.
            this.executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            CancellationException cancellationException = new CancellationException("The task was rejected");
            cancellationException.initCause(e);
            CarViewPrefs.handleCoroutineException(coroutineContext, cancellationException);
            ExecutorDispatcher defaultDispatcher = CoroutineDispatchers.DEFAULT;
            CoroutineDispatchers.IO.dispatchTask(coroutineContext, runnable);
        }
    }

    @Override
    public final void close() {
        Executor executor = this.executor;
        ExecutorService executorService = executor instanceof ExecutorService ? (ExecutorService) executor : null;
        if (executorService != null) {
            // shutdown refuses new submissions but lets already-queued tasks run; later
            // dispatchTask calls are then rejected and take the IO path.
            executorService.shutdown();
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality compares the wrapped executors by reference, which matches the identity hash
        // below.
        return (obj instanceof ExecutorDispatcher) && ((ExecutorDispatcher) obj).executor == this.executor;
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(this.executor);
    }

    @Override
    public final String toString() {
        return this.executor.toString();
    }
}
