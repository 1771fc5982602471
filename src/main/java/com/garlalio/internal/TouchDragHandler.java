/*
 * Handles touches on an app launcher view in two ways chosen by mode. Mode 0 turns a finished
 * gesture into a tap or swipe in display coordinates and forwards it to the view's virtual display
 * on the shell client executor; any other mode drags the view to another slot through the pane's
 * drag controller, or clicks its menu on a plain tap. Both consume every event and keep gesture
 * state in fields of the view.
 */
package com.garlalio.internal;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class TouchDragHandler implements View.OnTouchListener {
    public final int mode;
    public final AppLauncherView owner;

    public TouchDragHandler(AppLauncherView appLauncherView, int i) {
        this.mode = i;
        this.owner = appLauncherView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = this.mode;
        if (i == 0) {
            AppLauncherView appLauncherView = this.owner;
            int actionMasked = motionEvent.getActionMasked();
            if (actionMasked != 0) {
                if (actionMasked == 1) {
                    if (!appLauncherView.dragging) {
                        // Duration runs from the recorded down time; with a slop of 8 px, a 3 px
                        // touch of 200 ms is a tap, while the same touch held 500 ms is not.
                        long elapsed = motionEvent.getEventTime() - appLauncherView.touchDownTime;
                        // Short, nearly stationary touches count as taps.
                        boolean tap = Math.hypot(motionEvent.getX() - appLauncherView.touchDownX, motionEvent.getY() - appLauncherView.touchDownY)
                                < ViewConfiguration.get(appLauncherView.getContext()).getScaledTouchSlop() && elapsed < 450L;
                        // Points, target display and generation are read now and passed by value
                        // to the task.
                        int startX = appLauncherView.toDisplayX(appLauncherView.touchDownX);
                        int startY = appLauncherView.toDisplayY(appLauncherView.touchDownY);
                        int endX = appLauncherView.toDisplayX(motionEvent.getX());
                        int endY = appLauncherView.toDisplayY(motionEvent.getY());
                        SecondaryDisplay target = appLauncherView.virtualDisplay;
                        int targetId = appLauncherView.generation;
                        // compareAndSet comes last, so the busy flag is set only when every
                        // other condition holds. It allows one forward at a time.
                        if (!appLauncherView.pane.destroyed && appLauncherView.pane.isPaneVisible(appLauncherView.slot) && appLauncherView.pane.interactive
                                && target != null && appLauncherView.creating && appLauncherView.busy.compareAndSet(false, true)) {
                            ShellServiceClient.executor.execute(new ForwardTouchTask(appLauncherView, target, targetId, startX, startY, endX, endY, elapsed, tap));
                        }
                    }
                } else if (actionMasked == 3 || actionMasked == 5) {
                    // A cancel or extra pointer marks the gesture as dragging, so its up forwards
                    // nothing; the next down clears it.
                    appLauncherView.dragging = true;
                }
            } else {
                appLauncherView.touchDownX = motionEvent.getX();
                appLauncherView.touchDownY = motionEvent.getY();
                appLauncherView.touchDownTime = motionEvent.getEventTime();
                appLauncherView.dragging = false;
            }
            // performClick runs on every up, whether or not anything was forwarded.
            if (motionEvent.getActionMasked() == 1) {
                view.performClick();
            }
            return true;
        }
        AppLauncherView appLauncherView2 = this.owner;
        // After destroy, events are consumed but ignored.
        if (!appLauncherView2.pane.destroyed) {
            int actionMasked2 = motionEvent.getActionMasked();
            if (actionMasked2 != 0) {
                if (actionMasked2 != 1) {
                    if (actionMasked2 == 2) {
                        if (!appLauncherView2.longPressed) {
                            // Raw screen coordinates keep distances right while the view itself
                            // moves; the drag starts once the finger passes the touch slop from
                            // the down point, and the parent is then stopped from intercepting.
                            if (!appLauncherView2.pressed && Math.hypot(motionEvent.getRawX() - appLauncherView2.lastX, motionEvent.getRawY() - appLauncherView2.lastY) > ViewConfiguration.get(appLauncherView2.getContext()).getScaledTouchSlop()) {
                                appLauncherView2.pressed = true;
                                appLauncherView2.pane.dragController.sourceSlot = appLauncherView2.slot;
                                appLauncherView2.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                            if (appLauncherView2.pressed) {
                                appLauncherView2.pane.dragController.moveTo(motionEvent.getRawX(), motionEvent.getRawY());
                            }
                        }
                    } else if (actionMasked2 == 3 || actionMasked2 == 5) {
                        // A cancel or extra pointer aborts the drag without a drop; longPressed
                        // then blocks further moves and the menu click until the next down.
                        appLauncherView2.longPressed = true;
                        appLauncherView2.pressed = false;
                        appLauncherView2.pane.dragController.end(false);
                        appLauncherView2.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    // An unaborted drag ends with a final move and a drop; an up with no drag and
                    // no abort clicks the menu button.
                    if (appLauncherView2.pressed && !appLauncherView2.longPressed) {
                        appLauncherView2.pane.dragController.moveTo(motionEvent.getRawX(), motionEvent.getRawY());
                        appLauncherView2.pane.dragController.end(true);
                    } else if (!appLauncherView2.longPressed) {
                        appLauncherView2.menuButton.performClick();
                    }
                    appLauncherView2.pressed = false;
                    appLauncherView2.getParent().requestDisallowInterceptTouchEvent(false);
                }
            } else {
                appLauncherView2.lastX = motionEvent.getRawX();
                appLauncherView2.lastY = motionEvent.getRawY();
                appLauncherView2.pressed = false;
                appLauncherView2.longPressed = false;
            }
        }
        return true;
    }
}
