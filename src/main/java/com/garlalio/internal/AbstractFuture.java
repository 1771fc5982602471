/*
 * Implements a job's lifecycle as a lock-free state machine on the _state field, which changes
 * only by compare-and-set through stateUpdater. Cancellation enters through cancelImpl. It either
 * completes the job at once or moves it to a cancelling FinishingState, then notifies the
 * cancelling handlers and the parent. Completion enters through makeCompletingOnce, which marks
 * the FinishingState completing, waits for each child in turn through completion handlers and then
 * seals the collected exceptions into a final state. Handlers and children are added by addNode,
 * which grows the state from an EmptyState to a single node and then to an ActiveJob list, while
 * _parentHandle holds the link made by initParent until completion disposes it.
 */
package com.garlalio.internal;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A job: cancellable work with completion handlers and children. While incomplete its state is an
 * EmptyState, a single JobChildNode, an ActiveJob list of nodes or a FinishingState; once complete
 * it is the result, or CompletedExceptionally. Cancelling a job cancels its children, a failed
 * child cancels its parent, and a job completes only after all its children have. Transitions out
 * of a state that holds a list are made under the list's lock, so a node is never added to a list
 * after the list was notified.
 */
public class AbstractFuture implements CoroutineJob, BaseMarker2, ParentJob {
    /**
     * All writes to _state go through this updater: compare-and-set where a transition may race,
     * and plain reads of the volatile field elsewhere.
     */
    public static final AtomicReferenceFieldUpdater stateUpdater =
            AtomicReferenceFieldUpdater.newUpdater(AbstractFuture.class, Object.class, "_state");
    /**
     * Holds the handle returned by the parent's attachChild, or NON_DISPOSABLE when there is no
     * parent or once the job has completed; it stays null until initParent runs.
     */
    public static final AtomicReferenceFieldUpdater PARENT_HANDLE =
            AtomicReferenceFieldUpdater.newUpdater(AbstractFuture.class, Object.class, "_parentHandle");
    /**
     * Outcome markers of the private completion steps, compared by identity only.
     * COMPLETING_ALREADY means the job is already completing or complete, or that makeCancelling
     * recorded the cancellation.
     */
    private static final Object COMPLETING_ALREADY = new OutputPrefixType("COMPLETING_ALREADY");
    /**
     * Completion was handed to a handler on a child and finishes on the thread where that child
     * completes.
     */
    static final Object COMPLETING_WAITING_CHILDREN = new OutputPrefixType("COMPLETING_WAITING_CHILDREN");
    /**
     * The state changed between the read and the compare-and-set, so the caller must re-read it
     * and try again.
     */
    private static final Object COMPLETING_RETRY = new OutputPrefixType("COMPLETING_RETRY");
    /**
     * The job is complete or its FinishingState is sealed, so a cancellation can no longer be
     * recorded.
     */
    private static final Object TOO_LATE_TO_CANCEL = new OutputPrefixType("TOO_LATE_TO_CANCEL");
    /**
     * One shared instance, so a handle can be tested against it by identity, as tryWaitForChild
     * and cancelParent do.
     */
    private static final ParentHandle NON_DISPOSABLE = new NonDisposable();
    private volatile Object _state;
    private volatile Object _parentHandle;

    public AbstractFuture(boolean active) {
        // A job built inactive stays NEW until start(), which addNode, join and await call on
        // demand.
        this._state = active ? EmptyState.ACTIVE : EmptyState.NEW;
    }

    /** Links this job to its parent: the parent's cancellation cancels it, and waits for it. */
    public final void initParent(CoroutineJob parent) {
        if (parent == null) {
            // Without a parent, completeStateFinalization later disposes a no-op handle.
            PARENT_HANDLE.set(this, NON_DISPOSABLE);
            return;
        }
        // The parent is started first so that attachChild does not meet a NEW parent.
        parent.start();
        ParentHandle handle = parent.attachChild(this);
        PARENT_HANDLE.set(this, handle);
        // If this job completed before the handle was stored, completeStateFinalization may have
        // missed it, so it is disposed here and the parent stops tracking the finished child.
        if (isCompleted()) {
            handle.dispose();
            PARENT_HANDLE.set(this, NON_DISPOSABLE);
        }
    }

    @Override
    public final TypedMarker getKey() {
        return CoroutineKeys.JOB_KEY;
    }

    @Override
    public boolean isActive() {
        Object state = this._state;
        // A NEW job is incomplete but not active. Whether a finishing state counts as active is
        // left to the state's own isActive.
        return state instanceof IncompleteState && ((IncompleteState) state).isActive();
    }

    public final boolean isCompleted() {
        // The job is complete as soon as _state holds a boxed result or a CompletedExceptionally,
        // even though completion handlers may still be running.
        return !(this._state instanceof IncompleteState);
    }

    public final boolean isCancelled() {
        Object state = this._state;
        // This is true while the job is still cancelling, before it reaches its final state, as
        // well as after it has failed.
        return state instanceof CompletedExceptionally || (state instanceof FinishingState && ((FinishingState) state).isCancelling());
    }

    @Override
    public final boolean start() {
        // The plain read avoids a compare-and-set on a job that has already started. Only one
        // caller can win the swap from NEW, so onStart runs at most once and later calls return
        // false.
        if (this._state == EmptyState.NEW && stateUpdater.compareAndSet(this, EmptyState.NEW, EmptyState.ACTIVE)) {
            onStart();
            return true;
        }
        return false;
    }

    // ---- hooks for subclasses

    public void onStart() {
    }

    /** Called once when the job starts cancelling or completing, with the failure or null. */
    public void onCancelling(Throwable cause) {
    }

    /** Called with the final state before the handlers run. */
    public void onCompletionInternal(Object state) {
    }

    /** Called with the final state after the job completed. */
    public void afterCompletion(Object state) {
    }

    /** True for a job that completes at once when cancelled (it has no body of its own). */
    public boolean onCancelComplete() {
        return false;
    }

    /** Whether a child's failure that this job takes is handled through it. */
    public boolean handlesException() {
        return true;
    }

    /** Handles a failure no parent took; true when handled. */
    public boolean handleException(Throwable exception) {
        return false;
    }

    /** True for a scope that rethrows its failure to the caller instead of cancelling a parent. */
    public boolean canResume() {
        return false;
    }

    /**
     * Names the job in toString and in the messages of the exceptions built here.
     */
    public String describe() {
        return getClass().getSimpleName();
    }

    /**
     * Message of the default JobCancelledException, used when a cancellation comes without a
     * cause.
     */
    public String cancellationMessage() {
        return "Job was cancelled";
    }

    // ---- cancellation

    @Override
    public void cancel(CancellationException cause) {
        // A null cause is replaced by a JobCancelledException that names this job.
        cancelInternal(cause != null ? cause : new JobCancelledException(cancellationMessage(), null, this));
    }

    public void cancelInternal(CancellationException cause) {
        cancelImpl(cause);
    }

    /**
     * Any Throwable may be passed. A cause that is not a CancellationException is kept as a real
     * failure and becomes the root cause in finalRootCause.
     */
    public final boolean cancelCoroutine(Throwable cause) {
        return cancelImpl(cause);
    }

    @Override
    public final void parentCancelled(ParentJob parent) {
        // The parent itself is passed as the cause object. createCauseException asks it for
        // getChildJobCancellationCause only when an exception is actually needed.
        cancelImpl(parent);
    }

    /** A child failed with cause; true when this job takes care of the failure. */
    public boolean childCancelled(Throwable cause) {
        // A child's plain cancellation counts as handled and leaves this job running.
        if (cause instanceof CancellationException) {
            return true;
        }
        // Any other child failure cancels this job, and it counts as handled only when
        // handlesException agrees.
        return cancelImpl(cause) && handlesException();
    }

    @Override
    public final CancellationException getChildJobCancellationCause() {
        // This is valid only while the job is finishing or after it has completed. A still-active
        // job throws, because it has no cause to pass on.
        Object state = this._state;
        Throwable rootCause;
        if (state instanceof FinishingState) {
            rootCause = ((FinishingState) state).rootCause;
        } else if (state instanceof IncompleteState) {
            throw new IllegalStateException("Cannot be cancelling child in this state: " + state);
        } else {
            rootCause = state instanceof CompletedExceptionally ? ((CompletedExceptionally) state).cause : null;
        }
        // An existing CancellationException is reused. Otherwise it is wrapped; for example, a
        // root cause IOException gives a JobCancelledException titled "Parent job is Cancelling"
        // that carries the IOException as its cause.
        return rootCause instanceof CancellationException ? (CancellationException) rootCause
                : new JobCancelledException("Parent job is " + stateString(state), rootCause, this);
    }

    @Override
    public final CancellationException getCancellationException() {
        Object state = this._state;
        if (state instanceof FinishingState) {
            Throwable rootCause = ((FinishingState) state).rootCause;
            // A finishing job without a root cause is one that is completing normally, and here it
            // is reported the same as an active job.
            if (rootCause == null) {
                throw new IllegalStateException("Job is still new or active: " + this);
            }
            return toCancellationException(this, rootCause);
        }
        if (state instanceof IncompleteState) {
            throw new IllegalStateException("Job is still new or active: " + this);
        }
        if (state instanceof CompletedExceptionally) {
            return toCancellationException(this, ((CompletedExceptionally) state).cause);
        }
        // Normal completion still yields an exception object, built rather than thrown.
        return new JobCancelledException(describe() + " has completed normally", null, this);
    }

    public static CancellationException toCancellationException(AbstractFuture job, Throwable cause) {
        // A null cause falls back to the job's cancellationMessage, while any other
        // non-cancellation cause is wrapped with its toString as the message.
        return cause instanceof CancellationException ? (CancellationException) cause
                : new JobCancelledException(cause == null ? job.cancellationMessage() : cause.toString(), cause, job);
    }

    /**
     * Returns true when the cancellation was taken or completion is under way, false only when it
     * came too late, and a completed state runs afterCompletion here, since no other caller does
     * for this path.
     */
    private boolean cancelImpl(Object cause) {
        Object finalState = COMPLETING_ALREADY;
        // A job with no body of its own tries to complete straight away with the cancellation as
        // its failure.
        if (onCancelComplete()) {
            finalState = cancelMakeCompleting(cause);
            if (finalState == COMPLETING_WAITING_CHILDREN) {
                return true;
            }
        }
        // When that did not apply or the job was already completing, the cause is recorded on the
        // job as a cancellation instead.
        if (finalState == COMPLETING_ALREADY) {
            finalState = makeCancelling(cause);
        }
        if (finalState == COMPLETING_ALREADY || finalState == COMPLETING_WAITING_CHILDREN) {
            return true;
        }
        if (finalState == TOO_LATE_TO_CANCEL) {
            return false;
        }
        // The job reached a final state on this thread, for example a NEW job cancelled before it
        // ever started.
        afterCompletion(finalState);
        return true;
    }

    /**
     * A null cause gets a default exception, a Throwable is used as it is, and any other object is
     * taken to be the cancelling parent.
     */
    private Throwable createCauseException(Object cause) {
        if (cause == null) {
            return new JobCancelledException(cancellationMessage(), null, this);
        }
        return cause instanceof Throwable ? (Throwable) cause : ((ParentJob) cause).getChildJobCancellationCause();
    }

    private Object cancelMakeCompleting(Object cause) {
        while (true) {
            Object state = this._state;
            // A job that is complete or already completing is left for makeCancelling to record
            // the cause on.
            if (!(state instanceof IncompleteState) || (state instanceof FinishingState && ((FinishingState) state).completing)) {
                return COMPLETING_ALREADY;
            }
            Object result = tryMakeCompleting(state, new CompletedExceptionally(createCauseException(cause), false));
            if (result != COMPLETING_RETRY) {
                return result;
            }
        }
    }

    /**
     * Loops until the cause is recorded or judged too late. causeException is built once and
     * reused across retries, so a parent's cause is computed at most once.
     */
    private Object makeCancelling(Object cause) {
        Throwable causeException = null;
        while (true) {
            Object state = this._state;
            if (state instanceof FinishingState) {
                FinishingState finishing = (FinishingState) state;
                Throwable notifyRootCause = null;
                synchronized (finishing) {
                    // Once sealed, the exceptions are final and nothing more is added.
                    if (finishing.isSealed()) {
                        return TOO_LATE_TO_CANCEL;
                    }
                    boolean wasCancelling = finishing.isCancelling();
                    // A null cause still marks a job that is completing but not yet cancelling,
                    // using a default exception; a job already cancelling only gains real causes.
                    if (cause != null || !wasCancelling) {
                        if (causeException == null) {
                            causeException = createCauseException(cause);
                        }
                        finishing.addException(causeException);
                    }
                    // Only the first move into cancelling notifies, with whatever root cause the
                    // state holds after the add, and it does so outside the lock.
                    if (!wasCancelling) {
                        notifyRootCause = finishing.rootCause;
                    }
                }
                if (notifyRootCause != null) {
                    notifyCancelling(finishing.getList(), notifyRootCause);
                }
                return COMPLETING_ALREADY;
            }
            if (!(state instanceof IncompleteState)) {
                return TOO_LATE_TO_CANCEL;
            }
            if (causeException == null) {
                causeException = createCauseException(cause);
            }
            // An active job becomes cancelling and keeps running until it completes. A NEW job
            // that never started is completed at once with the failure.
            if (((IncompleteState) state).isActive()) {
                if (tryMakeCancelling((IncompleteState) state, causeException)) {
                    return COMPLETING_ALREADY;
                }
            } else {
                Object result = tryMakeCompleting(state, new CompletedExceptionally(causeException, false));
                if (result != COMPLETING_RETRY) {
                    return result;
                }
            }
        }
    }

    /**
     * A null list means a single handler node was just moved into a list, so the caller retries on
     * the new state.
     */
    private boolean tryMakeCancelling(IncompleteState state, Throwable rootCause) {
        ActiveJob list = getOrPromoteList(state);
        if (list == null) {
            return false;
        }
        FinishingState cancelling = new FinishingState(list, false, rootCause);
        // The swap happens under the list's lock, so addToList cannot append a node after the
        // state stopped being the one it checked.
        synchronized (list) {
            if (!stateUpdater.compareAndSet(this, state, cancelling)) {
                return false;
            }
        }
        notifyCancelling(list, rootCause);
        return true;
    }

    /**
     * The hook runs first, then the cancelling handlers, which include child links, and finally
     * the parent.
     */
    private void notifyCancelling(ActiveJob list, Throwable cause) {
        onCancelling(cause);
        notifyHandlers(list, cause, true);
        cancelParent(cause);
    }

    /**
     * Returns whether the failure counts as handled. A CancellationException always counts.
     * Otherwise the parent's childCancelled decides, so without a parent a real failure falls
     * through to handleException.
     */
    private boolean cancelParent(Throwable cause) {
        if (canResume()) {
            return true;
        }
        boolean isCancellation = cause instanceof CancellationException;
        ParentHandle parent = (ParentHandle) PARENT_HANDLE.get(this);
        if (parent == null || parent == NON_DISPOSABLE) {
            return isCancellation;
        }
        return parent.childCancelled(cause) || isCancellation;
    }

    // ---- completion

    /** Completes with proposed (a value or CompletedExceptionally), after the children complete. */
    public final Object makeCompletingOnce(Object proposed) {
        // A second completion is an error. Otherwise the loop retries races until it gets a final
        // state or COMPLETING_WAITING_CHILDREN.
        while (true) {
            Object result = tryMakeCompleting(this._state, proposed);
            if (result == COMPLETING_ALREADY) {
                throw new IllegalStateException("Job " + this + " is already complete or completing, but is being completed with " + proposed);
            }
            if (result != COMPLETING_RETRY) {
                return result;
            }
        }
    }

    private Object tryMakeCompleting(Object state, Object proposed) {
        if (!(state instanceof IncompleteState)) {
            return COMPLETING_ALREADY;
        }
        // Fast path: a value completion of a job with no list and no child goes straight to the
        // boxed result, with no FinishingState.
        if ((state instanceof EmptyState || state instanceof JobChildNode) && !(state instanceof FutureLink)
                && !(proposed instanceof CompletedExceptionally)) {
            if (!stateUpdater.compareAndSet(this, state, CompletionStates.boxState(proposed))) {
                return COMPLETING_RETRY;
            }
            onCancelling(null);
            // The hooks run in the same order as on the slow path: onCancelling, then
            // onCompletionInternal, then the handlers.
            onCompletionInternal(proposed);
            completeStateFinalization((IncompleteState) state, proposed);
            return proposed;
        }
        IncompleteState incomplete = (IncompleteState) state;
        ActiveJob list = getOrPromoteList(incomplete);
        if (list == null) {
            return COMPLETING_RETRY;
        }
        // An existing FinishingState is reused. Otherwise a fresh one is built, not cancelling and
        // without a root cause, and it is installed below.
        FinishingState finishing = state instanceof FinishingState ? (FinishingState) state : new FinishingState(list, false, null);
        Throwable notifyRootCause;
        synchronized (finishing) {
            if (finishing.completing) {
                return COMPLETING_ALREADY;
            }
            if (finishing != state) {
                synchronized (list) {
                    if (!stateUpdater.compareAndSet(this, state, finishing)) {
                        return COMPLETING_RETRY;
                    }
                }
            }
            // Setting this flag first makes any later completion attempt return
            // COMPLETING_ALREADY.
            finishing.completing = true;
            boolean wasCancelling = finishing.isCancelling();
            if (proposed instanceof CompletedExceptionally) {
                finishing.addException(((CompletedExceptionally) proposed).cause);
            }
            // The job is notified only when the failure just added is what made it cancelling. A
            // value completion of a job that is not cancelling leaves the root cause null, so
            // nothing is notified.
            notifyRootCause = wasCancelling ? null : finishing.rootCause;
        }
        if (notifyRootCause != null) {
            notifyCancelling(list, notifyRootCause);
        }
        FutureLink child = nextChild(list, list);
        // With a child still running, this call returns and completion resumes later from
        // continueCompleting.
        if (child != null && tryWaitForChild(finishing, child, proposed)) {
            return COMPLETING_WAITING_CHILDREN;
        }
        return finalizeFinishingState(finishing, proposed);
    }

    /**
     * Registers a completion-only handler that does not run at once. For a child of this class, an
     * already complete child returns NON_DISPOSABLE, and the walk moves on to the next child.
     */
    private boolean tryWaitForChild(FinishingState finishing, FutureLink child, Object proposed) {
        while (child != null) {
            FutureLink waitedFor = child;
            DisposableHandle handle = ((CoroutineJob) child.childJob).invokeOnCompletion(false, false, cause -> {
                continueCompleting(finishing, waitedFor, proposed);
                return UnitResult.INSTANCE;
            });
            if (handle != NON_DISPOSABLE) {
                return true;
            }
            child = nextChild(finishing.getList(), child);
        }
        return false;
    }

    private void continueCompleting(FinishingState finishing, FutureLink lastChild, Object proposed) {
        // The walk continues after the child that just finished, so children added behind it are
        // also waited for.
        FutureLink next = nextChild(finishing.getList(), lastChild);
        if (next != null && tryWaitForChild(finishing, next, proposed)) {
            return;
        }
        // No caller is left to receive the final state, so afterCompletion is called here.
        afterCompletion(finalizeFinishingState(finishing, proposed));
    }

    private Object finalizeFinishingState(FinishingState finishing, Object proposed) {
        Throwable proposedException = proposed instanceof CompletedExceptionally ? ((CompletedExceptionally) proposed).cause : null;
        boolean wasCancelling;
        Throwable finalException;
        // seal adds the proposed failure and freezes the list. The chosen root cause then collects
        // every other non-cancellation exception as suppressed. For example,
        // [CancellationException c, IOException a, IllegalStateException b] gives a with b
        // suppressed, and c is dropped.
        synchronized (finishing) {
            wasCancelling = finishing.isCancelling();
            ArrayList exceptions = finishing.seal(proposedException);
            finalException = finalRootCause(finishing, exceptions);
            if (finalException != null) {
                for (Object exception : exceptions) {
                    if (exception != finalException && !(exception instanceof CancellationException)) {
                        finalException.addSuppressed((Throwable) exception);
                    }
                }
            }
        }
        // When the root cause is the proposed failure, or when there is none, the proposed object
        // itself becomes the final state.
        Object finalState = finalException == null || finalException == proposedException ? proposed : new CompletedExceptionally(finalException, false);
        // A non-null root cause always means the final state is a CompletedExceptionally, so the
        // cast holds. The parent gets the first chance to take the failure, and handleException is
        // asked only when the parent does not take it.
        if (finalException != null && (cancelParent(finalException) || handleException(finalException))) {
            ((CompletedExceptionally) finalState).makeHandled();
        }
        // A job that never went through notifyCancelling gets its single onCancelling call now,
        // with the failure or with null.
        if (!wasCancelling) {
            onCancelling(finalException);
        }
        onCompletionInternal(finalState);
        ActiveJob list = finishing.getList();
        // The swap happens under the list lock, so a concurrent addToList either appended before
        // it and is notified below, or sees the new state and retries.
        synchronized (list) {
            stateUpdater.compareAndSet(this, finishing, CompletionStates.boxState(finalState));
        }
        // Handlers run only after the final state is in place.
        completeStateFinalization(finishing, finalState);
        return finalState;
    }

    /** A failure wins over cancellations; with only cancellations the first one is the cause. */
    private Throwable finalRootCause(FinishingState finishing, ArrayList exceptions) {
        // With no exceptions, a job that is cancelling gets a default cancellation and any other
        // job succeeds. For example, [Cancellation1, Cancellation2] yields Cancellation1.
        if (exceptions.isEmpty()) {
            return finishing.isCancelling() ? new JobCancelledException(cancellationMessage(), null, this) : null;
        }
        for (Object exception : exceptions) {
            if (!(exception instanceof CancellationException)) {
                return (Throwable) exception;
            }
        }
        return (Throwable) exceptions.get(0);
    }

    private void completeStateFinalization(IncompleteState state, Object update) {
        // The parent link is dropped first, so the parent no longer tracks a finished child.
        ParentHandle parent = (ParentHandle) PARENT_HANDLE.get(this);
        if (parent != null) {
            parent.dispose();
            PARENT_HANDLE.set(this, NON_DISPOSABLE);
        }
        Throwable cause = update instanceof CompletedExceptionally ? ((CompletedExceptionally) update).cause : null;
        // A single node is the whole state and is called directly.
        if (state instanceof JobChildNode) {
            try {
                ((JobChildNode) state).onJobFailed(cause);
            } catch (Throwable e) {
                throw new IllegalStateException("Exception in completion handler " + state + " for " + this, e);
            }
        } else if (state.getList() != null) {
            notifyHandlers(state.getList(), cause, false);
        }
    }

    /** Runs the handlers of list once each; onlyCancelling picks those that run on cancellation. */
    private void notifyHandlers(ActiveJob list, Throwable cause, boolean onlyCancelling) {
        RuntimeException failure = null;
        // The list is circular, so the walk ends when it comes back to the list head. Removed
        // nodes are skipped.
        for (LockFreeListNode node = list.nextNode(); node != list; node = node.nextNode()) {
            if (!(node instanceof JobChildNode) || node.isRemoved()) {
                continue;
            }
            JobChildNode handler = (JobChildNode) node;
            if (onlyCancelling && !handler.isDisposable()) {
                continue;
            }
            // A failing handler does not stop the others. The first failure is wrapped, later ones
            // are suppressed onto it, and it is thrown once every handler has run.
            try {
                handler.onJobFailed(cause);
            } catch (Throwable e) {
                if (failure == null) {
                    failure = new IllegalStateException("Exception in completion handler " + handler + " for " + this, e);
                } else {
                    failure.addSuppressed(e);
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    private static FutureLink nextChild(ActiveJob list, LockFreeListNode after) {
        // Starts after the given node, so the same method yields the first child, when given the
        // list head, and each one that follows.
        for (LockFreeListNode node = after.nextNode(); node != list; node = node.nextNode()) {
            if (node instanceof FutureLink && !node.isRemoved()) {
                return (FutureLink) node;
            }
        }
        return null;
    }

    /** The list of an incomplete state; a single node is first moved into a list (null: retry). */
    private ActiveJob getOrPromoteList(IncompleteState state) {
        ActiveJob list = state.getList();
        if (list != null) {
            return list;
        }
        // The new list for an empty state is not installed here; the caller installs it with its
        // own compare-and-set.
        if (state instanceof EmptyState) {
            return new ActiveJob();
        }
        // A single node is promoted and null is returned, so the caller re-reads the state.
        promoteSingleToList((JobChildNode) state);
        return null;
    }

    private void promoteSingleToList(JobChildNode single) {
        // One thread at a time: the single node can be linked into one list only.
        synchronized (single) {
            // Another thread may already have replaced the single state, and then there is nothing
            // to do.
            if (this._state != single) {
                return;
            }
            ActiveJob list = new ActiveJob();
            list.addLast(single);
            // The result is ignored, because every caller re-reads the state afterwards.
            stateUpdater.compareAndSet(this, single, list);
        }
    }

    // ---- handlers and children

    @Override
    public final DisposableHandle invokeOnCompletion(ActivityResultFunction handler) {
        // Only completion is watched, and a job that is already complete runs the handler at once.
        return invokeOnCompletion(false, true, handler);
    }

    /**
     * Runs handler with the failure (or null) when the job completes, or already when it starts
     * cancelling if onCancelling. When the job is past that point, handler runs now if
     * invokeImmediately. Each handler runs at most once.
     */
    @Override
    public final DisposableHandle invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, ActivityResultFunction handler) {
        Dispatcher2 callback = handler::invoke;
        // Handlers that run on cancelling are wrapped in OnceCallbackHandler, and all others in
        // SwitchingHandler.
        return addNode(onCancelling, invokeImmediately, onCancelling ? new OnceCallbackHandler(callback) : new SwitchingHandler(callback, 1));
    }

    /** Adds a handler node of the runtime's own (a waiting continuation's). */
    public final DisposableHandle invokeOnCompletion(boolean onCancelling, JobChildNode node) {
        // A runtime node is always run at once when the job is already past the point it waits
        // for.
        return addNode(onCancelling, true, node);
    }

    @Override
    public final ParentHandle attachChild(BaseMarker2 child) {
        // A child joins as a cancelling handler, so it hears of the parent's cancellation as soon
        // as it starts. The result is either the FutureLink itself or NON_DISPOSABLE, so the cast
        // to ParentHandle holds.
        return (ParentHandle) addNode(true, true, new FutureLink(child));
    }

    @Override
    public final ChildSequence getChildren() {
        // The result is a snapshot of the children at call time, and each iterator walks that same
        // list.
        ArrayList children = new ArrayList();
        Object state = this._state;
        if (state instanceof FutureLink) {
            children.add(((FutureLink) state).childJob);
        } else if (state instanceof IncompleteState && ((IncompleteState) state).getList() != null) {
            ActiveJob list = ((IncompleteState) state).getList();
            for (FutureLink child = nextChild(list, list); child != null; child = nextChild(list, child)) {
                children.add(child.childJob);
            }
        }
        return children::iterator;
    }

    private DisposableHandle addNode(boolean onCancelling, boolean invokeImmediately, JobChildNode node) {
        // The node learns its job before it can be reached from the state.
        node.job = this;
        while (true) {
            Object state = this._state;
            if (state instanceof EmptyState) {
                if (((EmptyState) state).isActive()) {
                    // The first handler on an active empty job becomes the whole state. A second
                    // one then triggers promotion to a list.
                    if (stateUpdater.compareAndSet(this, state, node)) {
                        return node;
                    }
                } else {
                    // No job here is created lazily: a handler on a job not started yet starts it.
                    start();
                }
                continue;
            }
            if (state instanceof IncompleteState) {
                ActiveJob list = ((IncompleteState) state).getList();
                // A single-node state is turned into a list first, and the loop tries again.
                if (list == null) {
                    promoteSingleToList((JobChildNode) state);
                    continue;
                }
                Throwable rootCause = null;
                DisposableHandle handle = NON_DISPOSABLE;
                if (onCancelling && state instanceof FinishingState) {
                    FinishingState finishing = (FinishingState) state;
                    synchronized (finishing) {
                        rootCause = finishing.rootCause;
                        // A child still joins a cancelling job that is not completing yet.
                        if (rootCause == null || (node instanceof FutureLink && !finishing.completing)) {
                            // A child that joins a cancelling job is still listed, so completion
                            // waits for it, and it is also invoked at once with the root cause.
                            if (!addToList(state, list, node)) {
                                continue;
                            }
                            if (rootCause == null) {
                                return node;
                            }
                            handle = node;
                        }
                    }
                }
                // A cancelling handler that arrives late is not listed. It runs at once, and
                // NON_DISPOSABLE is returned unless it was a child that was listed.
                if (rootCause != null) {
                    if (invokeImmediately) {
                        node.onJobFailed(rootCause);
                    }
                    return handle;
                }
                if (addToList(state, list, node)) {
                    return node;
                }
                continue;
            }
            // The job is already complete, so the handler gets the failure or null right away and
            // nothing is registered.
            if (invokeImmediately) {
                node.onJobFailed(state instanceof CompletedExceptionally ? ((CompletedExceptionally) state).cause : null);
            }
            return NON_DISPOSABLE;
        }
    }

    private boolean addToList(Object expect, ActiveJob list, JobChildNode node) {
        // This state check pairs with the compare-and-set that every state-changing step makes
        // under the same list lock.
        synchronized (list) {
            if (this._state != expect) {
                return false;
            }
            list.addLast(node);
            return true;
        }
    }

    // ---- waiting

    /** Suspends until the job is complete; returns at once when it already is. */
    @Override
    public final Object join(Continuation2 continuation) {
        if (isCompleted()) {
            return UnitResult.INSTANCE;
        }
        // A NEW job is started before waiting on it, so that join does not wait forever on a job
        // that never runs.
        start();
        return suspendUntilComplete(continuation, false);
    }

    /** The job's value once complete; a failure is thrown to the waiting caller. */
    public final Object await(Continuation2 continuation) {
        Object state = this._state;
        if (!(state instanceof IncompleteState)) {
            // On a completed job, a failure is thrown right here without suspending.
            return completedValue(state);
        }
        start();
        return suspendUntilComplete(continuation, true);
    }

    /**
     * Resumes continuation from a completion handler, or returns the outcome when the job
     * completed before the caller could suspend (decision 2 wins over 1).
     */
    private Object suspendUntilComplete(Continuation2 continuation, boolean withValue) {
        // Here 0 means undecided, and whoever swaps it first wins. The handler, which runs at once
        // on a job that has already completed, sets 2, and then the caller returns the outcome
        // directly. If the caller set 1 first, it suspends and the handler later resumes the
        // continuation.
        AtomicInteger decision = new AtomicInteger();
        invokeOnCompletion(false, true, cause -> {
            if (!decision.compareAndSet(0, 2)) {
                continuation.resumeWith(withValue ? CompletionStates.unwrapResult(this._state) : UnitResult.INSTANCE);
            }
            return UnitResult.INSTANCE;
        });
        if (decision.compareAndSet(0, 1)) {
            return CoroutineSuspendMarker.COROUTINE_SUSPENDED;
        }
        return withValue ? completedValue(this._state) : UnitResult.INSTANCE;
    }

    private static Object completedValue(Object state) {
        if (state instanceof CompletedExceptionally) {
            // The stored cause is rethrown as it is, checked exceptions included, even though no
            // throws clause declares them.
            throw sneakyThrow(((CompletedExceptionally) state).cause);
        }
        return CompletionStates.unboxState(state);
    }

    public final Object getCompleted() {
        Object state = this._state;
        if (state instanceof IncompleteState) {
            throw new IllegalStateException("This job has not completed yet");
        }
        return completedValue(state);
    }

    public final Throwable getCompletionExceptionOrNull() {
        Object state = this._state;
        if (state instanceof IncompleteState) {
            throw new IllegalStateException("This job has not completed yet");
        }
        return state instanceof CompletedExceptionally ? ((CompletedExceptionally) state).cause : null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String stateString(Object state) {
        if (state instanceof FinishingState) {
            // Labels the state for messages: Cancelling or Completing while finishing, Active or
            // New before that, Cancelled or Completed at the end.
            return ((FinishingState) state).isCancelling() ? "Cancelling" : "Completing";
        }
        if (state instanceof IncompleteState) {
            return ((IncompleteState) state).isActive() ? "Active" : "New";
        }
        return state instanceof CompletedExceptionally ? "Cancelled" : "Completed";
    }

    @Override
    public String toString() {
        // For example, a plain subclass named Foo that has been started prints as Foo{Active}@
        // followed by its identity hash in hex.
        return describe() + '{' + stateString(this._state) + "}@" + KeyUtils.identityHashHex(this);
    }

    /** Stands for "no parent" and for a handler that was never registered. */
    private static final class NonDisposable implements ParentHandle {
        @Override
        public void dispose() {
        }

        @Override
        public CoroutineJob getParent() {
            return null;
        }

        @Override
        public boolean childCancelled(Throwable cause) {
            return false;
        }

        @Override
        public String toString() {
            return "NonDisposableHandle";
        }
    }
}
