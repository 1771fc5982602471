package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlalio.youtube.CarViewMediaService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Maps overlays (S18): the Waze HUD alerts that the speed bubble and the car screen show. */
@RunWith(RobolectricTestRunner.class)
public class MapsOverlayTest {
    @Test
    public void wazeAlertsShowTheFirstTwoCameraDistances() {
        // Type 7 is no camera alert; 2, 41 and 3 are, and only the first two of them are shown.
        ArrayList<HlpAlert> alerts = new ArrayList<>(Arrays.asList(
                new HlpAlert(7, 40, 0, 0, 0),
                new HlpAlert(2, 850, 60, 1, 0),
                new HlpAlert(41, 1240, 0, 2, 0),
                new HlpAlert(3, 90, 50, 1, 0)));
        HlpConfig config = new HlpConfig(HlpConfig.EMPTY, alerts, true, true);

        RouteInfo2 info = RouteInfo2.fromHudState(config, "route", true);
        assertTrue(info.showCamera);
        assertEquals("850 m", info.cameraText);
        assertEquals("1.2 km", info.nextCameraText);
        // No speed limit in the HUD state reads as -1.
        assertEquals(-1, info.speedLimit);

        RouteInfo2 unchanged = RouteInfo2.fromHudState(config, "route", false);
        assertFalse(unchanged.showCamera);
        assertEquals("", unchanged.cameraText);
        assertEquals("", unchanged.nextCameraText);
    }

    @Test
    public void sharedMapsLinksAreNormalizedOrRefused() {
        // A shared Maps link is stored for the panel only in this normalized form.
        assertEquals("https://www.google.com/maps?q=Hanoi", MapsUrls.normalizeMapsUrl("https://maps.google.com/?q=Hanoi"));
        assertEquals("https://www.google.com/maps/place/X#top", MapsUrls.normalizeMapsUrl("https://google.com/maps/place/X#top"));
        assertEquals("https://maps.app.goo.gl/AbC123", MapsUrls.normalizeMapsUrl("https://maps.app.goo.gl/AbC123"));
        assertNull(MapsUrls.normalizeMapsUrl("http://www.google.com/maps"));
        assertNull(MapsUrls.normalizeMapsUrl("https://www.google.com/maps/%2e%2e/search"));
        assertNull(MapsUrls.normalizeMapsUrl("https://user@www.google.com/maps"));
        assertNull(MapsUrls.normalizeMapsUrl("https://example.com/maps"));
    }

    /** Jobs 20/21: the media widget shows the Vietmap reading only while the bubble is on and the reading is fresh. */
    @Test
    public void mediaWidgetShowsOnlyAFreshVietmapReading() {
        // Built without onCreate: the integrity check there refuses this unsigned build.
        CarViewMediaService service = Robolectric.buildService(CarViewMediaService.class).get();
        assertNull(service.currentSpeedInfo());

        CarViewPrefs.getCarviewPreferences(service).edit().putBoolean("vietmap_speed_widget_aa", true).commit();
        SetupHelper.saveLiveSpeed(service, 57, 60, "300 m", "");
        RouteInfo2 fresh = service.currentSpeedInfo();
        assertEquals(57, fresh.currentSpeed);
        assertEquals(60, fresh.speedLimit);

        // A reading older than 30 s reads as unknown.
        service.getSharedPreferences("vietmap_live_speed", 0).edit()
                .putLong("updated_at", System.currentTimeMillis() - 31000L).commit();
        RouteInfo2 stale = service.currentSpeedInfo();
        assertEquals(-1, stale.currentSpeed);
        assertEquals(-1, stale.speedLimit);
    }
}
