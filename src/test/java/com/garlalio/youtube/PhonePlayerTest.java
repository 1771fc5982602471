/*
 * Drives MainActivity under Robolectric with intents, clicks and direct method calls, then checks
 * what its WebViews loaded or evaluated by reading their shadows. Every test builds the activity
 * without create() and runs MainActivityStartup itself, either through start or by repeating its
 * steps when the test also needs the ActivityController. The helpers loaded, described and
 * nextScript wrap the shadow and view lookups, so each test pairs an input with the URL or script
 * it must produce. Tests that depend on delayed work make the activity visible and then advance
 * the main looper clock.
 */
package com.garlalio.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.MainActivityStartup;
import com.nghien.carviewapp.duodirect.auto.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * YouTube on the phone: what MainActivity's player loads. The activity starts
 * behind the integrity check, which refuses this unsigned build: the startup runs as onCreate runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonePlayerTest {
    /**
     * Only get() is called on the controller, so onCreate never runs; the startup object does its
     * work instead, with the same null and 1 arguments every test here uses, and the fields the
     * tests read afterwards (youtubeWebView, addressField, browserWebView) come from that run.
     */
    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).get();
        new MainActivityStartup(activity, null, 1).run();
        return activity;
    }

    private static String loaded(MainActivity activity) {
        // Returns the last URL passed to loadUrl on the player view, so scripts and in-page
        // navigation do not show up here; the script checks read getLastEvaluatedJavascript
        // instead.
        return shadowOf(activity.youtubeWebView).getLastLoadedUrl();
    }

    /** The views under root that the screen reader names by the string stringId. */
    private static List<View> described(View root, int stringId) {
        ArrayList<View> found = new ArrayList<>();
        // Matching on content description finds image-only controls that have no visible text. The
        // string is resolved through the root's context, so it follows the active resources. An
        // empty list means no such control is under root, and callers that take get(0) then fail
        // with IndexOutOfBoundsException.
        root.findViewsWithText(found, root.getContext().getString(stringId), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found;
    }

    @Test
    public void sharedLinkOpensInThePlayer() {
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/dQw4w9WgXcQ")));
        // The shared link is loaded exactly as given, with its short host kept, rather than being
        // rewritten.
        assertEquals("https://youtu.be/dQw4w9WgXcQ", loaded(activity));

        // A link shared while the player runs replaces the page.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.youtube.com/watch?v=abc")));
        // onNewIntent is called on the same instance, so the running player handles the link
        // without a restart.
        assertEquals("https://m.youtube.com/watch?v=abc", loaded(activity));

        // A spoken or typed search opens YouTube's results for it.
        activity.onNewIntent(new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH")
                .putExtra(SearchManager.QUERY, "lofi music"));
        // The space in "lofi music" is encoded as %20 rather than '+', giving
        // search_query=lofi%20music.
        assertEquals("https://m.youtube.com/results?search_query=lofi%20music", loaded(activity));
    }

    @Test
    public void plainStartResumesTheLastPage() {
        MainActivity first = start(new Intent(Intent.ACTION_MAIN));
        // With nothing stored yet, a plain start falls back to the mobile home page.
        assertEquals("https://m.youtube.com/", loaded(first));

        // commit() writes synchronously, so the activity started on the next line already sees the
        // value; the file "carview_browser" and key "last_url" must match what the startup reads.
        first.getSharedPreferences("carview_browser", 0).edit()
                .putString("last_url", "https://m.youtube.com/watch?v=xyz").commit();
        assertEquals("https://m.youtube.com/watch?v=xyz", loaded(start(new Intent(Intent.ACTION_MAIN))));
    }

    @Test
    public void webModeBrowsesAndHandsBackToThePlayer() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // The browser has its own WebView, which opens on the search home page. The player is only
        // made INVISIBLE, not GONE, so it keeps its page.
        activity.enterBrowserMode();
        assertEquals("https://www.google.com/", shadowOf(activity.browserWebView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, activity.youtubeWebView.getVisibility());

        // Typed addresses: plain http is upgraded to https, words become a web search.
        activity.addressField.setText("http://example.com/a");
        activity.submitAddress();
        assertEquals("https://example.com/a", shadowOf(activity.browserWebView).getLastLoadedUrl());
        activity.addressField.setText("car radio");
        activity.submitAddress();
        // "car radio" has a space and no dot, so it is treated as search words and becomes
        // q=car%20radio.
        assertEquals("https://www.google.com/search?q=car%20radio", shadowOf(activity.browserWebView).getLastLoadedUrl());

        activity.exitBrowserMode();
        assertEquals(View.VISIBLE, activity.youtubeWebView.getVisibility());
        // Leaving web mode removes the browser from layout entirely (GONE), while the player
        // becomes VISIBLE again.
        assertEquals(View.GONE, activity.browserWebView.getVisibility());
    }

    /** A spoken search with auto-play opens the first result of its results page. */
    @Test
    public void voiceSearchOpensTheFirstResult() {
        // The controller is kept because the test needs visible() after the startup has run.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH")
                        .putExtra(SearchManager.QUERY, "Lạc Trôi").putExtra("carview_voice_search_autoplay", true));
        MainActivity activity = controller.get();
        new MainActivityStartup(activity, null, 1).run();
        controller.visible(); // on screen, the page's timers run
        // Two seconds of main-looper time lets the delayed auto-play script run. The assertion
        // only requires the watch-link selector to appear in the last evaluated script.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(activity.youtubeWebView).getLastEvaluatedJavascript().contains("a[href*=\"watch?v=\"]"));
    }

    /** The launcher's QR tile opens the QR pane (refused without the QR library), "Manage bookmarks" the bookmarks manager. */
    @Test
    public void launcherTilesOpenTheQrPaneAndTheBookmarksManager() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        View root = activity.findViewById(R.id.main_root);
        activity.findViewById(R.id.web_apps_button).performClick();
        // Tiles are found by content description; clicking the QR tile without the QR library only
        // shows the qr_unavailable toast.
        described(root, R.string.qr_youtube).get(0).performClick();
        assertEquals(activity.getString(R.string.qr_unavailable), ShadowToast.getTextOfLatestToast());
        // The web apps button is clicked again before the second lookup, which would throw if the
        // bookmarks tile were not under root.
        activity.findViewById(R.id.web_apps_button).performClick();
        described(root, R.string.web_apps_manage_bookmarks).get(0).performClick();
        // Exactly one close control means the bookmarks manager is open, and open once.
        assertEquals(1, described(root, R.string.web_bookmarks_close).size());
    }

    /** Go loads the typed address. */
    @Test
    public void goButtonLoadsTheTypedAddress() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        activity.addressField.setText("example.com/a");
        activity.findViewById(R.id.go_button).performClick();
        assertEquals("https://example.com/a", loaded(activity));
    }

    /** The navigation bar's buttons show their images and are named; Go and Retry show their words. */
    @Test
    public void controlsShowTheirImagesAndWords() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        ViewGroup bar = activity.findViewById(R.id.navigation_bar);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Every child of the bar must be an ImageButton or the cast throws, and their order
            // must match the list below.
            ImageButton button = (ImageButton) bar.getChildAt(i);
            assertNotNull(button.getDrawable());
            // String.valueOf turns a missing description into "null", which fails the list
            // comparison instead of throwing.
            names.add(String.valueOf(button.getContentDescription()));
        }
        assertEquals(List.of("Back", "Forward", "Home", "Refresh", "Search the web", "Web apps", "Bookmarks",
                "Voice search", "Search", "Settings"), names);
        assertEquals("Go", ((Button) activity.findViewById(R.id.go_button)).getText().toString());
        assertEquals("Retry", ((Button) activity.findViewById(R.id.retry_button)).getText().toString());
    }

    private static String nextScript(MainActivity activity) {
        activity.next();
        // 600 ms of looper time lets any script that next posts with a shorter delay run; a later
        // call then overwrites what the earlier one returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return shadowOf(activity.youtubeWebView).getLastEvaluatedJavascript();
    }

    /** "Next" goes to the open playlist's next item only while "prefer playlist next" is on. */
    @Test
    public void nextPrefersTheOpenPlaylistOnlyWhenSet() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        new MainActivityStartup(controller.get(), null, 1).run();
        // visible() is needed here so the page's timers run when nextScript advances the clock.
        MainActivity activity = controller.visible().get();
        String off = nextScript(activity);
        assertTrue(off.contains(".ytp-next-button"));
        assertFalse(off.contains("searchParams.get('list')"));
        // The preference is written without restarting the activity, so the second next call shows
        // it is read again on each call.
        CarViewPrefs.getCarviewPreferences(activity).edit().putBoolean("prefer_playlist_next", true).commit();
        assertTrue(nextScript(activity).contains("searchParams.get('list')"));
    }
}
