/*
 * Holds the state of one projection session. The constructor records the panel-off setting, the
 * initial state, the APK path and a display package name, then starts PowerHelperConnector on a
 * single background thread shared by all sessions. applyState turns each new power state into
 * fallback and dark flags, logs and reports fallbacks, and posts the result to the main thread.
 * Panel edges are stored in pendingState. close marks the session closed, releases the latch and
 * closes the server socket.
 */
package com.garlalio.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Tracks the power state reported for a projection session and the panel
 * on/off edges seen while projected; closing it releases its server socket.
 */
public final class ProjectionSession implements AutoCloseable {
  /**
   * A single thread shared by every session, so connector tasks run one at a time in submission
   * order.
   */
  public static final ExecutorService BACKGROUND_EXECUTOR = Executors.newSingleThreadExecutor();
  public final Handler mainHandler = new Handler(Looper.getMainLooper());

  /** Turns the phone's panel off while projected; the launcher path changes it (keep_phone_on). */
  public volatile boolean panelOffOnStart;
  public volatile ServerSocket serverSocket;
  public volatile boolean closed;
  public final CountDownLatch closeLatch = new CountDownLatch(1);
  public final HelperProcessMonitor helperMonitor;
  /**
   * Holds only the latest panel state; a newer edge overwrites one not yet taken.
   */
  public final AtomicReference<String> pendingState = new AtomicReference<>();
  /**
   * Used by applyState to drop repeats; null means no state has been applied yet.
   */
  public String lastState;
  public Boolean fallbackFlag;

  public volatile String state = "PROJECTED";

  public volatile boolean darkMode;
  public volatile boolean connected;
  public final BluetoothAddressProbe probe;
  public final AutoSupport autoSupport;

  public final String sourceDir;

  public final String displayPackage;

  public final Consumer<Object> onReady;
  public final Consumer<Object> onFailed;

  public ProjectionSession(Context context, BluetoothAddressProbe probe, Consumer<Object> onFailed,
                    Consumer<Object> onReady, boolean projected,
                    boolean panelOffOnStart, AutoSupport autoSupport) {
    this.panelOffOnStart = panelOffOnStart;
    // When the panel should go off, that state is queued before anything else.
    if (panelOffOnStart) pendingState.set("PANEL_OFF");
    this.state = projected ? "PROJECTED" : "IDLE";
    this.probe = probe;
    this.autoSupport = autoSupport;
    this.sourceDir = context.getApplicationInfo().sourceDir;
    this.displayPackage = context.getPackageName() + ".launcher.display";
    this.onReady = onReady;
    this.onFailed = onFailed;
    this.helperMonitor = new HelperProcessMonitor(context.getApplicationContext());
    // Started only after every field is set, because the connector receives this session.
    BACKGROUND_EXECUTOR.execute(new PowerHelperConnector(this, 0));
  }

  /**
   * Notifies {@code onReady} unless the session has been closed.
   */
  public static void notifyIfOpen(ProjectionSession session) {
    if (session.closed) return;
    session.onReady.accept(null);
  }

  public void applyState(String newState) {
    // A repeated state, e.g. "DARK" twice, has no effect the second time.
    if (newState.equals(lastState)) return;
    lastState = newState;
    // Matches "FALLBACK" or "FALLBACK " plus a detail; "FALLBACKX" does not count.
    boolean fallback = newState.equals("FALLBACK") || newState.startsWith("FALLBACK ");
    darkMode = newState.equals("DARK");
    // A breadcrumb is written for the first applied state and whenever the fallback flag flips.
    if (fallbackFlag == null || fallbackFlag != fallback) {
      DiagnosticsReporter.addBreadcrumb("power", fallback ? "FALLBACK" : "READY");
    }
    fallbackFlag = fallback;
    // For "FALLBACK abc" the reported cause is an IllegalStateException with message "abc"; a bare
    // "FALLBACK" reports none.
    if (fallback) DiagnosticsReporter.reportException(ErrorCode.POWER_FALLBACK,
      newState.startsWith("FALLBACK ") ? new IllegalStateException(newState.substring("FALLBACK ".length())) : null);
    mainHandler.post(new DispatchRunnable5(this, fallback, 6));
  }

  /**
   * Records a panel on/off edge while the session is open and projected.
   */
  public void onPanelStateChanged(boolean off) {
    if (closed) return;
    // Edges are ignored in any state other than PROJECTED, e.g. IDLE.
    if (!"PROJECTED".equals(state)) return;
    pendingState.set(off ? "PANEL_OFF" : "SCREEN_ON");
  }

  @Override
  public void close() {
    // Set first, so notifyIfOpen and onPanelStateChanged stop acting once closing starts.
    closed = true;
    // Releases any thread waiting on the latch.
    closeLatch.countDown();
    ServerSocket s = serverSocket;
    if (s != null) {
      try {
        // Errors on close are ignored so close itself never throws.
        s.close();
      } catch (Exception ignored) {}
    }
  }
}
