/*
 * Runs one of several delayed actions chosen by kind, each against a target object and a timestamp
 * captured when the task was made. Most branches compare that timestamp with the target's current
 * revision, generation or request time. A task posted before a newer one was scheduled therefore
 * does nothing when it finally runs. The three-argument constructor takes target, timestamp and
 * kind, in that order.
 */
package com.garlalio.internal;

import android.content.Context;
import android.os.SystemClock;

import com.garlalio.youtube.CarGreetingPlaybackService;
import com.garlalio.youtube.CarViewMediaService;
import com.garlalio.youtube.MainActivity;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final long timestamp;
    public final Object target;

    public DeferredTask(Object obj, long j, int i) {
        this.kind = i;
        this.target = obj;
        this.timestamp = j;
    }

    /**
     * Always uses kind 4, which passes timestamp to WakeRegistry.onFailure.
     */
    public DeferredTask(long j, Throwable th) {
        this.kind = 4;
        this.timestamp = j;
        this.target = th;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GreetingController controller = (GreetingController) this.target;
                Context context = controller.appContext;
                // Cleared first, so the controller shows no pending refresh even when the checks
                // below stop this one.
                controller.scheduledRefresh = null;
                if (!controller.closed && controller.active && this.timestamp == controller.revision && GreetingController.isEnabled(context)) {
                    GreetingScheduler request = controller.store;
                    String buildGreeting = GreetingController.buildGreeting(context);
                    String localeTag = CarViewPrefs.getLocaleTag(context);
                    CleanupRunnable callback = new CleanupRunnable(0);
                    // Any request already in progress is cancelled before deciding whether to
                    // start a new one.
                    request.cancel();
                    // A new greeting starts only if the last greeting playback was never recorded
                    // or was at least 30000 ms ago; otherwise the cleanup callback is posted
                    // straight away.
                    if (!request.released && GreetingController.isEnabled(request.context)
                            && (CarGreetingPlaybackService.lastPlaybackTime <= 0
                            || SystemClock.elapsedRealtime() - CarGreetingPlaybackService.lastPlaybackTime >= 30000)) {
                        long j = request.generation;
                        // The guard captures the current generation so it can tell its own request
                        // from a later one.
                        PlaybackRepeatGuard guard = new PlaybackRepeatGuard(request, j, callback, 0);
                        PlaybackRequest playbackRequest = new PlaybackRequest(buildGreeting, localeTag, guard);
                        CarGreetingPlaybackService.requests.put(playbackRequest.id, playbackRequest);
                        request.current = playbackRequest;
                        // Arms a timeout 20000 ms from now, tied to the same generation.
                        request.scheduleTimeout(j, SystemClock.elapsedRealtime() + 20000);
                        return;
                    }
                    request.handler.post(callback);
                    return;
                }
                return;
            case 1:
                GreetingTts tts = (GreetingTts) this.target;
                // Speaks only if no newer generation has replaced this one and the engine is not
                // released.
                if (this.timestamp == tts.generation && !tts.released) {
                    tts.speak(tts.pendingText);
                    return;
                }
                return;
            case 2:
                CarViewMediaService service = (CarViewMediaService) this.target;
                // Stops only when the latest track request is still unanswered after its timeout.
                if (service.requestInFlight && service.requestTime == this.timestamp) {
                    BoxModeHelper.recordEvent(service, 11);
                    service.stopPlayback(false);
                    return;
                }
                return;
            case 3:
                ((GreetingCache) this.target).expire(this.timestamp, true);
                return;
            case 4:
                Throwable th = (Throwable) this.target;
                new IllegalStateException(th);
                WakeRegistry.onFailure(this.timestamp);
                return;
            default:
                MainActivity mainActivity = (MainActivity) this.target;
                // Seeks to the stored position and resumes playback only while the activity is
                // resumed, not finishing, and has a web view.
                if (mainActivity.resumed && !mainActivity.isFinishing() && mainActivity.youtubeWebView != null) {
                    PlayerControls.seekVideo(mainActivity.youtubeWebView, this.timestamp);
                    PlayerControls.playVideo(mainActivity.youtubeWebView);
                    return;
                }
                return;
        }
    }
}
