package com.garlalio.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the car host's clicks and scrolls into touches on the view tree drawn on the car surface.
 * A run of scrolls is one drag: the first scrollBy puts a finger down at the centre, each call
 * moves it against the scroll distance (the host reports old minus new position), and the finger
 * lifts 120 ms after the last move, at once on endScroll, or is cancelled by cancelGesture.
 */
public final class InputInjector {
    public final View target;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable liftTask = this::endScroll;
    /** Set while the host drives a cursor rather than a touch screen: a fling then ends the drag. */
    public boolean cursorMode;
    public long lastScrollTime;
    /** Down time of the drag in progress, or -1. */
    public long downTime = -1L;
    public float x;
    public float y;

    public InputInjector(View target) {
        this.target = target;
    }

    public void click(float px, float py) {
        cancelGesture();
        long now = SystemClock.uptimeMillis();
        send(now, now, MotionEvent.ACTION_DOWN, px, py);
        send(now, now, MotionEvent.ACTION_UP, px, py);
    }

    public void scrollBy(float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        lastScrollTime = now;
        if (downTime < 0L) {
            downTime = now;
            x = target.getWidth() / 2.0F;
            y = target.getHeight() / 2.0F;
            send(downTime, now, MotionEvent.ACTION_DOWN, x, y);
        }
        x -= dx;
        y -= dy;
        send(downTime, now, MotionEvent.ACTION_MOVE, x, y);
        handler.removeCallbacks(liftTask);
        handler.postDelayed(liftTask, 120L);
    }

    public void endScroll() {
        finish(MotionEvent.ACTION_UP);
    }

    public void cancelGesture() {
        finish(MotionEvent.ACTION_CANCEL);
    }

    private void finish(int action) {
        handler.removeCallbacks(liftTask);
        if (downTime < 0L) {
            return;
        }
        send(downTime, SystemClock.uptimeMillis(), action, x, y);
        downTime = -1L;
    }

    private void send(long down, long time, int action, float px, float py) {
        MotionEvent event = MotionEvent.obtain(down, time, action, px, py, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        target.dispatchTouchEvent(event);
        event.recycle();
    }
}
