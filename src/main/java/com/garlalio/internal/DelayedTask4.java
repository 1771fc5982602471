/*
 * Timed task that runs a TimeoutCoroutine when due. The time goes to TimedTask, and toString
 * appends the coroutine's text to the parent's.
 */
package com.garlalio.internal;

public final class DelayedTask4 extends TimedTask {
    public final TimeoutCoroutine $task;

    public DelayedTask4(long time, TimeoutCoroutine coroutine) {
        super(time);
        this.$task = coroutine;
    }

    @Override
    public void run() {
        this.$task.run();
    }

    @Override
    public String toString() {
        return super.toString() + this.$task;
    }
}
