package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Car App Library side: sessions made directly on app-testing's car context. */
@RunWith(RobolectricTestRunner.class)
public class CarViewAppTest {

    @Test
    public void bothCarSessionsOpenOnTheLicenceScreenWhichShowsTheRefusal() {
        // From the manifest's car app services: the integrity check refuses this build's sessions.
        for (Class<? extends androidx.car.app.CarAppService> type : List.of(CarViewAppService.class, SearchCarAppService.class)) {
            androidx.car.app.CarAppService service = org.robolectric.Robolectric.setupService(type);
            assertThrows(SecurityException.class, () -> service.onCreateSession(androidx.car.app.SessionInfo.DEFAULT_SESSION_INFO));
        }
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

    /** Behind the licence check, the media entry screen opens the entry screen last shown
     *  (CarView by default) as a car app once started; with CarView switched off it falls
     *  back to the fullscreen entry, and with both off it says so and offers only the media controls. */
    @Test
    public void mediaEntryScreenOpensTheEnabledEntryScreenOnTheCar() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String[] expected = {com.garlalio.youtube.CarViewCarService.class.getName(),
                com.garlalio.youtube.CarViewProjectionService.class.getName(), null};
        for (int round = 0; round < 3; round++) {
            if (round == 1) LauncherState.switchMode(app, ServiceFeature.CARVIEW, false);
            if (round == 2) LauncherState.switchMode(app, ServiceFeature.FULLSCREEN, false);
            TestCarContext car = TestCarContext.createCarContext(app);
            CarViewAppService.CarViewSession session = new CarViewAppService.CarViewSession();
            new SessionController(session, car, new Intent(Intent.ACTION_MAIN)).moveToState(Lifecycle.State.CREATED);
            // What the licence screen pushes once the licence is valid.
            Screen media = (Screen) new ViewReference(session, 0).get();
            new ScreenController(media).moveToState(Lifecycle.State.STARTED);
            ShadowLooper.idleMainLooper();
            List<Intent> started = car.getStartCarAppIntents();
            if (expected[round] == null) {
                assertTrue(started.isEmpty());
                MessageTemplate hidden = (MessageTemplate) media.onGetTemplate();
                assertEquals(car.getString(R.string.media_main_hidden), hidden.getMessage().toString());
                assertEquals(1, hidden.getActions().size());
            } else {
                assertEquals(expected[round], started.get(0).getComponent().getClassName());
                // Back on the media tile the controls wait for the media service, whose binder never
                // comes here (its own integrity check refuses): the failure is shown.
                MessageTemplate waiting = (MessageTemplate) media.onGetTemplate();
                assertEquals(car.getString(R.string.media_connection_failed), waiting.getMessage().toString());
            }
        }
    }

    /** Voice search, the dashboard and the microphone screen all live on the player screen,
     *  which the search session builds behind the licence; its own name check refuses this build. */
    @Test
    public void searchSessionBuildsThePlayerScreenOnlyPastTheNameCheck() {
        TestCarContext car = TestCarContext.createCarContext(RuntimeEnvironment.getApplication());
        SearchCarAppService.SearchSession session = org.robolectric.Robolectric.setupService(SearchCarAppService.class).new SearchSession();
        Intent search = new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH").putExtra("query", "lofi");
        new SessionController(session, car, search).moveToState(Lifecycle.State.CREATED);
        assertThrows(SecurityException.class, () -> new ViewReference(session, 1).get());
    }

    /** The assistant's search ("play rain sounds on the app") reaches the search session, which has
     *  the player load the query's results. PlayerScreen's constructor stops at the name check, so the screen
     *  is made without it and given the player and voice parts that its constructor builds after the check. */
    @Test
    public void carVoiceSearchLoadsTheQueryResults() throws Exception {
        TestCarContext car = TestCarContext.createCarContext(RuntimeEnvironment.getApplication());
        SearchCarAppService.SearchSession session = org.robolectric.Robolectric.setupService(SearchCarAppService.class).new SearchSession();
        new SessionController(session, car, new Intent(Intent.ACTION_MAIN)).moveToState(Lifecycle.State.CREATED);
        java.lang.reflect.Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        PlayerScreen player = (PlayerScreen) unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), PlayerScreen.class);
        ReflectionHelpers.setField(Screen.class, player, "mCarContext", car);
        BrowserController2 projected = new BrowserController2(car, null, null, null, null, null);
        ReflectionHelpers.setField(player, "projected", projected);
        ReflectionHelpers.setField(player, "voiceController", new com.garlalio.youtube.VoiceController(car, new VoiceTarget(projected, car), () -> { }));
        ReflectionHelpers.setField(session, "screen", player);

        session.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(Intent.EXTRA_TEXT, "rain sounds"));
        ShadowLooper.idleMainLooper();
        assertEquals("https://m.youtube.com/results?search_query=rain%20sounds", projected.playableUrl);
    }

    /** "Grant" on the car's microphone screen asks on the phone through the Car App Library's permission
     *  activity. The car context is attached to the app as the host's binder attaches it (app-testing's car
     *  context only records a request). */
    @Test
    public void microphoneGrantOpensTheLibraryPermissionActivity() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        androidx.car.app.CarContext car = androidx.car.app.CarContext.create(TestCarContext.createCarContext(app).getLifecycleOwner().getLifecycle());
        ReflectionHelpers.callInstanceMethod(car, "attachBaseContext", ClassParameter.from(android.content.Context.class, app),
                ClassParameter.from(android.content.res.Configuration.class, app.getResources().getConfiguration()));
        org.robolectric.Shadows.shadowOf(app).checkActivities(true);
        new GrantPermissionListener(new VoicePermissionScreen(null, car, true), 4).onClick();
        Intent request = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("androidx.car.app.CarAppPermissionActivity", request.getComponent().getClassName());
    }

    /** With Vietnamese chosen on the car, a car settings screen shows its title in Vietnamese. */
    @Test
    public void carSettingsShowInTheChosenLanguage() {
        TestCarContext car = TestCarContext.createCarContext(RuntimeEnvironment.getApplication());
        new RowClickListener(new LanguageScreen2(null, car), "vi", 1).onClick();
        MapsGuidanceScreen guidance = new MapsGuidanceScreen(car);
        new ScreenController(guidance).moveToState(Lifecycle.State.STARTED);
        assertEquals("Dẫn đường Maps", ((androidx.car.app.model.ListTemplate) guidance.onGetTemplate()).getTitle().toString());
    }

    /** Each choice row stores its value under the key the app reads it back from. */
    @Test
    public void carSettingChoicesAreReadBackByTheApp() {
        TestCarContext car = TestCarContext.createCarContext(RuntimeEnvironment.getApplication());
        new RowClickListener(new LanguageScreen(null, car), "bottom", 0).onClick();
        assertEquals("bottom", CarViewPrefs.getControlMenuPosition(car));
        // The display screen's switches (D-pad mode here) are stored where the car browser reads them.
        PlayerScreen.createToggle(null, CarViewPrefs.getCarviewPreferences(car), "car_dpad_mode", false)
                .getOnCheckedChangeDelegate().sendCheckedChange(true, new androidx.car.app.OnDoneCallback() {});
        assertTrue(CarViewPrefs.isCarDpadMode(car));
        new ValueClickListener(new LeftControlSizeScreen(null, car), 130, 0).onClick();
        assertEquals(130, CarViewPrefs.getLeftMenuScale(car));
        // The car strings are resolved in the chosen language.
        new RowClickListener(new LanguageScreen2(null, car), "th", 1).onClick();
        assertEquals("th", AndroidUtil.localizedContext(car).getResources().getConfiguration().getLocales().get(0).getLanguage());
        new RowClickListener(new LanguageSelectionScreen(null, car), "720", 5).onClick();
        assertEquals("720", CarViewPrefs.getYoutubeVideoQuality(car));
    }

    /** Bubble size and transparency are read back; choosing Waze as the speed source turns the
     *  car bubble on, but only when switching to Waze from another source. */
    @Test
    public void speedBubbleChoicesAndSwitchingToWazeTurnsTheCarBubbleOn() {
        TestCarContext car = TestCarContext.createCarContext(RuntimeEnvironment.getApplication());
        new ValueClickListener(new SpeedBubbleSizeScreen(null, car), 160, 1).onClick();
        assertEquals(160, CarViewPrefs.getSpeedBubbleScale(car));
        new ValueClickListener(new SpeedBubbleScreen2(null, car), 40, 2).onClick();
        assertEquals(40, CarViewPrefs.getSpeedBubbleTransparency(car));

        SpeedSourceScreen sources = new SpeedSourceScreen(null, car);
        assertFalse(CarViewPrefs.isVietmapSpeedWidgetAa(car));
        new RowClickListener(sources, "waze", 3).onClick();
        assertEquals("waze", CarViewPrefs.getSpeedBubbleSource(car));
        assertTrue(CarViewPrefs.isVietmapSpeedWidgetAa(car));
        sources.prefs.edit().putBoolean("vietmap_speed_widget_aa", false).apply();
        new RowClickListener(sources, "waze", 3).onClick();
        assertFalse(CarViewPrefs.isVietmapSpeedWidgetAa(car));
    }

    /** "Connect Vietmap" on the car posts a phone notification that opens the widget setup when
     *  Vietmap is installed and its store page when it is not. */
    @Test
    public void connectVietmapFromTheCarNotifiesThePhone() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        TestCarContext car = TestCarContext.createCarContext(app);
        android.app.NotificationManager notifications = app.getSystemService(android.app.NotificationManager.class);
        String[] expected = {"market://details?id=vn.vietmap.live", com.garlalio.youtube.VietmapWidgetSetupActivity.class.getName()};
        for (String target : expected) {
            if (target.startsWith("com.")) {
                android.content.pm.PackageInfo vietmap = new android.content.pm.PackageInfo();
                vietmap.packageName = "vn.vietmap.live";
                vietmap.applicationInfo = new android.content.pm.ApplicationInfo();
                vietmap.applicationInfo.packageName = vietmap.packageName;
                org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(vietmap);
            }
            new CarScreenClickListener(new VietMapSettingsScreen(null, car), 1).onClick();
            android.app.Notification posted = org.robolectric.Shadows.shadowOf(notifications).getNotification(74);
            Intent opens = org.robolectric.Shadows.shadowOf(posted.contentIntent).getSavedIntent();
            assertEquals(target, target.startsWith("com.") ? opens.getComponent().getClassName() : opens.getDataString());
        }
    }

    /** The guidance size row opens the size list; a chosen size is stored and marked. */
    @Test
    public void mapsGuidanceSizeIsChosenFromItsList() {
        TestCarContext car = TestCarContext.createCarContext(RuntimeEnvironment.getApplication());
        MapsGuidanceScreen guidance = new MapsGuidanceScreen(car);
        new ScreenController(guidance).moveToState(Lifecycle.State.STARTED);
        new CarMenuClickListener(guidance, 2).onClick();
        MapGuidanceSizeScreen sizes = (MapGuidanceSizeScreen) car.getCarService(TestScreenManager.class).getTop();
        androidx.car.app.model.ListTemplate list = (androidx.car.app.model.ListTemplate) sizes.onGetTemplate();
        androidx.car.app.model.Row row120 = (androidx.car.app.model.Row) list.getSingleList().getItems().get(4);
        row120.getOnClickDelegate().sendClick(new androidx.car.app.OnDoneCallback() {});
        assertEquals(120, ShareState.getBubbleSize(car));
        list = (androidx.car.app.model.ListTemplate) sizes.onGetTemplate();
        assertEquals("120% \u2713", ((androidx.car.app.model.Row) list.getSingleList().getItems().get(4)).getTitle().toString());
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
