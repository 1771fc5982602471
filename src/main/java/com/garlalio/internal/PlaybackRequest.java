/*
 * A playback request tied to the playback service's static state: each new one takes the id after
 * the service's lastId and records its creation time, and finish removes it from the request map,
 * clears it as current and runs its callback at most once.
 */
package com.garlalio.internal;

import android.os.SystemClock;

import com.garlalio.youtube.CarGreetingPlaybackService;

public final class PlaybackRequest {
    public boolean finished;
    public boolean played;
    public final long id;
    public final long createdAt;
    public Occasion type = Occasion.ARRIVAL;
    public final String label;
    public final String message;
    public Runnable onFinished;

    public PlaybackRequest(String str, String str2, Runnable runnable) {
        // With lastId 5, this request gets id 6 and lastId becomes 6.
        long j = CarGreetingPlaybackService.lastId + 1;
        this.id = j;
        CarGreetingPlaybackService.lastId = j;
        this.createdAt = SystemClock.elapsedRealtime();
        this.label = str;
        this.message = str2;
        this.onFinished = runnable;
    }

    public final void finish() {
        if (!this.finished) {
            this.finished = true;
            if (CarGreetingPlaybackService.current == this) {
                CarGreetingPlaybackService.current = null;
            }
            CarGreetingPlaybackService.requests.remove(Long.valueOf(this.id));
            Runnable runnable = this.onFinished;
            // The callback is dropped before it runs and finished is already set, so a finish call
            // from inside it returns at once.
            this.onFinished = null;
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
