package com.garlalio.internal;

/** Handler a parent keeps for each child: it cancels the child and takes the child's failures. */
public final class FutureLink extends JobChildNode implements ParentHandle {
    public final MarkerParent childJob;

    public FutureLink(MarkerParent childJob) {
        this.childJob = childJob;
    }

    @Override
    public boolean isDisposable() {
        return true;
    }

    @Override
    public void onJobFailed(Throwable cause) {
        this.childJob.parentCancelled(getJob());
    }

    @Override
    public CoroutineJob getParent() {
        return getJob();
    }

    @Override
    public boolean childCancelled(Throwable cause) {
        return getJob().childCancelled(cause);
    }
}
