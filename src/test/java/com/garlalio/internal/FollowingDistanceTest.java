package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.garlalio.youtube.FollowingDistanceCarService;
import com.garlalio.youtube.FollowingDistanceEntryActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Following distance: the code keeps its components disabled, whatever a switch asks. */
@RunWith(RobolectricTestRunner.class)
public class FollowingDistanceTest {
    @Test
    public void followingDistanceStaysOffWhateverTheSwitchSays() {
        Context context = RuntimeEnvironment.getApplication();
        AtomicInteger runs = new AtomicInteger();
        Runnable listener = runs::incrementAndGet;
        LauncherState.addListener(listener);
        try {
            LauncherState.switchMode(context, ServiceFeature.DISTANCE, true);
        } finally {
            LauncherState.removeListener(listener);
        }
        // The open screens still hear of the switch, so they can close.
        assertEquals(1, runs.get());
        assertFalse(LauncherState.isModeEnabled(context, ServiceFeature.DISTANCE));
        PackageManager pm = context.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(context, FollowingDistanceEntryActivity.class)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(context, FollowingDistanceCarService.class)));
    }
}
