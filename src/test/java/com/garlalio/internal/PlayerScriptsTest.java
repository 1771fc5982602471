package com.garlalio.internal;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.webkit.WebView;

import com.garlalio.youtube.CarViewMediaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** YouTube player: player commands that the page must confirm before they are dropped. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScriptsTest {
    @Test
    public void commandStaysPendingUntilThePageConfirmsIt() {
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        PlayerControls.navigateTrack(view, true, true, "dQw4w9WgXcQ", 600L, 10, false);
        ScriptTarget current = PlayerControls.pendingScripts.get(view);

        // Any other answer keeps the command for its next attempt.
        new ReceiveValueCallback(view, current, 1).onReceiveValue("\"waiting\"");
        assertSame(current, PlayerControls.pendingScripts.get(view));

        // A late answer to an older command leaves the newer one alone.
        ScriptTarget older = new ScriptTarget("", 600L, 10, SystemClock.elapsedRealtime());
        new ReceiveValueCallback(view, older, 1).onReceiveValue("\"playing\"");
        assertSame(current, PlayerControls.pendingScripts.get(view));

        new ReceiveValueCallback(view, current, 1).onReceiveValue("\"playing\"");
        assertNull(PlayerControls.pendingScripts.get(view));

        PlayerControls.navigateTrack(view, false, false, null, 600L, 10, false);
        PlayerControls.stopPlayback(view);
        assertNull(PlayerControls.pendingScripts.get(view));
    }

    /** The audio tuning reaches the playing page while effects are on; off, the page gets flat values. */
    @Test
    public void audioTuningReachesThePlayingPage() {
        CarViewMediaService service = Robolectric.buildService(CarViewMediaService.class).get();
        WebView page = new WebPlaybackController(service).webView;
        SharedPreferences prefs = CarViewPrefs.getCarviewPreferences(service);
        prefs.edit().putInt("audio_boost_db", 9).putInt("audio_bass_db", 4).putInt("audio_treble_db", -3).commit();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("window.__carViewAudio=[0,0,0];"));
        prefs.edit().putBoolean("audio_effects_enabled", true).commit();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("window.__carViewAudio=[4,-3,9];"));
    }
}
