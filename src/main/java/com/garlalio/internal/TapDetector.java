/*
 * Detects a double tap from successive onTap calls, using the system double-tap timeout and the
 * scaled double-tap slop. A tap counts as the second one only if it is not earlier than the last
 * tap, falls within the timeout and lies within slop distance. In that case state resets and onTap
 * returns true; otherwise the tap is stored as the new first tap.
 */
package com.garlalio.internal;

import android.content.Context;
import android.view.ViewConfiguration;

public final class TapDetector {
  public final int touchSlop;
  public final int doubleTapSlop;
  public long lastTapTime = -1;
  public float lastX;
  public float lastY;
  public float deltaX;
  public float deltaY;
  public boolean tapPending;

  public TapDetector(Context context) {
    ViewConfiguration configuration = ViewConfiguration.get(context);
    touchSlop = configuration.getScaledTouchSlop();
    doubleTapSlop = configuration.getScaledDoubleTapSlop();
  }

  public final boolean onTap(long eventTime, float x, float y) {
    float dx = x - lastX;
    float dy = y - lastY;
    // Compares squared distances, which avoids a square root. For example, with a slop of 100 px,
    // a move of 60 by 80 gives 3600 + 6400 = 10000, which still passes.
    boolean secondTap = lastTapTime >= 0
      && eventTime >= lastTapTime
      && (eventTime - lastTapTime) <= ViewConfiguration.getDoubleTapTimeout()
      && (dx * dx + dy * dy) <= (doubleTapSlop * doubleTapSlop);
    if (secondTap) {
      reset();
      return true;
    }
    lastTapTime = eventTime;
    lastX = x;
    lastY = y;
    return false;
  }

  public final void reset() {
    lastTapTime = -1;
    tapPending = false;
  }
}
