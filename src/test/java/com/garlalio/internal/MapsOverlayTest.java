package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.garlalio.youtube.CarViewMediaService;
import com.garlalio.youtube.WazeSpeedService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Maps overlays: the Waze HUD alerts that the speed bubble and the car screen show. */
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

    /** The media widget shows the Vietmap reading only while the bubble is on and the reading is fresh. */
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

    private static AccessibilityWindowInfo window(String pkg, String description) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName(pkg);
        AccessibilityNodeInfo label = AccessibilityNodeInfo.obtain();
        label.setContentDescription(description);
        shadowOf(root).addChild(label);
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setRoot(root);
        shadowOf(window).setBoundsInScreen(new Rect(0, 0, 120, 80));
        return window;
    }

    /**
     * The system gives the Wyn reader what its manifest entry declares (window content and
     * the window events it handles); an accessibility event reads the speed from Wyn's small window,
     * other apps' windows give -1.
     */
    @Test
    public void wynWindowSpeedReachesTheBubbleStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo entry = new ResolveInfo();
        entry.serviceInfo = app.getPackageManager().getServiceInfo(new ComponentName(app, WazeSpeedService.class), PackageManager.GET_META_DATA);
        AccessibilityServiceInfo declared = new AccessibilityServiceInfo(entry, app);
        assertTrue((declared.getCapabilities() & AccessibilityServiceInfo.CAPABILITY_CAN_RETRIEVE_WINDOW_CONTENT) != 0);
        assertTrue((declared.eventTypes & AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) != 0);
        // onServiceConnected is not run: it starts with the integrity check, which refuses here.
        WazeSpeedService service = Robolectric.buildService(WazeSpeedService.class).create().get();
        SharedPreferences store = service.getSharedPreferences("wyn_speed_reader", 0);

        shadowOf(service).setWindows(Collections.singletonList(window("com.wynauto.wyn", "Speed\nkm/h\n57")));
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
        assertEquals(57, store.getInt("speed", 0));
        assertTrue(store.getBoolean("bubble_visible", false));

        shadowOf(service).setWindows(Collections.singletonList(window("other.app", "Speed\nkm/h\n57")));
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
        assertEquals(-1, store.getInt("speed", 0));
        assertFalse(store.getBoolean("bubble_visible", true));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The bridge's socket threads post to the main looper, which runs only when idled.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static WebSocketClient mod(BlockingQueue<String> received) throws Exception {
        return new WebSocketClient(new URI("ws://127.0.0.1:8765/hlp")) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) { received.add(message); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception error) { }
        };
    }

    /** Choosing Waze opens the local socket; the mod's state update is stored for the bubble's HUD. */
    @Test
    public void wazeModStateOverTheLocalSocketReachesTheBubbleStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences store = app.getSharedPreferences("waze_speed_reader", 0);
        CarViewPrefs.getCarviewPreferences(app).edit().putBoolean("vietmap_speed_widget_aa", true)
                .putString("speed_bubble_source", "waze").commit();
        shadowOf(Looper.getMainLooper()).idle();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocketClient mod = mod(received);
        for (int i = 0; i < 50 && !mod.connectBlocking(); i++) {
            Thread.sleep(100);
            mod = mod(received);
        }
        await(() -> !received.isEmpty());
        assertTrue(received.peek().startsWith("{\"v\":1,\"t\":\"dev\""));

        mod.send("{\"v\":1,\"t\":\"s\",\"ts\":5,\"spd\":57,\"lim\":60,\"nav\":1,\"dst\":850,\"alr\":2,\"alrD\":400}");
        await(() -> store.getBoolean("bubble_visible", false));
        assertEquals(57, store.getInt("speed", 0));
        assertEquals(60, store.getInt("limit", 0));
        // The media widget shows the camera alert's distance.
        RouteInfo2 shown = Robolectric.buildService(CarViewMediaService.class).get().currentSpeedInfo();
        assertEquals("400 m", shown.cameraText);

        mod.closeBlocking();
        CarViewPrefs.getCarviewPreferences(app).edit().putString("speed_bubble_source", "vietmap").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(store.getBoolean("service_connected", true));
    }
}
