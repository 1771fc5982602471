/*
 * Supplies a millisecond count from a monotonic source as a LongSupplier; the only constructor
 * sets kind 0.
 */
package com.garlalio.internal;

import android.os.SystemClock;

import java.util.function.LongSupplier;

public final class MonotonicClock implements LongSupplier {
   public final int kind;

   public MonotonicClock() {
      this.kind = 0;
   }

   @Override
   public final long getAsLong() {
      switch (this.kind) {
         case 0:
            // Converts nanoseconds to milliseconds by truncating division, so 2,500,999,999 ns
            // gives 2500.
            return System.nanoTime() / 1000000L;
         default:
            return SystemClock.elapsedRealtime();
      }
   }
}
