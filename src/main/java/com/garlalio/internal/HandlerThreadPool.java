/*
 * Holds a volatile Handler and a lock object; construction also creates a fixed pool of four
 * threads.
 */
package com.garlalio.internal;

import android.os.Handler;

import java.util.concurrent.Executors;

public final class HandlerThreadPool {
  public volatile Handler handler;
  public final Object lock = new Object();

  public HandlerThreadPool() {
    Executors.newFixedThreadPool(4, new PoolThreadFactory());
  }
}
