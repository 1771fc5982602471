package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Car greetings: the spoken arrival sentence. */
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
}
