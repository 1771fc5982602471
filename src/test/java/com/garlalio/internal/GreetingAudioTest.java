package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import androidx.car.app.connection.CarConnection;

import com.garlalio.youtube.CarGreetingPlaybackService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Car greetings: the spoken arrival sentence, the greeting buttons. */
@RunWith(RobolectricTestRunner.class)
public class GreetingAudioTest {
    @Test
    public void arrivalSentenceNamesDriverAndPlate() {
        Context context = RuntimeEnvironment.getApplication();
        CarViewPrefs.getCarviewPreferences(context).edit().putString("car_greeting_driver", "Minh")
                .putString("car_greeting_plate", "51A-12345").commit();
        String sentence = GreetingController.buildGreeting(context);
        assertTrue(sentence, sentence.contains("Minh"));
        assertTrue(sentence, sentence.contains("51A"));
        // A custom text wins over the built sentence.
        CarViewPrefs.getCarviewPreferences(context).edit().putString("car_greeting_text", "  Xin chao  ").commit();
        assertEquals("Xin chao", GreetingController.buildGreeting(context));
    }

    /** A greeting button starts the occasion's greeting; pressed again while it plays, it stops it. */
    @Test
    public void greetingButtonPlaysTheOccasionThenStopsIt() {
        Application app = RuntimeEnvironment.getApplication();
        CarGreetingPlaybackService.current = null;
        CarGreetingPlaybackService.play(app, Occasion.DEPARTURE);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("DEPARTURE", start.getStringExtra(CarGreetingPlaybackService.EXTRA_OCCASION));
        CarGreetingPlaybackService service = Robolectric.buildService(CarGreetingPlaybackService.class, start)
                .create().startCommand(0, 1).get();
        assertTrue(CarGreetingPlaybackService.isPlaying());

        CarGreetingPlaybackService.play(app, Occasion.ARRIVAL);
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(CarGreetingPlaybackService.ACTION_STOP, stop.getAction());
        service.onStartCommand(stop, 0, 2);
        assertFalse(CarGreetingPlaybackService.isPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The car host's connection state: Android Auto projection. */
    public static final class ConnectedCarHost extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor state = new MatrixCursor(new String[] {"CarConnectionState"});
            state.addRow(new Object[] {CarConnection.CONNECTION_TYPE_PROJECTION});
            return state;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** When the car connects, the arrival greeting plays by itself after the controller's delay. */
    @Test
    public void carConnectionPlaysTheArrivalGreeting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CarViewPrefs.getCarviewPreferences(app).edit().putBoolean("car_greeting_enabled", true).commit();
        CarGreetingPlaybackService.current = null;
        CarGreetingPlaybackService.lastPlaybackTime = 0;
        Robolectric.buildContentProvider(ConnectedCarHost.class).create("androidx.car.app.connection");
        app.sendBroadcast(new Intent(CarConnection.ACTION_CAR_CONNECTION_UPDATED));
        Intent start = null;
        for (int i = 0; i < 100 && (start = shadowOf(app).peekNextStartedService()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Robolectric.buildService(CarGreetingPlaybackService.class, start).create().startCommand(0, 1);
        assertTrue(CarGreetingPlaybackService.isPlaying());
        assertEquals(GreetingController.buildGreeting(app), CarGreetingPlaybackService.current.label);
    }
}
