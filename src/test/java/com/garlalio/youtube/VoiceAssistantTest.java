/*
 * Robolectric tests that feed spoken text to a VoiceController, then check what it wrote to the
 * car view preferences or what it asked a recording UI to do. The first test runs parsed commands
 * through AssistantReply against a controller bound to a VoiceTarget, and reads the preferences
 * afterwards. The other two pass raw text to handleRecognizedText with a RecordingUi. They idle
 * the main looper before asserting, so any work posted there has run. Each test sets the
 * controller's flags by hand before the call and destroys the controller at the end.
 */
package com.garlalio.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.garlalio.internal.AssistantController;
import com.garlalio.internal.CarCommand;
import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.VoiceTarget;

import com.nghien.carviewapp.duodirect.auto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Voice: the assistant's setting commands and the phone's voice search. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest {
    /** The phone's side of the assistant: records the pages it is asked to load and the texts it shows. */
    static final class RecordingUi implements AssistantController {
        /**
         * Each entry is the URL and the fullscreen flag joined by a space, as loadYoutube writes
         * it, so a test compares one string per load.
         */
        final java.util.List<String> loaded = new java.util.ArrayList<>();
        /**
         * Only the message argument of showPanelMessage is kept; the title is dropped.
         */
        final java.util.List<String> shown = new java.util.ArrayList<>();
        /**
         * The answers are fixed: always in YouTube mode, always in the foreground and never on an
         * external display. Every other method does nothing or returns false, so only loadYoutube
         * and showPanelMessage leave a trace.
         */
        public boolean isYoutubeMode() { return true; }
        public void showPanelMessage(String title, String message) { shown.add(message); }
        public boolean handleCommand(CarCommand command) { return false; }
        public boolean isForeground() { return true; }
        public void setPlaybackLocked(boolean locked) { }
        public boolean isOnExternalDisplay() { return false; }
        public boolean seek(int position, boolean isAbsolute) { return false; }
        public void dismissDialog() { }
        public void onVoiceReady() { }
        public boolean openYoutube(String packageName, boolean isFullscreen, boolean isHideParam) { return false; }
        public void pause() { }
        public void play() { }
        public boolean openApp(String appName) { return false; }
        public boolean searchInApp(String query, boolean isActionSearch, String appName) { return false; }
        public boolean skipTrack(boolean forward) { return false; }
        public boolean openMapsSearch(String query, boolean isActionSearch) { return false; }
        public void showVoicePrompt(String message) { }
        public void loadYoutube(String url, boolean isFullscreen) { loaded.add(url + " " + isFullscreen); }
    }

    @Test
    public void spokenSettingsAreSaved() {
        Context context = RuntimeEnvironment.getApplication();
        VoiceController voice = new VoiceController(context, new VoiceTarget(null, context), () -> { });
        // The speed widget preference is switched on first, so the assertion below passes only if
        // the spoken "off" command writes false.
        CarViewPrefs.getCarviewPreferences(context).edit().putBoolean("vietmap_speed_widget_aa", true).commit();
        // The preference is read right after get() returns, so the test relies on the setting
        // being written by then; 5 is passed as given.
        new AssistantReply(voice, VoiceCommand.parse("tắt bong bóng tốc độ"), 5).get();
        assertFalse(CarViewPrefs.isVietmapSpeedWidgetAa(context));
        new AssistantReply(voice, VoiceCommand.parse("chuyển menu sang phải"), 5).get();
        // With "left" as the default, the test fails if the command stores nothing; "right" must
        // be written explicitly.
        assertEquals("right", CarViewPrefs.getCarviewPreferences(context).getString("control_menu_position", "left"));
        voice.destroy();
    }

    /** Without the assistant, the recognized text goes to the player as a search that plays the first result. */
    @Test
    public void phoneVoiceSearchLoadsTheSpokenQuery() {
        Context context = RuntimeEnvironment.getApplication();
        RecordingUi ui = new RecordingUi();
        VoiceController voice = new VoiceController(context, ui, () -> { });
        // listening is set by hand as if recognition had started, and the test expects handling
        // the text to clear it.
        voice.listening = true;
        // The surrounding spaces check that the query is trimmed before it is loaded.
        voice.handleRecognizedText("  son tung mtp  ");
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one load is expected, with the trimmed query and fullscreen true.
        assertEquals(java.util.Arrays.asList("son tung mtp true"), ui.loaded);
        assertFalse(voice.listening);
        voice.destroy();
    }

    /** A seek without its amount, or "play music" without a song, asks for what is missing. */
    @Test
    public void incompleteCommandAsksAgain() {
        Context context = RuntimeEnvironment.getApplication();
        // The enabled preference and assistantReady together send the text down the assistant path
        // instead of the phone search used in the test above.
        CarViewPrefs.getCarviewPreferences(context).edit().putBoolean("voice_assistant_enabled", true).commit();
        RecordingUi ui = new RecordingUi();
        VoiceController voice = new VoiceController(context, ui, () -> { });
        voice.assistantReady = true;
        for (String spoken : new String[] {"tua đến", "phát nhạc"}) {
            // listening is set again for each utterance because handling a text clears it, and the
            // looper is idled before the next one.
            voice.listening = true;
            voice.handleRecognizedText(spoken);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // shown holds two messages per utterance, in order: the spoken text echoed back, then the
        // question for the missing part (a duration for the seek, a song for the music request).
        assertEquals(java.util.Arrays.asList("tua đến", context.getString(R.string.assistant_ask_duration),
                "phát nhạc", context.getString(R.string.assistant_ask_music)), ui.shown);
        voice.destroy();
    }
}
