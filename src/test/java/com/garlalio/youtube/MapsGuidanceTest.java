/*
 * Robolectric tests that turn guidance on in the app's preferences and post a Google Maps
 * navigation notification to MapsGuidanceService. They expect its title and text to become the
 * value in ShareState.holder, a later post to replace it, and removing the notification to clear
 * it. A second test expects the settings screen's guidance button to start MapsGuidanceActivity.
 */
package com.garlalio.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.SettingsItemClickListener;
import com.garlalio.internal.ShareState;
import com.garlalio.internal.ValueObserver;
import com.nghien.carviewapp.duodirect.auto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Maps guidance in a bubble: the Google Maps turn notification becomes the guidance value. */
@RunWith(RobolectricTestRunner.class)
public class MapsGuidanceTest {
    /**
     * Builds a navigation-category notification posted by the Maps package, with fixed id 7, tag
     * "nav", uid and pid 1000 and post time 1. Two calls therefore differ only in title and text.
     */
    private static StatusBarNotification mapsNotification(Context context, String title, String text) {
        Notification notification = new Notification.Builder(context, "nav")
                .setContentTitle(title)
                .setContentText(text)
                .setCategory(Notification.CATEGORY_NAVIGATION)
                .build();
        return new StatusBarNotification("com.google.android.apps.maps", "com.google.android.apps.maps", 7, "nav",
                1000, 1000, notification, Process.myUserHandle(), null, 1L);
    }

    @Test
    public void turnNotificationBecomesTheGuidanceAndLeavesWithIt() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is stored before the service handles any
        // notification.
        CarViewPrefs.getCarviewPreferences(context).edit().putBoolean("maps_guidance_enabled", true).commit();
        MapsGuidanceService service = Robolectric.buildService(MapsGuidanceService.class).create().get();
        // The system would make this call on binding. The test makes it before posting and ends
        // with onListenerDisconnected, so the service is in its connected state throughout.
        service.onListenerConnected();

        StatusBarNotification turn = mapsNotification(context, "200 m", "Turn left onto Main St");
        service.onNotificationPosted(turn);
        // The notification title becomes the value's title and its text becomes the subtitle.
        ValueObserver value = ShareState.holder.value;
        assertEquals("200 m", value.title);
        assertEquals("Turn left onto Main St", value.subtitle);
        // 3 is the left-turn maneuver.
        assertEquals(3, value.colorValue);
        // "straight" holds the letters of the Vietnamese "trai" (left) but is 2, straight on.
        service.onNotificationPosted(mapsNotification(context, "1 km", "Continue straight"));
        // Read from ShareState.holder again, because the second post puts a new value there rather
        // than changing the earlier one.
        assertEquals(2, ShareState.holder.value.colorValue);

        // Removing the first notification clears the value even though the later post had other
        // text. Both share package, id and tag.
        service.onNotificationRemoved(turn);
        assertNull(ShareState.holder.value);
        service.onListenerDisconnected();
    }

    /** The settings screen's Maps guidance button opens the guidance setup. */
    @Test
    public void settingsButtonOpensTheGuidanceSetup() {
        // The activity is not created, and the layout is set by hand. Only the button and the
        // listener attached below take part.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).get();
        activity.setContentView(R.layout.activity_settings);
        View button = activity.findViewById(R.id.maps_guidance_setup);
        button.setOnClickListener(new SettingsItemClickListener(activity, 9));
        button.performClick();
        // The application's shadow records the intent that the click started.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MapsGuidanceActivity.class.getName(), opened.getComponent().getClassName());
    }
}
