/*
 * Exercises SettingsActivity one section at a time without running onCreate. settings() builds the
 * activity and inflates activity_settings; each test then attaches only the listeners or binders
 * it needs, clicks, and reads back the shared preferences, the view text, or the dialog, toast or
 * Intent that the click produced. Several tests go on to the code that reads the same values:
 * CarViewMediaService for media-key actions, CarViewPrefs getters, LauncherState for the
 * following-distance components, and BoxDuoActivity for the two-app picker. Dialogs are read
 * through Robolectric's latest-dialog shadows, so each check relies on its dialog being the last
 * one shown.
 */
package com.garlalio.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.garlalio.internal.AudioResetListener;
import com.garlalio.internal.BoxModeSwitchListener;
import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.DialogTask;
import com.garlalio.internal.DistanceLinkController;
import com.garlalio.internal.DistanceTracker;
import com.garlalio.internal.LauncherState;
import com.garlalio.internal.PreferenceToggleListener2;
import com.garlalio.internal.SectionToggleListener;
import com.garlalio.internal.ServiceFeature;
import com.garlalio.internal.ServiceHandle;
import com.garlalio.internal.SettingsChoiceClickListener;
import com.garlalio.internal.SettingsItemClickListener;
import com.garlalio.internal.SettingsToggleListener2;
import com.nghien.carviewapp.duodirect.auto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone settings screen (its car-apps section is in CarAppsSettingsTest). onCreate
 * stops at the name check, so each test builds the activity without create(), inflates its layout
 * and binds the section it needs the way onCreate does after the check.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * get() without create() keeps the integrity check from running; the media-key test shows
     * create() throws SecurityException. Inflating the layout by hand supplies the views the tests
     * find by id.
     */
    private static SettingsActivity settings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).get();
        activity.setContentView(R.layout.activity_settings);
        return activity;
    }

    private static AlertDialog latestAlert() {
        // Returns the most recently shown alert, so callers read it right after the click that
        // opens theirs.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The screen opened for the speed bubble: only that section opens, and every header and control has its word. */
    @Test
    public void speedBubbleExtraOpensItsSectionAndEveryControlHasItsWord() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("open_speed_bubble", true)).get();
        activity.setContentView(R.layout.activity_settings);
        // The section headers and groups, bound as onCreate binds them; then its speed-bubble step.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.settings_root)).getChildAt(0);
        List<View> headers = new ArrayList<>();
        List<View> groups = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = activity.getResources().getResourceEntryName(list.getChildAt(i).getId());
            if (name.startsWith("settings_section_")) headers.add(list.getChildAt(i));
            if (name.startsWith("settings_group_")) groups.add(list.getChildAt(i));
        }
        int[] ids = headers.stream().mapToInt(View::getId).toArray();
        TextView[] sections = headers.toArray(new TextView[0]);
        View[] panels = groups.toArray(new View[0]);
        // Every header gets a listener that shares the same three arrays, and index i pairs header
        // i with group i, so headers and groups must appear in the same number and order in the
        // layout.
        for (int i = 0; i < ids.length; i++) {
            sections[i].setOnClickListener(new SectionToggleListener(activity, panels, i, sections, ids, 1));
        }
        // Checks that the extra reached getIntent before the header click, which the
        // single-section result depends on.
        assertTrue(activity.getIntent().getBooleanExtra("open_speed_bubble", false));
        activity.findViewById(R.id.settings_section_speed_bubble).performClick();

        List<String> open = new ArrayList<>();
        for (View group : panels) {
            if (group.getVisibility() == View.VISIBLE) open.add(activity.getResources().getResourceEntryName(group.getId()));
        }
        // With the extra set, clicking the speed bubble header leaves only its own group visible
        // and all the others hidden.
        assertEquals(List.of("settings_group_speed_bubble"), open);
        assertEquals(activity.getString(R.string.speed_bubble_enabled),
                ((Switch) activity.findViewById(R.id.speed_bubble_enabled)).getText().toString());
        List<String> blank = new ArrayList<>();
        // Walks the whole list, not just the open section, so blank labels in hidden groups are
        // caught too.
        collectBlank(list, list, blank);
        assertEquals(List.of(), blank);
    }

    /** Headers (the list's own text views) and every button, switch and radio button that show no text. */
    private static void collectBlank(View view, ViewGroup list, List<String> blank) {
        // Recurses into every group. Leaves are checked if they are Buttons, which includes Switch
        // and RadioButton, or direct children of the list such as the header TextViews. A direct
        // child that is neither a group nor a TextView would make the cast throw. For example, a
        // Switch with empty text adds its entry name.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectBlank(((ViewGroup) view).getChildAt(i), list, blank);
        } else if ((view instanceof Button || view.getParent() == list) && ((TextView) view).getText().length() == 0) {
            blank.add(view.getResources().getResourceEntryName(view.getId()));
        }
    }

    /** Picking "previous" for the next key's click saves it, relabels the button, and the media service runs it. */
    @Test
    public void nextKeyClickActionChosenInSettingsRunsInTheMediaService() {
        // create() runs the integrity check and throws on this build, which is why settings()
        // stops at get().
        assertThrows(SecurityException.class, () -> Robolectric.buildActivity(SettingsActivity.class).create());
        SettingsActivity activity = settings();
        SharedPreferences prefs = CarViewPrefs.getCarviewPreferences(activity);
        // The current action is read with "next" as its default, so a fresh store labels the
        // button with the click gesture and the next action.
        activity.bindKeyBinding(prefs, R.id.media_next_click_action, R.string.media_gesture_click, "media_next_click_action",
                CarViewPrefs.getMediaButtonAction(activity, "media_next_click_action", "next"));
        Button button = activity.findViewById(R.id.media_next_click_action);
        assertEquals(activity.getString(R.string.media_key_binding_value, activity.getString(R.string.media_gesture_click),
                activity.getString(R.string.media_action_next)), button.getText().toString());

        button.performClick();
        // Item 0 of the choice dialog is "previous", as the stored value below shows; the button
        // label is rebuilt from it.
        shadowOf(latestAlert()).clickOnItem(0);
        assertEquals("previous", prefs.getString("media_next_click_action", null));
        assertEquals(activity.getString(R.string.media_key_binding_value, activity.getString(R.string.media_gesture_click),
                activity.getString(R.string.media_action_previous)), button.getText().toString());

        // The service is built without onCreate, which starts with the integrity check.
        CarViewMediaService service = Robolectric.buildService(CarViewMediaService.class).get();
        List<String> calls = new ArrayList<>();
        // The recording player appends each command it receives to calls, and activePlayerRef is
        // the player the service sends commands to.
        service.activePlayerRef = new WeakReference<>(MediaSessionTest.recordingPlayer(calls));
        long now = SystemClock.uptimeMillis();
        // The next key has no double-click action, so its click runs at once.
        CarViewMediaService.handleMediaKey(service, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0));
        // Down and up come at the same time, and with no double-click action the click is handled
        // on the up, so exactly one command is recorded.
        CarViewMediaService.handleMediaKey(service, new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0));
        assertEquals(List.of("previous"), calls);

        // A stored action the app does not know reads as the gesture's default.
        prefs.edit().putString("media_next_long_action", "eject").commit();
        // "eject" is not a known action, so gesture 2, whose key is media_next_long_action, reads
        // its default "fast_forward".
        assertEquals("fast_forward", service.getKeyAction(KeyEvent.KEYCODE_MEDIA_NEXT, 2));
    }

    /** The box-mode switch saves box_mode and unlocks "choose apps", which opens the two-app picker for editing only. */
    @Test
    public void boxModeChoosesTwoAppsWithoutStartingThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity activity = settings();
        SharedPreferences prefs = CarViewPrefs.getCarviewPreferences(activity);
        Switch boxMode = activity.findViewById(R.id.box_mode_enabled);
        View chooseApps = activity.findViewById(R.id.box_duo_choose_apps);
        // The button starts disabled so the assertion below shows that the box-mode listener
        // enabled it.
        chooseApps.setEnabled(false);
        boxMode.setOnCheckedChangeListener(new BoxModeSwitchListener(activity, prefs, chooseApps));
        // With argument 1 this listener opens the picker; with 0, in the update test, it starts
        // the update check.
        chooseApps.setOnClickListener(new SettingsItemClickListener(activity, 1));
        // performClick toggles the Switch, which fires the listener that stores box_mode.
        boxMode.performClick();
        assertTrue(prefs.getBoolean("box_mode", false));
        assertTrue(chooseApps.isEnabled());

        chooseApps.performClick();
        // Robolectric records the started Intent without launching it, so the picker is built from
        // that Intent here.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoxDuoActivity.class.getName(), edit.getComponent().getClassName());
        BoxDuoActivity picker = Robolectric.buildActivity(BoxDuoActivity.class, edit).setup().get();
        // The start button has no parent, meaning the picker opened from settings only edits the
        // choice.
        assertNull(picker.startButton.getParent());

        // One launchable app of another package to choose from.
        ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.Main");
        ActivityInfo info = new ActivityInfo();
        info.packageName = maps.getPackageName();
        info.name = maps.getClassName();
        info.exported = true;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = maps.getPackageName();
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = info;
        resolve.nonLocalizedLabel = "Maps";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
        picker.slotButtons[0].performClick();
        // Waiting on an empty task acts as a barrier on the picker's executor, and idling the main
        // looper then shows the list dialog posted back from it.
        picker.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The list also offers this app's own player (MainActivity).
        CharSequence[] offered = shadowOf(latestAlert()).getItems();
        // The position of "Maps" is looked up instead of fixed, because the list also holds this
        // app's own player.
        shadowOf(latestAlert()).clickOnItem(java.util.Arrays.asList(offered).indexOf("Maps"));
        // The choice is stored as the flattened component name, here
        // "org.example.maps/org.example.maps.Main".
        assertEquals(maps.flattenToString(), prefs.getString("box_duo_first", ""));
    }

    /** Effects gate the three bars; a dragged bass bar stores dB (-6..6), and reset returns all to 0 dB with effects off. */
    @Test
    public void audioTuningStoresDecibelsAndResets() {
        SettingsActivity activity = settings();
        SharedPreferences prefs = CarViewPrefs.getCarviewPreferences(activity);
        Switch ford = activity.findViewById(R.id.ford_audio_compatibility);
        // The number picks which preference key the listener writes; the assertions below read the
        // one for this compatibility switch.
        ford.setOnCheckedChangeListener(new PreferenceToggleListener2(prefs, 20));
        Switch effects = activity.findViewById(R.id.audio_effects_enabled);
        SeekBar boost = activity.bindSeekBar(prefs, R.id.audio_boost, R.id.audio_boost_value, R.string.audio_boost_value, "audio_boost_db", 0, 12);
        // Progress counts up from the minimum, so on bass's -6..6 range a stored 0 dB shows as
        // progress 6, which the next assertion checks.
        SeekBar bass = activity.bindSeekBar(prefs, R.id.audio_bass, R.id.audio_bass_value, R.string.audio_bass_value, "audio_bass_db", -6, 6);
        SeekBar treble = activity.bindSeekBar(prefs, R.id.audio_treble, R.id.audio_treble_value, R.string.audio_treble_value, "audio_treble_db", -6, 6);
        assertEquals(6, bass.getProgress());
        // The effects switch stores its flag and enables or disables the three bars together.
        effects.setOnCheckedChangeListener(new SettingsToggleListener2(prefs, boost, bass, treble));
        activity.findViewById(R.id.audio_reset).setOnClickListener(new AudioResetListener(prefs, effects, ford, boost, bass, treble, 2));

        effects.performClick();
        ford.performClick();
        assertTrue(prefs.getBoolean("audio_effects_enabled", false) && bass.isEnabled());
        assertTrue(prefs.getBoolean("ford_audio_compatibility", false));
        // The change listener is called directly, with fromUser true; progress 1 on the -6..6 bar
        // stores -6 + 1 = -5 dB and updates the value label.
        shadowOf(bass).getOnSeekBarChangeListener().onProgressChanged(bass, 1, true);
        assertEquals(-5, prefs.getInt("audio_bass_db", 0));
        assertEquals(activity.getString(R.string.audio_bass_value, -5),
                ((TextView) activity.findViewById(R.id.audio_bass_value)).getText().toString());

        // Reset stores 0 dB, moves the bass bar back to progress 6, turns effects and the
        // compatibility switch off, and disables the bars.
        activity.findViewById(R.id.audio_reset).performClick();
        assertEquals(0, prefs.getInt("audio_bass_db", -1));
        assertEquals(6, bass.getProgress());
        assertFalse(prefs.getBoolean("audio_effects_enabled", true) || bass.isEnabled());
        assertFalse(prefs.getBoolean("ford_audio_compatibility", true));
    }

    /** The video-fit choice is the mode the player reads; each playback switch writes the key its reader reads. */
    @Test
    public void playbackPreferencesReachTheirReaders() {
        SettingsActivity activity = settings();
        SharedPreferences prefs = CarViewPrefs.getCarviewPreferences(activity);
        Button fit = activity.findViewById(R.id.video_fit_mode);
        // The label is bound from the stored mode before the click, and the click listener
        // rewrites it after a choice.
        activity.bindVideoFit(fit, CarViewPrefs.getYoutubeVideoFitMode(activity));
        fit.setOnClickListener(new SettingsChoiceClickListener(activity, prefs, fit, 0));
        fit.performClick();
        // Item 2 is stored as mode 2, which the player's getter then returns, and the label shows
        // the fill option.
        shadowOf(latestAlert()).clickOnItem(2);
        assertEquals(2, CarViewPrefs.getYoutubeVideoFitMode(activity));
        assertEquals(activity.getString(R.string.setting_value, activity.getString(R.string.video_fit_mode),
                activity.getString(R.string.video_fit_fill)), fit.getText().toString());

        // A detached Switch stands in as the button argument; the stored values checked below are
        // the booleans passed.
        Switch car = new Switch(activity);
        new PreferenceToggleListener2(prefs, 1).onCheckedChanged(car, false);
        new PreferenceToggleListener2(prefs, 9).onCheckedChanged(car, false);
        new PreferenceToggleListener2(prefs, 2).onCheckedChanged(car, false);
        SharedPreferences browser = activity.getSharedPreferences("carview_web_browser", 0);
        // The same listener class, given the browser's own preferences and index 4, writes
        // desktop_mode.
        new PreferenceToggleListener2(browser, 4).onCheckedChanged(car, true);
        assertFalse(CarViewPrefs.isYoutubeAutoFullscreenCar(activity));
        assertFalse(CarViewPrefs.isAutoResumeOnAaStart(activity));
        assertFalse(CarViewPrefs.isFullscreenRecoveryCar(activity));
        assertTrue(browser.getBoolean("desktop_mode", false));
    }

    /** The update check shows a waiting dialog, looks up the update source off the main thread, and says it failed when none is set. */
    @Test
    public void updateCheckReportsFailureWithoutAnUpdateSource() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).get();
        // onClick is given null, and with argument 0 this starts the update check.
        new SettingsItemClickListener(activity, 0).onClick(null);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // The lookup runs off the main thread, so the test polls up to 200 times 10 ms, about two
        // seconds, and idles the looper each time so the posted result can close the waiting
        // dialog.
        for (int i = 0; i < 200 && waiting.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(waiting.isShowing());
        assertEquals(activity.getString(R.string.caviauto_update_failed), shadowOf(latestAlert()).getMessage().toString());
    }

    /** The update check's answer: a release at or below this build is current, one the phone cannot run is refused, a newer one offers its notes and opens its download. */
    @Test
    public void updateAnswerComparesVersionAndAndroidLevel() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).get();
        // 60 reads as current and 61 as newer, so this build's version code is 60; the current
        // answer names this build's version "1.0.0".
        assertEquals(activity.getString(R.string.caviauto_update_current, "1.0.0"), answer(activity, 60, 0));
        // A minSdk of 99 is above the Android level Robolectric runs, so the newer release is
        // refused.
        assertEquals(activity.getString(R.string.caviauto_update_android_old), answer(activity, 61, 99));
        // The release notes follow a blank line, one per line.
        assertEquals(activity.getString(R.string.caviauto_update_available, "2.0") + "\n\nA\nB", answer(activity, 61, 21));
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the release's url as the data of a started Intent.
        assertEquals("https://example.org/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Builds a release JSON with the given version code and minSdk, wraps it in a ServiceHandle,
     * and runs DialogTask synchronously with a waiting dialog shown just before. It returns the
     * message of the latest alert.
     */
    private static String answer(SettingsActivity activity, long versionCode, int minSdk) throws Exception {
        AlertDialog waiting = new AlertDialog.Builder(activity).setMessage("…").show();
        ServiceHandle release = new ServiceHandle(new JSONObject().put("versionName", "2.0").put("versionCode", versionCode)
                .put("minSdk", minSdk).put("url", "https://example.org/app.apk").put("releaseNotes", new org.json.JSONArray().put("A").put("B")));
        new DialogTask(activity, waiting, release, 5).run();
        return shadowOf(latestAlert()).getMessage().toString();
    }

    /** A support link opens in a browser, or a toast says it cannot; Zalo's link is shown only when the build enables it. */
    @Test
    public void supportLinkOpensInABrowserOrSaysItCannot() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity activity = settings();
        activity.bindLink(R.id.support_website, R.string.support_website_url);
        activity.findViewById(R.id.support_website).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The opened Intent carries the BROWSABLE category along with VIEW and the link.
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(activity.getString(R.string.support_website_url), opened.getDataString());

        // checkActivities(true) makes startActivity throw when nothing resolves the Intent; the
        // second click must catch that and show the support_open_failed toast instead.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.support_website).performClick();
        assertEquals(activity.getString(R.string.support_open_failed), ShadowToast.getTextOfLatestToast());
        // The build's flag for the extra support link is false, so that link stays hidden.
        assertFalse(activity.getResources().getBoolean(R.bool.support_show_zalo));
    }

    /** The retired following-distance components are off in the manifest; the only switch path re-disables them and never reports them on. */
    @Test
    public void retiredFollowingDistanceComponentsStayDisabled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        ComponentName entry = new ComponentName(app, FollowingDistanceEntryActivity.class);
        ComponentName carService = new ComponentName(app, FollowingDistanceCarService.class);
        // MATCH_DISABLED_COMPONENTS lets the lookup return components that are disabled, so their
        // enabled flag can be read as false.
        assertFalse(pm.getActivityInfo(entry, PackageManager.MATCH_DISABLED_COMPONENTS).enabled);
        assertFalse(pm.getServiceInfo(carService, PackageManager.MATCH_DISABLED_COMPONENTS).enabled);

        // The entry is forced on first, so the next assertions show that switchMode disables both
        // components again even when asked to enable them.
        pm.setComponentEnabledSetting(entry, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        LauncherState.switchMode(app, ServiceFeature.DISTANCE, true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(entry));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(carService));
        assertFalse(LauncherState.isModeEnabled(app, ServiceFeature.DISTANCE));

        // The settings switch only stores the choice and says the companion app is missing.
        SettingsActivity activity = settings();
        Switch toggle = activity.findViewById(R.id.following_distance_enabled);
        TextView status = activity.findViewById(R.id.following_distance_status);
        // The controller is not kept; it wires itself to the toggle, setup view and status text.
        new DistanceLinkController(activity, toggle, activity.findViewById(R.id.following_distance_setup), status);
        toggle.performClick();
        assertTrue(DistanceTracker.isFollowingDistanceEnabled(activity));
        assertEquals(activity.getString(R.string.distance_link_missing), status.getText().toString());
        // Turning the switch on stores the choice and reports the missing companion app, while the
        // entry component stays disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(entry));
    }
}
