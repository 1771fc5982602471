/*
 * Robolectric test that shares plain text containing a Maps link into MapsShareActivity. It
 * expects the activity to finish after saving the link, normalized, under "maps_shared_url" in the
 * "carview_qr" preferences and turning on "maps_split_enabled".
 */
package com.garlalio.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** A Maps link shared into the app is stored, normalized, for the maps split view. */
@RunWith(RobolectricTestRunner.class)
public class MapsShareTest {
    @Test
    public void sharedMapsLinkIsStoredForTheSplitView() throws Exception {
        // The link sits inside other words, ends in a period and uses the maps.google.com host.
        // The expected stored value shows all three are dropped or rewritten.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Meet here: https://maps.google.com/?q=Hanoi.");
        ActivityController<MapsShareActivity> controller = Robolectric.buildActivity(MapsShareActivity.class, send).create();
        MapsShareActivity activity = controller.get();
        SharedPreferences prefs = activity.getSharedPreferences("carview_qr", Context.MODE_PRIVATE);
        // The link resolves on the handler's executor and comes back to the main thread.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            // Waits up to 100 rounds of 20 ms, about 2 s of real time, idling the main looper each
            // round so the posted result runs.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // If the activity is still not finishing when the wait runs out, the test fails here
        // before the preferences are checked.
        assertTrue(activity.isFinishing());
        assertEquals("https://www.google.com/maps?q=Hanoi", prefs.getString("maps_shared_url", null));
        assertTrue(prefs.getBoolean("maps_split_enabled", false));
    }
}
