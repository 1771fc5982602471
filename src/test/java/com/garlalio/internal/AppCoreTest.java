/*
 * Robolectric tests for MainActivity's phone-side flows and for the app's task queue. The activity
 * tests run MainActivityStartup mode 1 on an activity whose lifecycle has not started. They then
 * drive views, intents and permission callbacks by hand, and read the results from fields and
 * shadow web views. The two queue tests check removal in insertion order, growth, and behaviour
 * after close.
 */
package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlalio.youtube.MainActivity;
import com.nghien.carviewapp.duodirect.auto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * App core: the task queue, and MainActivity's phone jobs. MainActivity.onCreate refuses this
 * unsigned build (AppIntegrityChecker), so each job starts from what onCreate runs after the check.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {

    /**
     * Builds the activity without running its lifecycle, then runs the startup steps directly;
     * callers resume it only when a test needs that.
     */
    private static ActivityController<MainActivity> controller(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        new MainActivityStartup(controller.get(), null, 1).run();
        return controller;
    }

    /**
     * Depth-first search of the view tree, children in order, for the first TextView whose text
     * equals the given string; returns null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(View root, String text) {
        // A label often sits inside a clickable parent, so the walk climbs from the matched text
        // to the nearest view with a click listener; the text must be present.
        View view = find(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** The safety notice as onCreate builds it; accepting records it and starts the player, declining leaves. */
    @Test
    public void safetyNoticeAcceptStartsThePlayerAndDeclineCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.terms_accept, null)
                .setNegativeButton(R.string.terms_decline, new DialogActionListener(activity, 4))
                .setCancelable(false)
                .create();
        // Attaches the show listener with the startup steps, as onCreate builds the notice, while
        // the positive button's own listener is left null.
        dialog.setOnShowListener(new DialogShowListener(dialog, activity, new MainActivityStartup(activity, null, 1), new TextView(activity)));
        dialog.show();
        // Runs the work the show posted to the main looper before the click.
        ShadowLooper.idleMainLooper();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // Acceptance is stored under terms_accepted, and m.youtube.com is loaded.
        assertTrue(CarViewPrefs.getCarviewPreferences(activity).getBoolean("terms_accepted", false));
        assertEquals("https://m.youtube.com/", shadowOf(activity.youtubeWebView).getLastLoadedUrl());

        MainActivity other = Robolectric.buildActivity(MainActivity.class).get();
        // The decline listener, mode 4, is called directly and must finish the activity.
        new DialogActionListener(other, 4).onClick(null, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
    }

    /** START_VOICE asks for the microphone, then listens; a voice search auto-plays its first result only with the setting on. */
    @Test
    public void voiceRequestListensAndItsSearchAutoPlays() {
        // Notifications allowed already: a request still open would answer the microphone request at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<MainActivity> controller = controller(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = controller.get();
        controller.resume();
        // With the microphone denied, START_VOICE can only leave the request pending.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onNewIntent(new Intent("com.garlalio.youtube.START_VOICE"));
        assertTrue(activity.voiceRequested); // kept until the microphone is granted
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Request code 103 with result 0, PERMISSION_GRANTED, answers the pending request and
        // starts a listening session.
        activity.onRequestPermissionsResult(103, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {0});
        assertFalse(activity.voiceRequested);
        assertNotNull(activity.voiceSession);
        assertTrue(activity.voiceSession.listening);
        // The video was not playing when the request came, so the session's end leaves it paused.
        activity.voiceSession.resetSession(true);
        assertFalse(String.valueOf(shadowOf(activity.youtubeWebView).getLastEvaluatedJavascript()).contains("play()"));

        Intent search = new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH")
                .putExtra(SearchManager.QUERY, "lofi music").putExtra("carview_voice_search_autoplay", true);
        activity.onNewIntent(search);
        // The query becomes a results URL with the space encoded as %20, kept as the pending
        // playback URL.
        assertEquals("https://m.youtube.com/results?search_query=lofi%20music", activity.pendingPlaybackUrl);
        CarViewPrefs.getCarviewPreferences(activity).edit().putBoolean("voice_auto_play_first_result", false).commit();
        // The same intent with the setting off leaves no pending URL, so the setting decides, not
        // the extra.
        activity.onNewIntent(search);
        assertNull(activity.pendingPlaybackUrl);
    }

    /** The web-apps button opens the launcher; a web app opens in browser mode and is bookmarked; back with no history leaves it. */
    @Test
    public void webAppOpensInBrowserModeAndBackLeavesIt() {
        MainActivity activity = controller(new Intent(Intent.ACTION_MAIN)).get();
        // Opens the web-apps launcher panel; picking a tile closes it and switches to browser
        // mode.
        activity.findViewById(R.id.web_apps_button).performClick();
        assertNotNull(activity.overlayPanel);
        click(activity.overlayPanel, activity.getString(R.string.web_app_tiktok));
        assertTrue(activity.webBrowserMode);
        assertNull(activity.overlayPanel);
        assertEquals("https://www.tiktok.com/", shadowOf(activity.browserWebView).getLastLoadedUrl());
        // The bookmarks button saves the page for the launcher.
        activity.findViewById(R.id.bookmarks_button).performClick();
        click(activity.pageInfoPanel, activity.getString(R.string.web_bookmarks_save));
        assertTrue(BookmarkStore.loadBookmarks(activity).containsKey("https://www.tiktok.com/"));

        // With no browser history, back leaves browser mode and shows the YouTube view again.
        activity.findViewById(R.id.back_button).performClick();
        assertFalse(activity.webBrowserMode);
        assertEquals(View.VISIBLE, activity.youtubeWebView.getVisibility());
    }

    @Test
    public void taskQueueKeepsOrderWhileGrowingPastItsFirstSegment() {
        LockFreeQueue queue = new DefaultSchedule();
        Runnable[] tasks = new Runnable[50];
        for (int i = 0; i < tasks.length; i++) {
            tasks[i] = () -> { };
            // Each add must succeed while the queue grows to 50 tasks.
            assertTrue(queue.addLast(tasks[i]));
        }
        assertEquals(50, queue.size());
        for (Runnable task : tasks) {
            // Removal must return tasks in the order they were added, then null and a size of 0
            // once the queue is drained.
            assertEquals(task, queue.removeFirstOrNull());
        }
        assertNull(queue.removeFirstOrNull());
        assertEquals(0, queue.size());
    }

    @Test
    public void closedTaskQueueRefusesNewTasksButDrainsOldOnes() {
        LockFreeQueue queue = new LockFreeQueue();
        Runnable first = () -> { };
        queue.addLast(first);
        // After close, adds are refused with false, yet the task queued before close still comes
        // out, followed by null.
        queue.close();
        assertFalse(queue.addLast(() -> { }));
        assertEquals(first, queue.removeFirstOrNull());
        assertNull(queue.removeFirstOrNull());
    }
}
