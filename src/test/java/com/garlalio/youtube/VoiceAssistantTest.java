package com.garlalio.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.VoiceTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The assistant's commands that change settings: a spoken sentence, the parsed command, the saved preference. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest {
    @Test
    public void spokenSettingsAreSaved() {
        Context context = RuntimeEnvironment.getApplication();
        VoiceController voice = new VoiceController(context, new VoiceTarget(null, context), () -> { });
        CarViewPrefs.getCarviewPreferences(context).edit().putBoolean("vietmap_speed_widget_aa", true).commit();
        new AssistantReply(voice, VoiceCommand.parse("tắt bong bóng tốc độ"), 5).get();
        assertFalse(CarViewPrefs.isVietmapSpeedWidgetAa(context));
        new AssistantReply(voice, VoiceCommand.parse("chuyển menu sang phải"), 5).get();
        assertEquals("right", CarViewPrefs.getCarviewPreferences(context).getString("control_menu_position", "left"));
        voice.destroy();
    }
}
