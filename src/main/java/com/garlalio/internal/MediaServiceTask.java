package com.garlalio.internal;

import android.os.SystemClock;

import com.garlalio.youtube.CarViewMediaService;

/**
 * One Runnable type for several service actions, chosen by taskId. Cases 0 to 5 skip their main
 * work once the service is destroyed; case 6 and the default never check.
 */
public final class MediaServiceTask implements Runnable {
    public final CarViewMediaService service;
    public final int taskId;

    public MediaServiceTask(CarViewMediaService service, int taskId) {
        this.taskId = taskId;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                CarViewMediaService s = service;
                if (!s.destroyed) {
                    s.refresh();
                }
                return;
            }
            case 1: {
                CarViewMediaService s = service;
                // Playback starts only with autostart on, the session active, not bound, not
                // paused by the user and no player yet.
                if (!s.destroyed && s.autoStart && s.sessionActive && !s.bound && !s.userPaused
                        && s.playerRef.get() == null) {
                    s.startPlayback();
                    s.refresh();
                }
                return;
            }
            case 2: {
                CarViewMediaService s = service;
                if (!s.destroyed && s.bound && s.connectionRef.get() == null) {
                    s.reconnect();
                }
                return;
            }
            case 3: {
                CarViewMediaService s = service;
                // The retry delay is reset even when the service is already destroyed.
                s.retryDelay = 0L;
                if (!s.destroyed) {
                    s.lastRefreshTime = SystemClock.elapsedRealtime();
                    s.refresh();
                }
                return;
            }
            case 4: {
                CarViewMediaService s = service;
                if (!s.destroyed) {
                    s.updateState();
                }
                return;
            }
            case 5: {
                CarViewMediaService s = service;
                if (!s.destroyed) {
                    // Any still-queued timeoutTask is removed before the timeout is handled.
                    s.handler.removeCallbacks(s.timeoutTask);
                    s.onTimeout();
                }
                return;
            }
            case 6:
                BrowserHelper.setYoutubeCookiePref(service);
                return;
            default: {
                CarViewMediaService s = service;
                // The flag is set before update() is called.
                SpeedWidgetController.pendingRefresh = true;
                SpeedWidgetController.getInstance(s).update();
                return;
            }
        }
    }
}
