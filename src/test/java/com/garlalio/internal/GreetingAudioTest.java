package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Car greetings: the spoken arrival sentence and the MP3 catalog that the picker downloads. */
@RunWith(RobolectricTestRunner.class)
public class GreetingAudioTest {
    private static final String SHA = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

    private static String item(String id, String language, String occasion) {
        return "{\"id\":\"" + id + "\",\"title\":\"Chime " + id + "\",\"url\":\"https://assets-host.example/greetings/"
                + id + ".mp3\",\"sha256\":\"" + SHA + "\",\"bytes\":2048,\"duration\":3000,\"occasion\":\""
                + occasion + "\",\"language\":\"" + language + "\"}";
    }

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

    @Test
    public void catalogKeepsLanguageAndOccasionAndRejectsBadFiles() throws Exception {
        String json = "{\"version\":2,\"items\":[" + item("a1", "vi", "arrival") + "," + item("a2", "en", "arrival")
                + "," + item("d1", "vi", "departure") + "]}";
        ArrayList<GreetingEntry> entries = GreetingMp3Store.parseCatalog(json, "vi", Occasion.ARRIVAL);
        assertEquals(1, entries.size());
        assertEquals("a1", entries.get(0).id);
        assertThrows(IllegalStateException.class, () -> GreetingMp3Store.parseCatalog(
                "{\"version\":2,\"items\":[" + item("a1", "vi", "arrival") + "," + item("a1", "en", "arrival") + "]}",
                "vi", Occasion.ARRIVAL));
        assertThrows(IllegalStateException.class, () -> GreetingMp3Store.parseCatalog(
                "{\"version\":2,\"items\":[" + item("a1", "vi", "arrival").replace("assets-host", "elsewhere") + "]}",
                "vi", Occasion.ARRIVAL));
        assertThrows(IllegalStateException.class, () -> GreetingMp3Store.parseCatalog(
                "{\"version\":1,\"items\":[]}", "vi", Occasion.ARRIVAL));
    }
}
