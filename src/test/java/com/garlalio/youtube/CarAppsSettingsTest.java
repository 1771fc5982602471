package com.garlalio.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Switch;

import com.garlalio.internal.LauncherState;
import com.garlalio.internal.ServiceFeature;
import com.garlalio.internal.SettingsItemClickListener;
import com.garlalio.internal.ToggleListener;
import com.nghien.carviewapp.duodirect.auto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The car-apps section of the phone settings. SettingsActivity's onCreate stops at the
 *  name check, so its switches and buttons are run on the activity as it stands behind the check. */
@RunWith(RobolectricTestRunner.class)
public class CarAppsSettingsTest {

    /** Each car-app switch turns its components on and off; the phone launcher stays on while
     *  either launcher car app (DuoScreen, FullDuo) is on. */
    @Test
    public void carAppSwitchesTurnTheirComponentsOnAndOff() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).get();
        Switch button = new Switch(activity);
        new ToggleListener(9, activity, ServiceFeature.CARVIEW).onCheckedChanged(button, false);
        assertFalse(LauncherState.isModeEnabled(activity, ServiceFeature.CARVIEW));
        assertTrue(LauncherState.isModeEnabled(activity, ServiceFeature.FULLSCREEN));

        ComponentName launcher = new ComponentName(activity, LauncherDemoActivity.class);
        new ToggleListener(9, activity, ServiceFeature.DUOSCREEN).onCheckedChanged(button, true);
        new ToggleListener(9, activity, ServiceFeature.FULLDUO).onCheckedChanged(button, true);
        new ToggleListener(9, activity, ServiceFeature.DUOSCREEN).onCheckedChanged(button, false);
        assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                activity.getPackageManager().getComponentEnabledSetting(launcher));
        new ToggleListener(9, activity, ServiceFeature.FULLDUO).onCheckedChanged(button, false);
        assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                activity.getPackageManager().getComponentEnabledSetting(launcher));
    }

    /** "Open Android Auto" tries Android Auto's settings screens in turn and says so when none opens. */
    @Test
    public void openAndroidAutoFallsBackThroughItsSettingsScreens() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).get();
        Shadows.shadowOf(app).checkActivities(true);
        new SettingsItemClickListener(activity, 14).onClick(null);
        assertEquals(activity.getString(R.string.car_apps_android_auto_unavailable), ShadowToast.getTextOfLatestToast());

        // Android Auto that offers its settings screen: that one opens.
        Intent preferences = new Intent("android.intent.action.APPLICATION_PREFERENCES").setPackage("com.google.android.projection.gearhead");
        android.content.pm.ResolveInfo settings = new android.content.pm.ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.google.android.projection.gearhead";
        settings.activityInfo.name = "com.google.android.projection.gearhead.SettingsActivity";
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(preferences, settings);
        new SettingsItemClickListener(activity, 14).onClick(null);
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(preferences.getAction(), opened.getAction());
    }
}
