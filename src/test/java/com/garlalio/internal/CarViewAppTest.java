package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.car.app.Screen;
import androidx.car.app.Session;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.testing.ScreenController;
import androidx.car.app.testing.SessionController;
import androidx.car.app.testing.TestCarContext;
import androidx.car.app.testing.TestScreenManager;
import androidx.lifecycle.Lifecycle;

import com.nghien.carviewapp.duodirect.auto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Car App Library side (S09): sessions made directly on app-testing's car context. */
@RunWith(RobolectricTestRunner.class)
public class CarViewAppTest {

    @Test
    public void bothCarSessionsOpenOnTheLicenceScreenWhichShowsTheRefusal() {
        Session[] sessions = {new CarViewAppService.CarViewSession(), new SearchCarAppService().new SearchSession()};
        for (Session session : sessions) {
            TestCarContext car = TestCarContext.createCarContext(RuntimeEnvironment.getApplication());
            new SessionController(session, car, new Intent(Intent.ACTION_MAIN)).moveToState(Lifecycle.State.CREATED);
            List<Screen> pushed = car.getCarService(TestScreenManager.class).getScreensPushed();
            assertTrue(pushed.get(0) instanceof LicenseScreen);
            LicenseScreen screen = (LicenseScreen) pushed.get(0);
            assertTrue(((MessageTemplate) screen.onGetTemplate()).isLoading());

            // The check runs on the car's main executor; an unsigned, unlicensed build is refused.
            ShadowLooper.idleMainLooper();
            MessageTemplate refused = (MessageTemplate) screen.onGetTemplate();
            assertFalse(refused.isLoading());
            assertEquals(car.getString(R.string.license_car_missing, 10), refused.getMessage().toString());
            assertEquals(1, pushed.size());
        }
    }

    @Test
    public void speedSourceTogglesWriteTheirOwnPreferences() {
        TestCarContext car = TestCarContext.createCarContext(RuntimeEnvironment.getApplication());
        // The toggles only write preferences; the strings owner is read when the list is drawn.
        SpeedSourceScreen screen = new SpeedSourceScreen(null, car);
        new PreferenceToggleListener(screen, 0).onCheckedChange(true);
        assertTrue(screen.prefs.getBoolean("media_widget_keep_bubbles_visible", false));
        assertFalse(screen.prefs.getBoolean("media_widget_hide_song_title", false));
        new PreferenceToggleListener(screen, 2).onCheckedChange(false);
        assertFalse(screen.prefs.getBoolean("vietmap_auto_start_enabled", true));
    }

    /** The guidance status follows the settings only while its car screen is started: start refreshes it at
     *  once and on each guidance setting change; stop ends both that and the periodic refresh. */
    @Test
    public void mapsGuidanceStatusFollowsTheSettingsOnlyWhileStarted() {
        TestCarContext car = TestCarContext.createCarContext(RuntimeEnvironment.getApplication());
        MapsGuidanceScreen screen = new MapsGuidanceScreen(car);
        ScreenController controller = new ScreenController(screen).moveToState(Lifecycle.State.STARTED);
        ShadowLooper.idleMainLooper();
        assertEquals(R.string.setting_status_disabled, screen.lastTitleRes);
        ShareState.setEnabled(car, true);
        assertEquals(R.string.maps_guidance_car_access_needed, screen.lastTitleRes);

        controller.moveToState(Lifecycle.State.CREATED);
        ShareState.setEnabled(car, false);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(R.string.maps_guidance_car_access_needed, screen.lastTitleRes);
    }
}
