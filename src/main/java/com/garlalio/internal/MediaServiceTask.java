/*
 * Runs one of several CarViewMediaService jobs, chosen by taskId, so a single Runnable class can
 * be posted for each job. Most jobs do nothing once the service is destroyed; the cookie job and
 * the default speed-widget job do not check it.
 */
package com.garlalio.internal;

import android.os.SystemClock;

import com.garlalio.youtube.CarViewMediaService;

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
                // Cases 0 and 5 do the same session update.
                CarViewMediaService s = service;
                if (!s.destroyed) {
                    s.updateSession();
                }
                return;
            }
            case 1: {
                CarViewMediaService s = service;
                // pauseTask: posted 1.2 s after the task is removed while playing.
                if (!s.destroyed && s.playing) {
                    s.mediaCallback.onPause();
                }
                return;
            }
            case 2: {
                CarViewMediaService s = service;
                // stopTask: playback stops once no player is left.
                if (!s.destroyed && s.activePlayerRef.get() == null) {
                    s.stopPlayback(false);
                }
                return;
            }
            case 3: {
                CarViewMediaService s = service;
                // The pending-refresh time is cleared before the destroyed check, so it resets
                // even on a destroyed service, and the refresh time is recorded just before the
                // session is updated.
                s.nextRefreshAt = 0L;
                if (!s.destroyed) {
                    s.lastRefreshTime = SystemClock.elapsedRealtime();
                    s.updateSession();
                }
                return;
            }
            case 4: {
                CarViewMediaService s = service;
                if (!s.destroyed) {
                    s.scheduleRefresh();
                }
                return;
            }
            case 5: {
                CarViewMediaService s = service;
                if (!s.destroyed) {
                    s.updateSession();
                }
                return;
            }
            case 6:
                // Runs without a destroyed check, passing the service to BrowserHelper.
                BrowserHelper.setYoutubeCookiePref(service);
                return;
            default: {
                CarViewMediaService s = service;
                // The flag is set before update so the widget update sees background readiness.
                SpeedWidgetController.backgroundReady = true;
                SpeedWidgetController.getInstance(s).update();
                return;
            }
        }
    }
}
