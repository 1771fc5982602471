package com.garlalio.internal;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** YouTube player (S14): player commands that the page must confirm before they are dropped. */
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
}
