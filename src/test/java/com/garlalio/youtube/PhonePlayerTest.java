package com.garlalio.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.MainActivityStartup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * YouTube on the phone (S14, jobs 1, 3 and 5): what MainActivity's player loads. The activity starts
 * behind the integrity check, which refuses this unsigned build: the startup runs as onCreate runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonePlayerTest {
    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).get();
        new MainActivityStartup(activity, null, 1).run();
        return activity;
    }

    private static String loaded(MainActivity activity) {
        return shadowOf(activity.youtubeWebView).getLastLoadedUrl();
    }

    @Test
    public void sharedLinkOpensInThePlayer() {
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/dQw4w9WgXcQ")));
        assertEquals("https://youtu.be/dQw4w9WgXcQ", loaded(activity));

        // A link shared while the player runs replaces the page.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.youtube.com/watch?v=abc")));
        assertEquals("https://m.youtube.com/watch?v=abc", loaded(activity));

        // A spoken or typed search opens YouTube's results for it.
        activity.onNewIntent(new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH")
                .putExtra(SearchManager.QUERY, "lofi music"));
        assertEquals("https://m.youtube.com/results?search_query=lofi%20music", loaded(activity));
    }

    @Test
    public void plainStartResumesTheLastPage() {
        MainActivity first = start(new Intent(Intent.ACTION_MAIN));
        assertEquals("https://m.youtube.com/", loaded(first));

        first.getSharedPreferences("carview_browser", 0).edit()
                .putString("last_url", "https://m.youtube.com/watch?v=xyz").commit();
        assertEquals("https://m.youtube.com/watch?v=xyz", loaded(start(new Intent(Intent.ACTION_MAIN))));
    }

    @Test
    public void webModeBrowsesAndHandsBackToThePlayer() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        activity.enterBrowserMode();
        assertEquals("https://www.google.com/", shadowOf(activity.browserWebView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, activity.youtubeWebView.getVisibility());

        // Typed addresses: plain http is upgraded to https, words become a web search.
        activity.addressField.setText("http://example.com/a");
        activity.submitAddress();
        assertEquals("https://example.com/a", shadowOf(activity.browserWebView).getLastLoadedUrl());
        activity.addressField.setText("car radio");
        activity.submitAddress();
        assertEquals("https://www.google.com/search?q=car%20radio", shadowOf(activity.browserWebView).getLastLoadedUrl());

        activity.exitBrowserMode();
        assertEquals(View.VISIBLE, activity.youtubeWebView.getVisibility());
        assertEquals(View.GONE, activity.browserWebView.getVisibility());
    }

    private static String nextScript(MainActivity activity) {
        activity.next();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return shadowOf(activity.youtubeWebView).getLastEvaluatedJavascript();
    }

    /** Job 45: "next" goes to the open playlist's next item only while "prefer playlist next" is on. */
    @Test
    public void nextPrefersTheOpenPlaylistOnlyWhenSet() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        new MainActivityStartup(controller.get(), null, 1).run();
        MainActivity activity = controller.visible().get();
        String off = nextScript(activity);
        assertTrue(off.contains(".ytp-next-button"));
        assertFalse(off.contains("searchParams.get('list')"));
        CarViewPrefs.getCarviewPreferences(activity).edit().putBoolean("prefer_playlist_next", true).commit();
        assertTrue(nextScript(activity).contains("searchParams.get('list')"));
    }
}
