/*
 * Future created with no parent that decides once, in its constructor, whether it handles
 * exceptions by walking the chain of parent jobs.
 */
package com.garlalio.internal;

public class ImmediateFuture extends AbstractFuture {
    public final boolean immediate;

    public ImmediateFuture() {
        super(true);
        // The parent handle is read right after initParent, so the walk below starts from whatever
        // it stored.
        initParent(null);
        boolean z = true;
        ParentHandle handle = (ParentHandle) AbstractFuture.PARENT_HANDLE.get(this);
        FutureLink link;
        if (handle instanceof FutureLink) {
            link = (FutureLink) handle;
        } else {
            link = null;
        }
        if (link != null) {
            AbstractFuture job = link.getJob();
            // Climbs parent links job by job: the first ancestor whose handlesException is true
            // makes immediate true, and reaching a handle that is not a FutureLink ends the walk
            // with false.
            while(true){
                if (!job.handlesException()) {
                    ParentHandle nextHandle = (ParentHandle) AbstractFuture.PARENT_HANDLE.get(job);
                    link = null;
                    if (nextHandle instanceof FutureLink) {
                        link = (FutureLink) nextHandle;
                    }
                    if (link != null) {
                        job = link.getJob();
                    }else {
                        break;
                    }
                }else {
                    this.immediate = z;
                    return;
                }
            }
        }
        z = false;
        this.immediate = z;
    }


    @Override
    public final boolean handlesException() {
        return this.immediate;
    }

    @Override
    public final boolean onCancelComplete() {
        return true;
    }
}
