/*
 * Relays the end of an animation to a transition host: when the animation ends, a task carrying
 * the host and the lazy resource is posted to the host's container. The start and repeat callbacks
 * do no work.
 */
package com.garlalio.internal;

import android.view.animation.Animation;

public final class AnimationCompletionListener implements Animation.AnimationListener {
    public final TransitionHost transitionHost;
    public final LazyResource resource;

    public AnimationCompletionListener(TransitionOperation operation, TransitionHost transitionHost, LazyResource resource) {
        this.transitionHost = transitionHost;
        this.resource = resource;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
        // getClass() throws NullPointerException if the framework passes null, so a null animation
        // fails here.
        animation.getClass();
        TransitionHost host = this.transitionHost;
        // Posting moves the follow-up out of the end-of-animation callback; it runs after this
        // method returns.
        host.container.post(new TaskDispatcher(28, host, this.resource));
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
        animation.getClass();
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
        animation.getClass();
    }
}
