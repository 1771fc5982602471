/*
 * Robolectric tests of offline media and the car media service. They check how OfflineMediaStore
 * filters picked items, and how OfflineMediaService answers next, previous and play, depending on
 * whether OfflineMediaCarService is enabled. They also cover CarViewMediaService's timing of
 * previous-key clicks, double clicks and holds, its notification buttons, and the audio keep-alive
 * track. Several tests build CarViewMediaService without onCreate and set its session, callback,
 * player and state fields by hand. The library is filled through addItems and read back with
 * loadItems.
 */
package com.garlalio.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import android.support.v4.media.session.MediaSessionCompat;

import com.garlalio.internal.ActionReceiver;
import com.garlalio.internal.CarViewMediaCallback;
import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.LifecycleHook;
import com.garlalio.internal.MediaItem;
import com.garlalio.internal.OfflineMediaStore;
import com.garlalio.internal.ThrottledHandler;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Offline media: the library built from picked files, and the notification's actions. */
@RunWith(RobolectricTestRunner.class)
public class MediaSessionTest {
    /**
     * The URI string is used both to parse the Uri and as the middle constructor argument.
     */
    private static MediaItem item(String uri, String mime) {
        return new MediaItem(Uri.parse(uri), uri, mime);
    }

    /**
     * Returns the stored library as URI strings in stored order, so it can be compared with a
     * plain list.
     */
    private static ArrayList<String> storedUris(Application app) {
        ArrayList<String> out = new ArrayList<>();
        for (MediaItem stored : OfflineMediaStore.loadItems(app)) {
            out.add(stored.uri.toString());
        }
        return out;
    }

    @Test
    public void libraryKeepsContentAudioAndVideoOnce() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<MediaItem> picked = new ArrayList<>(Arrays.asList(
                item("content://media/a", "audio/mpeg"),
                item("content://media/b", "video/mp4"),
                item("content://media/a", "audio/mpeg"),
                item("file:///sdcard/c.mp3", "audio/mpeg"),
                item("content://media/d", "image/png")));
        // Of five picked items only a and b are added. The second a is a repeat, c has a file
        // scheme rather than content, and d is an image. So the count is 2, and a and b are stored
        // in picked order.
        assertEquals(2, OfflineMediaStore.addItems(app, picked));
        assertEquals(Arrays.asList("content://media/a", "content://media/b"), storedUris(app));
    }

    @Test
    public void notificationActionsStepThroughTheLibraryOnlyWhenOfflineIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        OfflineMediaStore.addItems(app, new ArrayList<>(Arrays.asList(
                item("content://media/1", "audio/mpeg"),
                item("content://media/2", "audio/mpeg"),
                item("content://media/3", "video/mp4"))));
        OfflineMediaService service = Robolectric.buildService(OfflineMediaService.class).create().get();

        // With the OFFLINE switch off (the default), any command stops the service.
        service.onStartCommand(new Intent("next"), 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedService());

        // Enabling the OfflineMediaCarService component is how the test turns the OFFLINE switch
        // on.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, OfflineMediaCarService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // currentItem is item 1 at index 0, so "next" gives index 1, item 2. The service answers
        // by starting itself with ACTION_PLAY and a "uri" extra, not by playing directly.
        service.currentItem = OfflineMediaStore.loadItems(app).get(0);
        service.onStartCommand(new Intent("next"), 0, 2);
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(OfflineMediaService.ACTION_PLAY, next.getAction());
        assertEquals("content://media/2", next.getStringExtra("uri"));

        // "previous" at the start of the first item wraps to the last one.
        service.onStartCommand(new Intent("previous"), 0, 3);
        // That play intent is only inspected, never handled, so currentItem is still item 1. Going
        // back from index 0 wraps to index 2, item 3.
        assertEquals("content://media/3", shadowOf(app).getNextStartedService().getStringExtra("uri"));
    }

    /**
     * Sends one previous-key event with the given action, with down time and event time both now,
     * through the static handleMediaKey.
     */
    private static void key(CarViewMediaService service, int action) {
        long now = SystemClock.uptimeMillis();
        CarViewMediaService.handleMediaKey(service, new KeyEvent(now, now, action, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0));
    }

    /** A player that records the pause, next and previous calls that reach it. */
    static LifecycleHook recordingPlayer(List<String> calls) {
        // Only pause, next and previous are recorded. resume, seekTo and loadUrl do nothing, so
        // calls on them leave the list unchanged.
        return new LifecycleHook() {
            public void pause() { calls.add("pause"); }
            public void resume() { }
            public void next() { calls.add("next"); }
            public void previous() { calls.add("previous"); }
            public void seekTo(long positionMs) { }
            public void loadUrl(String url) { }
        };
    }

    /**
     * The previous key's click waits 500 ms for a second tap, then runs "previous"; a double click runs
     * its own action (voice search, off here) instead of two clicks; a 1 s hold runs the long-press action once.
     */
    @Test
    public void previousKeyClickDoubleClickAndHoldRunTheirActions() {
        Application app = RuntimeEnvironment.getApplication();
        // With voice control off, a double click has no visible effect. Setting the long-press
        // action to "previous" makes a hold show up as a second "previous" entry.
        CarViewPrefs.getCarviewPreferences(app).edit().putBoolean("voice_control_enabled", false)
                .putString("media_previous_long_action", "previous").commit();
        // onCreate is not run: it starts with the integrity check, which refuses here.
        CarViewMediaService service = Robolectric.buildService(CarViewMediaService.class).get();
        List<String> calls = new ArrayList<>();
        service.activePlayerRef = new WeakReference<>(recordingPlayer(calls));

        key(service, KeyEvent.ACTION_DOWN);
        key(service, KeyEvent.ACTION_UP);
        // Nothing runs at key up, because the click waits for a possible second tap. Idling 600 ms
        // passes the 500 ms window, and the single click calls previous once.
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, calls.size());

        key(service, KeyEvent.ACTION_DOWN);
        key(service, KeyEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        key(service, KeyEvent.ACTION_DOWN);
        key(service, KeyEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A second tap 100 ms after the first makes a double click. Its action is off, so the
        // count stays at 1 after the window closes.
        assertEquals(1, calls.size());

        key(service, KeyEvent.ACTION_DOWN);
        // Holding for 1100 ms passes the 1 s threshold, so the long-press action runs during the
        // hold. The release and the following 600 ms must not add a click, leaving exactly two
        // "previous" entries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        key(service, KeyEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList("previous", "previous"), calls);
    }

    /** A picked item plays once prepared; a play command for an item not in the library stops the service. */
    @Test
    public void pickedItemPlaysAndAnUnknownOneStops() {
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, OfflineMediaCarService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        OfflineMediaStore.addItems(app, new ArrayList<>(Arrays.asList(item("content://media/1", "audio/mpeg"))));
        // Gives the shadow player a 180000 ms duration for this source, so preparing the URI has
        // media info to use.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("content://media/1")),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        OfflineMediaService service = Robolectric.buildService(OfflineMediaService.class).create().get();

        service.onStartCommand(new Intent(OfflineMediaService.ACTION_PLAY).putExtra("uri", "content://media/1"), 0, 1);
        // Idling the main looper lets preparation finish, after which the item is expected to be
        // playing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        assertEquals("content://media/1", service.currentItem.uri.toString());

        service.onStartCommand(new Intent(OfflineMediaService.ACTION_PLAY).putExtra("uri", "content://media/9"), 0, 2);
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The notification's next and (while playing) play/pause buttons reach the player. */
    @Test
    public void notificationButtonsReachThePlayer() {
        CarViewMediaService service = Robolectric.buildService(CarViewMediaService.class).get();
        // The session and callback that onCreate sets up just behind its integrity check, which refuses here.
        service.mediaSession = new MediaSessionCompat(service, "CarViewMediaService");
        service.mediaCallback = new CarViewMediaCallback(service);
        List<String> calls = new ArrayList<>();
        service.activePlayerRef = new WeakReference<>(recordingPlayer(calls));
        // With playing set, the play/pause button is expected to pause. The expected order below
        // shows action 2 reaching next and action 1 reaching pause.
        service.playing = true;

        Notification notification = service.buildNotification();
        ActionReceiver receiver = new ActionReceiver(service, 0);
        // getSavedIntent returns the intent wrapped by the button's PendingIntent, which is handed
        // straight to the receiver.
        receiver.onReceive(service, shadowOf(notification.actions[2].actionIntent).getSavedIntent());
        receiver.onReceive(service, shadowOf(notification.actions[1].actionIntent).getSavedIntent());
        assertEquals(Arrays.asList("next", "pause"), calls);
    }

    /** Robolectric's audio track takes byte writes only; the keep-alive track writes its silence as shorts. */
    @Implements(AudioTrack.class)
    public static class ShortWritingAudioTrack extends ShadowAudioTrack {
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Reports every short as written, so the keep-alive track's writes succeed under the
            // shadow.
            return size;
        }
    }

    /** With Ford audio compatibility on, YouTube published as playing keeps a track running; 15 s after the last report it is released. */
    @Test
    @Config(shadows = ShortWritingAudioTrack.class)
    public void fordAudioKeepAliveRunsWhilePlayingThenIsReleased() {
        CarViewMediaService service = Robolectric.buildService(CarViewMediaService.class).get();
        CarViewPrefs.getCarviewPreferences(service).edit().putBoolean("ford_audio_compatibility", true).commit();
        // What onCreate sets up just behind its integrity check, which refuses here; a car is connected.
        service.mediaSession = new MediaSessionCompat(service, "CarViewMediaService");
        // The keep-alive AudioTrack is reached through this handler's tracker.delegate, which the
        // assertions below read.
        service.throttle = new ThrottledHandler(service.handler);
        service.foreground = true;
        // isVisible returning true is what marks the car screen as showing. The other methods do
        // nothing.
        LifecycleHook carScreen = new LifecycleHook() {
            public boolean isVisible() { return true; }
            public void pause() { }
            public void resume() { }
            public void next() { }
            public void previous() { }
            public void seekTo(long positionMs) { }
            public void loadUrl(String url) { }
        };
        service.activePlayerRef = new WeakReference<>(carScreen);
        service.title = "Song";
        service.url = "https://m.youtube.com/watch?v=abc";
        service.duration = 60000L;
        service.playing = true;
        service.stopped = false;

        // Publishing the playing state with Ford compatibility on is expected to start the track.
        service.updateSession();
        AudioTrack track = (AudioTrack) service.throttle.tracker.delegate;
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A new playing report 10 s in restarts the 15 s countdown. The track is still playing at
        // 20 s, 10 s after the report. At 26 s, 16 s after it, the track is released, the delegate
        // is null and the track is uninitialized.
        service.applyPlaybackUpdate("Song", "https://m.youtube.com/watch?v=abc", true, false, 10000L, 60000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(service.throttle.tracker.delegate);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }
}
