/*
 * Turns scroll deltas and presses into synthetic touchscreen MotionEvents dispatched to a view
 * inside a container. onPress sends DOWN and UP at the pressed point to the container and records
 * the view from viewRef as target. A later onScroll starts a drag with DOWN, then sends MOVE for
 * each delta and pushes the end task 150 ms ahead. release ends a drag with UP and endDrag with
 * CANCEL. All of them share downTime, bounds and the offsets, which dispatchEvent turns into
 * coordinates.
 */
package com.garlalio.internal;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class SwipeGestureController {

  private static final long INACTIVITY_MS = 3_500L;
  private static final long END_EVENT_MS = 150L;

  public final View container;
  public final ViewReference viewRef;
  public final Rect bounds = new Rect();
  public final Handler handler = new Handler(Looper.getMainLooper());

  public float offsetX;
  public float offsetY;
  public float downX;
  public float downY;
  public boolean active;
  public boolean startOrMoveReceived;
  public boolean touching;
  public long downTime;
  public View target;
  public View grabbedView;
  public long lastActiveTime;
  public long lastEvent;

  public final ActionListener2 endEventTask =
      new ActionListener2(this, 20);

  public SwipeGestureController(FrameLayout container, ViewReference viewRef) {
    this.container = container;
    this.viewRef = viewRef;
    this.grabbedView = container;
  }

  public void onScroll(float distX, float distY) {
    // Non-finite or all-zero deltas are dropped without sending an event or rescheduling the end
    // task.
    if (!Float.isFinite(distX) || !Float.isFinite(distY) || (distX == 0F && distY == 0F)) {
      return;
    }
    if (container.getWidth() == 0 || container.getHeight() == 0) {
      return;
    }

    // The first scroll after release or endDrag begins a new drag: it chooses the view, its bounds
    // and a start point.
    if (!startOrMoveReceived) {
      grabbedView = (View) viewRef.get();
      if (grabbedView == null) {
        grabbedView = container;
      }
      if (grabbedView.getWidth() <= 0
          || grabbedView.getHeight() <= 0
          || grabbedView.getVisibility() != View.VISIBLE) {
        return;
      }

      Rect localBounds = new Rect(0, 0, grabbedView.getWidth(), grabbedView.getHeight());
      if (grabbedView != container) {
        // A child's drawing rect is converted from its own coordinates into the container's; the
        // cast holds because the constructor takes a FrameLayout.
        grabbedView.getDrawingRect(localBounds);
        ((ViewGroup) container).offsetDescendantRectToMyCoords(grabbedView, localBounds);
      }
      bounds.set(localBounds);
      // The drag starts from the last press only if it was on the same view, less than 3.5 s ago
      // and inside its bounds. For example, a press at (40, 60) with bounds left 10 and top 20
      // gives offsets (30, 40); otherwise the drag starts at the view's centre.
      boolean activeInteraction =
          active
              && target == grabbedView
              && SystemClock.uptimeMillis() - lastActiveTime < INACTIVITY_MS
              && localBounds.contains((int) downX, (int) downY);

      offsetX =
          activeInteraction
              ? clampTo(grabbedView.getWidth(), downX - localBounds.left)
              : grabbedView.getWidth() * 0.5F;
      offsetY =
          activeInteraction
              ? clampTo(grabbedView.getHeight(), downY - localBounds.top)
              : grabbedView.getHeight() * 0.5F;
      downTime = SystemClock.uptimeMillis();
      startOrMoveReceived = true;

      dispatchEvent(MotionEvent.ACTION_DOWN);
    }

    // Offsets move against the scroll distance: offsetX 50 and distX 10 give 40, clamped to the
    // view.
    offsetX = clampTo(grabbedView.getWidth(), offsetX - distX);
    offsetY = clampTo(grabbedView.getHeight(), offsetY - distY);
    dispatchEvent(MotionEvent.ACTION_MOVE);

    // Rescheduling on every scroll means the end task runs only after 150 ms with no scroll.
    handler.removeCallbacks(endEventTask);
    handler.postDelayed(endEventTask, END_EVENT_MS);
  }

  public void onPress(float x, float y) {
    if (!Float.isFinite(x) || !Float.isFinite(y) || !contains(x, y)) {
      return;
    }

    release();
    grabbedView = container;
    bounds.set(0, 0, container.getWidth(), container.getHeight());
    active = true;
    offsetX = x;
    downX = x;
    offsetY = y;
    downY = y;
    downTime = SystemClock.uptimeMillis();
    lastActiveTime = downTime;
    lastEvent = 0;

    dispatchEvent(MotionEvent.ACTION_DOWN);
    dispatchEvent(MotionEvent.ACTION_UP);

    target = (View) viewRef.get();
  }

  public void release() {
    handler.removeCallbacks(endEventTask);
    if (!startOrMoveReceived) {
      return;
    }
    startOrMoveReceived = false;
    dispatchEvent(MotionEvent.ACTION_UP);
    lastEvent = SystemClock.uptimeMillis();
  }

  public void endDrag() {
    handler.removeCallbacks(endEventTask);
    if (startOrMoveReceived || touching) {
      dispatchEvent(MotionEvent.ACTION_CANCEL);
    }
    startOrMoveReceived = false;
    touching = false;
    lastEvent = SystemClock.uptimeMillis();
  }

  public void dispatchEvent(int action) {
    // The event is built at bounds plus offset and then shifted back by bounds, so the grabbed
    // view receives offsetX, offsetY in its own coordinates.
    MotionEvent event =
        MotionEvent.obtain(
            downTime, SystemClock.uptimeMillis(),
            action,
            bounds.left + offsetX, bounds.top + offsetY, 0);
    event.offsetLocation(-bounds.left, -bounds.top);
    event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
    try {
      grabbedView.dispatchTouchEvent(event);
    } finally {
      event.recycle();
    }
  }

  public boolean contains(float x, float y) {
    return x >= 0F && y >= 0F && x < container.getWidth() && y < container.getHeight();
  }

  /**
   * Keeps value in [0, max - 1]: clampTo(100, 150) is 99 and clampTo(100, -5) is 0.
   */
  public static float clampTo(int max, float value) {
    return Math.max(0F, Math.min(max - 1, value));
  }
}
