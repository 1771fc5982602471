/*
 * Holds a Handler bound to the main looper, created once when the class is first initialized.
 */
package com.garlalio.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;

public abstract class ThreadUtils {
  public static final Handler MAIN_HANDLER;
  static {
    Executors.newSingleThreadExecutor();
    MAIN_HANDLER = new Handler(Looper.getMainLooper());
  }
}
