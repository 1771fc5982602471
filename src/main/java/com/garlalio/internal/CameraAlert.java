/*
 * Holds one immutable alert reading: a string resource to show, speed, accuracy, distance, flags
 * and two timestamps. The methods judge it against a caller-supplied clock. isFresh allows 750 ms
 * when speedDependent or fastRefresh is set and 1500 ms otherwise, and hasSpeedAt checks how old
 * the speed sample is. getDisplayMessage and isActive build on those two checks, and nextExpiry
 * reports when the earliest of them lapses, so a caller can reschedule.
 */
package com.garlalio.internal;

import com.nghien.carviewapp.duodirect.auto.R;

public final class CameraAlert {
  public final int type;
  public final float speed;
  public final float accuracy;
  public final float distance;
  public final boolean valid;
  public final long timestamp;
  public final long lastSpeedTime;
  public final int unit;
  public final boolean visible;
  public final boolean speedDependent;
  public final boolean fastRefresh;

  public CameraAlert(
      final int type,
      final float speed,
      final float accuracy,
      final float distance,
      final boolean valid,
      final long timestamp,
      final long lastSpeedTime,
      final int unit,
      final boolean visible,
      final boolean speedDependent,
      final boolean fastRefresh) {
    this.type = type;
    this.speed = speed;
    this.accuracy = accuracy;
    this.distance = distance;
    this.valid = valid;
    this.timestamp = timestamp;
    this.lastSpeedTime = lastSpeedTime;
    this.unit = unit;
    this.visible = visible;
    this.speedDependent = speedDependent;
    this.fastRefresh = fastRefresh;
  }

  /**
   * With timestamp 0 the reading is never fresh, and getDisplayMessage skips the stale check and
   * returns distance_stopped.
   */
  public static CameraAlert empty() {
    return new CameraAlert(
        R.string.distance_stopped,
        -1f,
        -1f,
        -1f,
        false,
        0L,
        0L,
        1,
        false,
        false,
        false);
  }

  /**
   * For example, with speedDependent set and timestamp 10000, a time of 10600 is fresh because 600
   * < 750, but 10750 is not. A clock earlier than the timestamp also counts as not fresh.
   */
  public boolean isFresh(final long nowMs) {
    if (timestamp <= 0L || nowMs < timestamp) return false;
    return nowMs - timestamp < (speedDependent || fastRefresh ? 750L : 1500L);
  }

  public int getDisplayMessage(final long nowMs) {
    if (timestamp > 0L && !isFresh(nowMs)) return R.string.distance_stale;
    // The no-speed message applies only when unit is not 1. The default unit from empty() is 1.
    if (speedDependent && !fastRefresh && unit != 1 && !hasSpeedAt(nowMs)) return R.string.distance_no_speed;
    return type;
  }

  /**
   * Returns Long.MAX_VALUE when already stale. For example, with timestamp 1000, speedDependent
   * set, lastSpeedTime 500 and now 1200, the result is min(1750, 2000) = 1750.
   */
  public long nextExpiry(final long nowMs) {
    if (!isFresh(nowMs)) return Long.MAX_VALUE;
    final long expiry = timestamp + (speedDependent || fastRefresh ? 750L : 1500L);
    if (!speedDependent || !hasSpeedAt(nowMs)) return expiry;
    return Math.min(expiry, lastSpeedTime + 1500L);
  }

  public boolean hasSpeedAt(final long nowMs) {
    // A NaN, infinite or negative distance means no usable speed, whatever the sample time.
    if (!Float.isFinite(distance)
        || distance < 0f
        || lastSpeedTime <= 0L
        || nowMs < lastSpeedTime) return false;
    return nowMs - lastSpeedTime < (speedDependent ? 1500L : 3000L);
  }

  public boolean isActive(final long nowMs) {
    return valid
        && visible
        && isFresh(nowMs)
        && (!speedDependent || hasSpeedAt(nowMs));
  }
}
