package com.garlalio.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.garlalio.internal.MediaItem;
import com.garlalio.internal.OfflineMediaStore;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Offline media (S15): the library built from picked files, and the notification's actions. */
@RunWith(RobolectricTestRunner.class)
public class MediaSessionTest {
    private static MediaItem item(String uri, String mime) {
        return new MediaItem(Uri.parse(uri), uri, mime);
    }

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

        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, OfflineMediaCarService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        service.currentItem = OfflineMediaStore.loadItems(app).get(0);
        service.onStartCommand(new Intent("next"), 0, 2);
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(OfflineMediaService.ACTION_PLAY, next.getAction());
        assertEquals("content://media/2", next.getStringExtra("uri"));

        // "previous" at the start of the first item wraps to the last one.
        service.onStartCommand(new Intent("previous"), 0, 3);
        assertEquals("content://media/3", shadowOf(app).getNextStartedService().getStringExtra("uri"));
    }
}
