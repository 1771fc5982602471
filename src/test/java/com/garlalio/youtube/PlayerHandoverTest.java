/*
 * Checks how CarViewMediaCallback moves the active player between LifecycleHook surfaces
 * registered with a CarViewMediaService. Surface is a stub that reports itself visible and
 * primary, and it records only its active flag and pause count, which is all the assertions read.
 * setUp builds the service without onCreate and sets the media session and the callback by hand,
 * so each test starts from a new service, session and callback. The tests then register and
 * release surfaces and read the surfaces' flags and the service's fields.
 */
package com.garlalio.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import com.garlalio.internal.CarViewMediaCallback;
import com.garlalio.internal.LifecycleHook;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** YouTube player in the car: how the media session hands playback between the player surfaces. */
@RunWith(RobolectricTestRunner.class)
public class PlayerHandoverTest {
    /** A player surface that records what the service asks of it. */
    private static final class Surface implements LifecycleHook {
        /**
         * Holds the last value passed to setActive; it stays false until the callback activates
         * the surface.
         */
        boolean active;
        /**
         * Counts pause calls, so a surface that is parked twice would show 2.
         */
        int pauses;

        /**
         * Both return true, so every registered surface is a visible primary candidate and only
         * the order of registration decides which one wins.
         */
        @Override public boolean isVisible() { return true; }
        @Override public boolean isPrimarySurface() { return true; }
        @Override public void setActive(boolean active) { this.active = active; }
        @Override public void pause() { pauses++; }
        @Override public void resume() { }
        @Override public void next() { }
        @Override public void previous() { }
        @Override public void seekTo(long positionMs) { }
        @Override public void loadUrl(String url) { }
    }

    private CarViewMediaService service;
    private CarViewMediaCallback callback;

    @Before
    public void setUp() {
        // Built without onCreate: the integrity check there refuses this unsigned build.
        service = Robolectric.buildService(CarViewMediaService.class).get();
        // onCreate is skipped, so the session it would set is supplied here before the callback is
        // built on the service.
        service.mediaSession = new MediaSessionCompat(service, "test");
        callback = new CarViewMediaCallback(service);
    }

    @Test
    public void releasedSurfaceHandsPlaybackBackToThePreviousOne() {
        Surface first = new Surface();
        Surface second = new Surface();
        callback.onPlayerReady(first);
        // Registered after first, so second is the newer primary surface.
        callback.onPlayerReady(second);
        // The newer primary surface takes over; the older one is paused and parked.
        assertTrue(second.active);
        assertFalse(first.active);
        assertEquals(1, first.pauses);

        // Releasing the active surface reactivates the earlier one and points activePlayerRef back
        // at it.
        callback.onPlayerReleased(second);
        assertTrue(first.active);
        assertFalse(second.active);
        assertSame(first, service.activePlayerRef.get());
    }

    @Test
    public void playbackStopsWhenTheLastSurfaceGoesAway() {
        Surface only = new Surface();
        callback.onPlayerReady(only);
        service.stopped = false;
        // These flags are set by hand so the assertions below can only pass through the release's
        // own effect.
        service.playing = true;

        callback.onPlayerReleased(only);
        // The stop does not happen at once when the last surface is released.
        assertFalse(service.stopped);
        // 1200 ms of looper time is enough for the delayed stop to run, which then clears playing
        // as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(service.stopped);
        assertFalse(service.playing);
    }
}
