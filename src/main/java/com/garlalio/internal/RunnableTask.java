package com.garlalio.internal;

/**
 * A {@link BaseTask} that runs a {@link Runnable}.
 */
public final class RunnableTask extends BaseTask {
    public final Runnable task;

    /**
     * Creates a runnable work item with the base task metadata.
     *
     * @param task action to run
     * @param during time value passed to the base task
     * @param blocking whether the task is blocking
     */
    public RunnableTask(Runnable task, long during, boolean blocking) {
        super(during, blocking);
        this.task = task;
    }

    /**
     * Executes the captured action.
     */
    @Override
    public void run() {
        // Runs on the calling thread. Exceptions propagate to the caller.
        this.task.run();
    }

    /**
     * Describes the task for diagnostics.
     *
     * @return diagnostic string
     */
    @Override
    public String toString() {
        // For example: Task[MyRunnable@<hash>, 500, Blocking].
        return "Task[" + this.task.getClass().getSimpleName() + '@' + KeyUtils.identityHashHex(this.task) + ", " + this.time + ", " + (this.blocking ? "Blocking" : "Non-blocking") + ']';
    }
}
