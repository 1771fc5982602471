/*
 * Runs an action once, just before the view's next draw, then removes itself. install registers
 * one instance as both a pre-draw listener and an attach-state listener. A ViewTreeObserver can
 * stop being alive, so the listener caches the observer and refreshes it on each attach. Removal
 * goes through the cached observer while it is alive, and otherwise through the view's current
 * one. Detaching unregisters both listeners without running the action.
 */
package com.garlalio.internal;

import android.view.View;
import android.view.ViewTreeObserver;

public final class PreDrawOnceListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    public final Runnable drawAction;
    public final View view;
    public ViewTreeObserver observer;

    public static void install(View view, Runnable drawAction) {
        if (view != null) {
            PreDrawOnceListener listener = new PreDrawOnceListener(view, drawAction);
            view.getViewTreeObserver().addOnPreDrawListener(listener);
            view.addOnAttachStateChangeListener(listener);
            return;
        }
        // A null view is reported through ErrorThrower with the message view == null, and nothing
        // is registered.
        ErrorThrower.throwNullPointer("view == null");
    }

    public PreDrawOnceListener(View view, Runnable drawAction) {
        this.view = view;
        this.observer = view.getViewTreeObserver();
        this.drawAction = drawAction;
    }

    @Override
    public final boolean onPreDraw() {
        if (this.observer.isAlive()) {
            this.observer.removeOnPreDrawListener(this);
        } else {
            this.view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        // Removing the attach listener here keeps a later detach from trying to unregister a
        // second time.
        this.view.removeOnAttachStateChangeListener(this);
        this.drawAction.run();
        // Returning true lets the current draw proceed after the action has run.
        return true;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        this.observer = view.getViewTreeObserver();
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        if (this.observer.isAlive()) {
            this.observer.removeOnPreDrawListener(this);
        } else {
            this.view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        this.view.removeOnAttachStateChangeListener(this);
    }
}
