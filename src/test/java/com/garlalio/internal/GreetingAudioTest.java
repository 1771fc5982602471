package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import android.content.Context;

import com.garlalio.youtube.CarGreetingPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Car greetings: the spoken arrival sentence, the greeting buttons (job 41). */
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

    /** Job 41: a greeting button starts the occasion's greeting; pressed again while it plays, it stops it. */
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
}
