/*
 * Folds the elements of an emission's context into a count, checking each against the collector's
 * own context. Any element other than the job must be the same instance that the collector holds.
 * The job is accepted if it is the collector's job or descends from it through parent handles;
 * otherwise an IllegalStateException reports the concurrent emission.
 */
package com.garlalio.internal;

public final class FlowInvariantChecker implements BinaryInvoker {
    public final SafeCollector collector;

    public FlowInvariantChecker(SafeCollector collector) {
        this.collector = collector;
    }

    @Override
    public final Object invoke(Object count, Object value) {
        // count is the running total from earlier elements; value is the next context element.
        int i = (Integer) count;
        ContextElement2 element = (ContextElement2) value;
        TypedMarker key = element.getKey();
        ContextElement2 current = this.collector.getContext().get(key);
        if (key != CoroutineKeys.JOB_KEY) {
            // On a mismatch, Integer.MIN_VALUE is returned, so later increments leave the total
            // far below any real match count.
            return element != current ? Integer.MIN_VALUE : i + 1;
        }
        CoroutineJob job = (CoroutineJob) current;
        CoroutineJob job2 = (CoroutineJob) element;
        // walk up the parents of the emitting job until the collector's job is reached
        while (true) {
            if (job2 == null) {
                job2 = null;
                break;
            }
            // The walk stops at the collector's job, or at a job whose parent handle cannot be
            // read because it is not a CoroutineContinuation2.
            if (job2 == job || !(job2 instanceof CoroutineContinuation2)) {
                break;
            }
            ParentHandle parentLink = (ParentHandle) AbstractFuture.PARENT_HANDLE.get((CoroutineContinuation2) job2);
            if (parentLink != null) {
                job2 = parentLink.getParent();
            } else {
                job2 = null;
            }
        }
        // Example: an emission from the collector's own job turns a count of 2 into 3. When
        // neither context has a job, both are null and the count is returned unchanged.
        if (job2 == job) {
            if (job != null) {
                i++;
            }
            return Integer.valueOf(i);
        }
        // Reached when the walk ended at a different job or at a null parent.
        throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + job2 + ", expected child of " + job + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString());
    }
}
