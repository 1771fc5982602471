/*
 * A TimedTask with a timeout whose run hands the stored request to the listener's attach, and
 * whose toString appends the listener to the base text.
 */
package com.garlalio.internal;

public final class TimedDispatch extends TimedTask {
    public final ActionRequest request;
    public final ResumeToken listener;

    public TimedDispatch(ActionRequest request, long timeout, ResumeToken listener) {
        super(timeout);
        this.request = request;
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.attach(this.request);
    }

    @Override
    public final String toString() {
        return super.toString() + this.listener;
    }
}
