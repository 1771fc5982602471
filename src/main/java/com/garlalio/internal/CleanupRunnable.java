/*
 * Runs one small piece of deferred work chosen by the integer code fixed at construction, acting
 * only on static state of other classes. Codes 4, 8 and 9 drive refresh and sync scheduling, 7
 * starts the background loader, 11 and 12 update dispatcher and wireless-debug state, 15 notifies
 * the offline media service, and 17 plus any code above 17 manage the shared speed widget
 * controller.
 */
package com.garlalio.internal;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.garlalio.youtube.CarGreetingPlaybackService;
import com.garlalio.youtube.CarViewMediaService;
import com.garlalio.youtube.DirectDistanceActivity;
import com.garlalio.youtube.DuoLauncherLayout;
import com.garlalio.youtube.LauncherAdvancedSetupActivity;
import com.garlalio.youtube.OfflineMediaService;
import com.garlalio.youtube.VoiceController;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class CleanupRunnable implements Runnable {
    public final int action;

    public CleanupRunnable(int action) {
        this.action = action;
    }

    /**
     * The owner is not stored; the code is fixed at 16, whose case just returns, so run() does
     * nothing for this instance.
     */
    public CleanupRunnable(TaskOwner owner) {
        this.action = 16;
    }

    private final void ignore() {}

    private final void skip() {}

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                break;
            // Cases that only read a static field do nothing else.
            case 1:
                {
                    HashMap requests = CarGreetingPlaybackService.requests;
                    break;
                }
            case 2:
                {
                    int state = CarViewMediaService.NO_FLAGS;
                    return;
                }
            case 3:
                {
                    WeakReference reference = VoiceController.activeInstance;
                    return;
                }
            case 4:
                // The flag is cleared before flush runs, so a refresh requested during or after
                // the flush sees it false.
                RefreshState.scheduled = false;
                RefreshState.flush();
                return;
            case 5:
                {
                    Handler handler = MainHandlerHolder.handler;
                    return;
                }
            case 6:
                {
                    int state = DirectDistanceActivity.DEFAULT_STATE;
                    return;
                }
            case 7:
                // A load starts only when work is pending and none is running; running is set
                // before the task is queued so another run of this code cannot queue a second one.
                // With a null context nothing starts and running stays false.
                if (BackgroundLoader.pendingCount > 0 && !BackgroundLoader.running) {
                    Context context = BackgroundLoader.context;
                    if (context != null) {
                        BackgroundLoader.running = true;
                        BackgroundLoader.executor.execute(new ContextTask(context, 1));
                    }
                }
                return;
            case 8:
                SyncScheduler.trigger();
                return;
            case 9:
                // Elapsed realtime keeps counting through deep sleep and ignores wall-clock
                // changes; sync fires only if the throttle reports it due now.
                if (SyncScheduler.throttle.isDue(SystemClock.elapsedRealtime())) {
                    SyncScheduler.trigger();
                }
                return;
            case 10:
                {
                    int state = LauncherAdvancedSetupActivity.DEFAULT_STATE;
                    return;
                }
            case 11:
                StateDispatcher.dispatch(3);
                return;
            case 12:
                // Both flags change under the class lock, so code synchronizing on the same class
                // never sees one updated without the other.
                synchronized (WirelessDebugController.class) {
                    WirelessDebugController.carDisconnectActive = true;
                    WirelessDebugController.stopPending = false;
                }
                return;
            case 13:
                {
                    WeakReference reference = DuoLauncherLayout.currentInstance;
                    return;
                }
            case 14:
                {
                    WeakReference reference = DashboardController.instance;
                    return;
                }
            case 15:
                {
                    OfflineMediaService service = (OfflineMediaService) OfflineMediaService.instance.get();
                    if (service != null) {
                        service.notifyStateChanged();
                    }
                    return;
                }
            case 17:
                {
                    // The source count drops by one but never below zero (1 becomes 0, 0 stays 0);
                    // the live controller then refreshes and control falls into case 16.
                    int count = SpeedWidgetController.sourceCount;
                    if (count > 0) {
                        SpeedWidgetController.sourceCount = count - 1;
                    }
                    SpeedWidgetController monitor = SpeedWidgetController.instance;
                    if (monitor != null) {
                        monitor.update();
                    }
                }
                // falls through
            case 16:
                return;
            default:
                // Any code above 17, such as 18, lands here: stop flags are cleared, then the
                // controller is torn down only when no listeners are pending and no sources
                // remain, otherwise just refreshed.
                SpeedWidgetController.stopScheduled = false;
                SpeedWidgetController.stopRequested = false;
                if (SpeedWidgetController.instance != null) {
                    if (SpeedWidgetController.pendingListeners.isEmpty() && SpeedWidgetController.sourceCount <= 0) {
                        SpeedWidgetController monitor = SpeedWidgetController.instance;
                        monitor.prefs.unregisterOnSharedPreferenceChangeListener(monitor.prefsListener);
                        // unregisterReceiver throws for a receiver that is not registered, so the
                        // flag guards the call.
                        if (monitor.receiverRegistered) {
                            monitor.context.unregisterReceiver(monitor.packageReceiver);
                            monitor.receiverRegistered = false;
                        }
                        monitor.release();
                        // Clearing the instance last means later runs of this code or of 17 find
                        // null and skip the controller.
                        SpeedWidgetController.instance = null;
                    } else {
                        SpeedWidgetController.instance.update();
                    }
                }
                return;
        }
    }
}
