/*
 * Robolectric tests that drive the launcher's mirroring stack end to end: a fake helper display,
 * the shell helper's attach call, pane displays, car touches, pane dividers, the mirror and touch
 * services, wireless-debugging pairing and the recovery job. RecordingDisplay stands in for the
 * helper's display binder and records each call as a text line, and remote() wraps it so calls
 * travel through Parcels the way they would between processes. Most tests first seed the
 * "launcher_connection" or "carview_launcher_demo" preference files and only then build views,
 * activities or services, so that state is read as they start. The calling uid and pid, pending
 * attach tokens and several static singletons outlive a single test, and resetCaller clears them
 * after each one.
 */
package com.garlalio.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.car.app.SessionInfo;
import androidx.car.app.testing.SessionController;
import androidx.car.app.testing.TestCarContext;
import androidx.car.app.testing.TestScreenManager;
import androidx.lifecycle.Lifecycle;

import com.garlalio.internal.AppLauncherView;
import com.garlalio.internal.AppServices;
import com.garlalio.internal.AutoRestoreState;
import com.garlalio.internal.CarSession;
import com.garlalio.internal.DividerSeekBarView;
import com.garlalio.internal.HelperProcessMonitor;
import com.garlalio.internal.LauncherShellMath;
import com.garlalio.internal.LauncherView;
import com.garlalio.internal.SecondaryDisplay;
import com.garlalio.internal.ShellMarkers;
import com.garlalio.internal.ShellServiceClient;
import com.garlalio.internal.WirelessDebugController;
import com.nghien.carviewapp.duodirect.auto.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/** Mirroring to the car: the shell helper attaching its display, and the display binder calls; car touches on a pane; pane dividers; the full-screen launcher behind the integrity check; the phone launcher; wireless-debugging pairing and recovery. */
@RunWith(RobolectricTestRunner.class)
public class LauncherDisplayTest {
    /**
     * Runs after every test, because the faked binder caller identity, attach tokens and static
     * singletons are static state that the next test would otherwise inherit.
     */
    @After
    public void resetCaller() {
        ShadowBinder.reset();
        // Clears tokens that a test registered but never used, so a later attach call cannot
        // consume them.
        LauncherDisplayProvider.pendingConsumers.clear();
        // A launcher session ends, and the singletons that hold this test's application go with it.
        WirelessDebugController.onSessionEnd(RuntimeEnvironment.getApplication());
        // Both singletons are dropped so a later test builds new instances for its own application
        // instead of reusing ones built around this test's application.
        AutoRestoreState.sInstance = null;
        AppServices.instance = null;
    }

    /** A display that records the calls it gets. */
    static final class RecordingDisplay extends ILauncherDisplay.Stub {
        /**
         * Each entry is a verb followed by its arguments. The tests compare whole lists, so both
         * the order of calls and the exact text format matter.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void back(int displayId) { calls.add("back " + displayId); }
        /**
         * The fixed 12 gives the proxy test a value it can check after the return travels back
         * through the reply Parcel.
         */
        @Override public int connectUsbBluetooth(String address) { calls.add("bt " + address); return 12; }
        /**
         * The returned id is 40 plus the requested one: display 1 becomes 41, 2 becomes 42 and 0
         * becomes 40. The tests below expect exactly these ids in later calls.
         */
        @Override public int create(int displayId, int width, int height, Surface surface) { calls.add("create " + displayId + " " + width + "x" + height); return 40 + displayId; }
        /**
         * Only the key code is recorded. KEYCODE_MEDIA_NEXT shows up as "key 87".
         */
        @Override public boolean dispatchMediaKey(KeyEvent event) { calls.add("key " + event.getKeyCode()); return true; }
        @Override public void gesture(int displayId, int x1, int y1, int x2, int y2, long duration, boolean tap) {
            calls.add("gesture " + displayId + " " + x1 + "," + y1 + " " + x2 + "," + y2 + " " + duration + " " + tap);
        }
        @Override public void launch(int displayId, String component) { calls.add("launch " + displayId + " " + component); }
        /**
         * mediaState, steeringState and openMediaAudio record nothing or return only data, so they
         * never add an entry to the call list.
         */
        @Override public Bundle mediaState() { Bundle b = new Bundle(); b.putString("title", "song"); return b; }
        @Override public void openMaps(int displayId, String query, boolean navigate) { calls.add("maps " + query + " " + navigate); }
        @Override public ParcelFileDescriptor openMediaAudio(int rate, int channels) { calls.add("audio " + rate + " " + channels); return null; }
        @Override public void openWaze(int displayId, String query, boolean navigate) { calls.add("waze " + query + " " + navigate); }
        @Override public void release(int displayId) { calls.add("release " + displayId); }
        @Override public void resize(int displayId, int width, int height) { calls.add("resize " + displayId + " " + width + "x" + height); }
        /**
         * Any density above 320 throws before anything is recorded. A rejected density therefore
         * leaves no line, and the tests pass 480 to trigger this path.
         */
        @Override public void setDensity(int displayId, int density) {
            if (density > 320) throw new IllegalArgumentException("Invalid density");
            calls.add("density " + displayId + " " + density);
        }
        @Override public Bundle steeringState() { Bundle b = new Bundle(); b.putInt("status", 4); return b; }
    }

    /** A binder that hides its local interface, so calls cross through Parcels as from another process. */
    private static IBinder remote(Binder binder) {
        // queryLocalInterface returns null, so Stub.asInterface cannot hand back the stub itself
        // and builds a proxy instead. onTransact then forwards the raw transaction code and
        // Parcels to the real binder, so every argument and reply is marshalled.
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                    throws android.os.RemoteException {
                // The transaction is passed on unchanged. An exception thrown by the wrapped stub
                // reaches the proxy through this reply Parcel, and the density test relies on
                // that.
                return binder.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void helperAttachNeedsShellUidAndAOneTimeToken() {
        LauncherDisplayProvider provider = Robolectric.buildContentProvider(LauncherDisplayProvider.class).create().get();
        RecordingDisplay display = new RecordingDisplay();
        Bundle extras = new Bundle();
        extras.putBinder("display", display);
        // The default calling uid is not the shell's, so attach is refused with an exception even
        // though token and extras are present.
        assertThrows(SecurityException.class, () -> provider.call("attach", "t1", extras));

        // 2000 is Android's shell uid. The pid is set as well so the reply can be checked for it.
        ShadowBinder.setCallingUid(2000);
        ShadowBinder.setCallingPid(4321);
        // An unregistered token gets an empty Bundle, not an exception.
        assertTrue(provider.call("attach", "unknown", extras).isEmpty());
        AtomicReference<ILauncherDisplay> got = new AtomicReference<>();
        // Registers token t1 with a consumer that captures the display binder it receives.
        LauncherDisplayProvider.pendingConsumers.put("t1", (BiConsumer<ILauncherDisplay, Bundle>) (d, b) -> got.set(d));
        // The reply carries "accepted", the app's own uid, the caller's pid as "helper_pid" (4321)
        // and a phone-state binder for the helper to call back on.
        Bundle reply = provider.call("attach", "t1", extras);
        assertTrue(reply.getBoolean("accepted"));
        assertEquals(Process.myUid(), reply.getInt("uid"));
        assertEquals(4321, reply.getInt("helper_pid"));
        assertNotNull(ILauncherPhoneState.Stub.asInterface(reply.getBinder("phone_state")));
        // The consumer receives the same object that was put under "display" in the extras.
        assertSame(display, got.get());
        // The token is used up.
        assertTrue(provider.call("attach", "t1", extras).isEmpty());
    }

    @Test
    public void displayCallsCrossTheBinderIntact() throws Exception {
        RecordingDisplay display = new RecordingDisplay();
        ILauncherDisplay proxy = ILauncherDisplay.Stub.asInterface(remote(display));
        // Checks that the calls really go through a proxy and not straight to the local stub.
        assertFalse(proxy instanceof RecordingDisplay);
        // Display 1 comes back as 41, and the following calls use that id.
        assertEquals(41, proxy.create(1, 800, 480, null));
        proxy.gesture(41, 1, 2, 300, 400, 250L, false);
        proxy.launch(41, "com.example/.Main");
        proxy.openWaze(41, "Ha Noi", true);
        assertTrue(proxy.dispatchMediaKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        assertEquals("song", proxy.mediaState().getString("title"));
        assertEquals(4, proxy.steeringState().getInt("status"));
        assertEquals(12, proxy.connectUsbBluetooth("AA:BB"));
        // An exception thrown by the display reaches the caller.
        assertThrows(IllegalArgumentException.class, () -> proxy.setDensity(41, 480));
        proxy.release(41);
        // The expected list has no entries for mediaState, steeringState or the rejected density,
        // because those record nothing. Each remaining argument, such as the 250 ms duration and
        // the false tap flag, arrived through the Parcel intact.
        assertEquals(List.of("create 1 800x480", "gesture 41 1,2 300,400 250 false", "launch 41 com.example/.Main",
                "waze Ha Noi true", "key 87", "bt AA:BB", "release 41"), display.calls);
    }

    @Test
    public void phoneStateAnswersOnlyTheHelperProcess() throws Exception {
        // The 99 passed here is the pid that a caller must present later.
        PhoneStateBinder binder = new PhoneStateBinder(RuntimeEnvironment.getApplication(), 99);
        ILauncherPhoneState proxy = ILauncherPhoneState.Stub.asInterface(remote(binder));
        // The default caller is neither the shell uid nor pid 99, so the query is refused.
        assertThrows(SecurityException.class, proxy::isPhoneUnlocked);
        // Once both uid 2000 and pid 99 are set, the same proxy call is answered.
        ShadowBinder.setCallingUid(2000);
        ShadowBinder.setCallingPid(99);
        assertTrue(proxy.isPhoneUnlocked());
    }

    /** A pane display is created, sized and scaled through the helper. */
    @Test
    public void paneDisplayGoesThroughTheHelper() throws Exception {
        RecordingDisplay helper = new RecordingDisplay();
        ILauncherDisplay proxy = ILauncherDisplay.Stub.asInterface(remote(helper));
        // Requesting display 2 gives pane id 42 from the helper. All later pane calls go out with
        // 42.
        SecondaryDisplay pane = new SecondaryDisplay(RuntimeEnvironment.getApplication(), proxy, 2, 960, 540, null);
        assertEquals(42, pane.displayId);
        pane.setDensity(200);
        // resize2 becomes two helper calls, a resize followed by a density change, as the expected
        // list shows.
        pane.resize2(1280, 720, 240);
        assertEquals(List.of("create 2 960x540", "density 42 200", "resize 42 1280x720", "density 42 240"), helper.calls);
        // 480 is above the 320 limit, so the helper's exception crosses the binder and out of
        // pane.setDensity. Because it throws first, no density line is added.
        assertThrows(IllegalArgumentException.class, () -> pane.setDensity(480));
    }

    @Test
    public void helperLifecycleReachesTheApp() throws Exception {
        HelperProcessMonitor monitor = new HelperProcessMonitor(RuntimeEnvironment.getApplication());
        // The monitor is used only through its ResultReceiver side, the same way a helper process
        // would report to it.
        ResultReceiver lifecycle = monitor;
        // Result code 0 carries the stat Bundle of the current process, so the pid stored
        // afterwards must equal this process's pid.
        lifecycle.send(0, HelperProcessMonitor.readSelfStat());
        // The main looper is idled so that results handed to the receiver have been processed
        // before the monitor's fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Process.myPid(), monitor.helperStat.getInt("pid"));
        // A zero-wait check shows the latch is still closed after code 0.
        assertFalse(monitor.wakeLatch.await(0, TimeUnit.MILLISECONDS));
        // Result code 3 becomes the exit code and releases the wake latch.
        lifecycle.send(3, Bundle.EMPTY);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, monitor.exitCode);
        assertTrue(monitor.wakeLatch.await(0, TimeUnit.MILLISECONDS));
        // The last request is set by hand so the logged event line can be checked for it.
        monitor.lastRequest = "PING";
        monitor.sendEvent(37);
        // sendEvent writes to the "events" string in "launcher_connection". The line for event 37
        // must include both the request and the exit code recorded above.
        String events = RuntimeEnvironment.getApplication().getSharedPreferences("launcher_connection", 0).getString("events", "");
        assertTrue(events, events.contains(" 37 request=PING ") && events.contains(" exit=3"));
    }

    @Test
    public void shellRepliesCarryTheExitCode() {
        // notEqual compares the expected exit code with the number after END_MARKER. "0" after the
        // marker matches 0, so the result is false.
        assertFalse(LauncherShellMath.notEqual(0, "Starting: Intent\n" + ShellMarkers.END_MARKER + "0\n"));
        // A trailing 1 after the marker differs from 0, so the result is true.
        assertTrue(LauncherShellMath.notEqual(0, "Error: bad component\n" + ShellMarkers.END_MARKER + "1\n"));
        // Output with no marker at all also counts as a mismatch.
        assertTrue(LauncherShellMath.notEqual(0, "cut off before the marker"));
        // The query is percent-encoded, with the space as %20 and the apostrophe as %27, and
        // navigate=true adds "navigate=yes".
        assertEquals("https://waze.com/ul?q=Ha%20Noi%27s&navigate=yes", LauncherShellMath.buildWazeUri("Ha Noi's", true));
        // A query made only of blanks is rejected.
        assertThrows(IllegalArgumentException.class, () -> LauncherShellMath.buildWazeUri("   ", false));
    }

    /** In help mode a car tap holds a pane divider, car scrolls move it, and the ratio is kept 180 ms after the last one. */
    @Test
    public void carDragOfAPaneDividerIsSavedWhenItStops() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("carview_launcher_demo", Context.MODE_PRIVATE);
        // The setup flag and layout mode are committed before the layout is built, so the layout
        // reads them as it starts.
        prefs.edit().putBoolean("setup_complete", true).putInt("layout_mode_v3", 0).commit();
        DuoLauncherLayout layout = new DuoLauncherLayout(context, context);
        layout.helpMode = true;
        // An exact 1200x600 measure and layout gives the dividers real sizes and positions.
        // Without it their bounds would be empty.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1200, 600);
        DividerSeekBarView divider = layout.paneGrid.dividers[0];
        // The divider's own bounds are mapped into layout coordinates so the touch below lands on
        // its center.
        android.graphics.Rect bounds = new android.graphics.Rect(0, 0, divider.getWidth(), divider.getHeight());
        layout.offsetDescendantRectToMyCoords(divider, bounds);
        // Before any tap has grabbed the divider, dragBy refuses the move.
        assertFalse(divider.dragBy(-100, 0));

        // In help mode, a down event on the divider makes it the handle being dragged.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0);
        layout.dispatchTouchEvent(down);
        assertSame(divider, layout.draggedHandle);
        float before = layout.ratioFirst;
        // A drag of -100 px along x increases the first pane's ratio.
        assertTrue(divider.dragBy(-100, 0));
        assertTrue(layout.ratioFirst > before);
        // Nothing is saved while the drag is still going on.
        assertFalse(prefs.contains("ratio_first_v3_0"));
        // 180 ms passes with no further drag, and then the current ratio is written under
        // "ratio_first_v3_0".
        shadowOf(Looper.getMainLooper()).idleFor(180, TimeUnit.MILLISECONDS);
        assertEquals(layout.ratioFirst, prefs.getFloat("ratio_first_v3_0", 0f), 0f);
        layout.destroy();
    }

    /** The full-screen launcher's car service and its screen both stop at the integrity check. */
    @Test
    public void fullscreenLauncherIsBehindTheIntegrityCheck() {
        LauncherFullscreenService service = Robolectric.buildService(LauncherFullscreenService.class).create().get();
        // The car service refuses to create a session and throws.
        assertThrows(SecurityException.class, () -> service.onCreateSession(SessionInfo.DEFAULT_SESSION_INFO));
        TestCarContext car = TestCarContext.createCarContext(RuntimeEnvironment.getApplication());
        // The session is driven directly through the car-app testing library, with a test car
        // context.
        SessionController session = new SessionController(new CarSession(), car, new Intent(Intent.ACTION_MAIN));
        // Moving the session to CREATED throws as well.
        assertThrows(SecurityException.class, () -> session.moveToState(Lifecycle.State.CREATED));
        // The check fails before any screen is pushed.
        assertTrue(car.getCarService(TestScreenManager.class).getScreensPushed().isEmpty());
    }

    /** The phone launcher reopens the quick mirror setup when started from the app drawer, never as home. */
    @Test
    public void launcherReopensQuickSetupFromTheAppDrawerOnly() {
        Context app = RuntimeEnvironment.getApplication();
        // Simple mode and "mirror_used" are set, the state in which quick setup can reopen.
        app.getSharedPreferences("launcher_connection", 0).edit().putBoolean("simple_mode", true).putBoolean("mirror_used", true).commit();
        Intent drawer = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity is only built, not created, so this test exercises startQuickSetupIfNeeded
        // by itself, without the activity lifecycle.
        LauncherDemoActivity launcher = Robolectric.buildActivity(LauncherDemoActivity.class, drawer).get();
        // The same drawer intent with the HOME category added starts nothing.
        launcher.startQuickSetupIfNeeded(new Intent(drawer).addCategory(Intent.CATEGORY_HOME));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // The plain app-drawer intent starts LauncherSetupActivity with the "duo_quick_start" flag
        // set.
        launcher.startQuickSetupIfNeeded(drawer);
        Intent setup = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LauncherSetupActivity.class.getName(), setup.getComponent().getClassName());
        assertTrue(setup.getBooleanExtra("duo_quick_start", false));
    }

    /** The car launcher in simple mode (its dashboard), sized as an 800x480 car surface. */
    private static LauncherView carDashboard(Application app) {
        // Enables the LauncherDemoActivity component before the view is built, just as the
        // pairing, pane and recovery setups below do.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, LauncherDemoActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        // Simple mode is committed before the view is built, so it opens on its dashboard.
        app.getSharedPreferences("launcher_connection", 0).edit().putBoolean("simple_mode", true).commit();
        LauncherView car = new LauncherView(app, true, () -> { });
        // The view is resumed and then given an exact 800x480 measure and layout, so touch
        // coordinates such as 400,240 fall at its center.
        car.onResume();
        car.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        car.layout(0, 0, 800, 480);
        return car;
    }

    /** The mirror service started with the user's capture consent (a projection token as the consent screen hands it back). */
    private static ServiceController<LauncherMirrorService> startMirror() {
        // The token carries a dynamic-proxy IMediaProjection that answers true to any boolean
        // method, 0 to any int method and null to everything else. Projection calls made by the
        // service therefore return these values without a real capture session.
        Binder token = new Binder();
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(), new Class<?>[] {IMediaProjection.class},
                (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? (Object) 0 : null), IMediaProjection.class.getName());
        Bundle granted = new Bundle();
        // EXTRA_MEDIA_PROJECTION is the key under which the platform's consent result carries the
        // projection binder.
        granted.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        // The consent result is nested as the "consent" extra. The service is created and then
        // started with startId 1.
        return Robolectric.buildService(LauncherMirrorService.class, new Intent().putExtra("consent", new Intent().putExtras(granted))).create().startCommand(0, 1);
    }

    /** The car dashboard shows the mirrored phone; stopped from the notification, the app stays up and the car view is back to its dashboard. */
    @Test
    public void stoppingTheMirrorLeavesTheCarDashboard() {
        Application app = RuntimeEnvironment.getApplication();
        LauncherView car = carDashboard(app);
        ServiceController<LauncherMirrorService> mirror = startMirror();
        // While the mirror runs, the dashboard's status line is hidden.
        assertEquals(View.GONE, car.dashboardController.statusView.getVisibility());
        // The mirror's notification has id 7402, and its first action is the stop action.
        Notification.Action stop = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7402).actions[0];
        // The stop action's saved intent is sent back to the same service as start command 2,
        // which is what tapping the action would deliver.
        mirror.withIntent(shadowOf(stop.actionIntent).getSavedIntent()).startCommand(0, 2);
        // Stopping itself only marks the service as stopped here, so destroy is called to run its
        // teardown.
        assertTrue(shadowOf(mirror.get()).isStoppedBySelf());
        mirror.destroy();
        // After teardown the status line is visible again with the duo_share_start text, and the
        // dashboard is enabled.
        assertEquals(car.getContext().getString(R.string.duo_share_start), car.dashboardController.statusView.getText().toString());
        assertEquals(View.VISIBLE, car.dashboardController.statusView.getVisibility());
        assertTrue(car.dashboardView.enabled);
        // Voice input on the dashboard: the status line steps aside for the voice overlay.
        car.dashboardController.prepareInput();
        assertEquals(View.GONE, car.dashboardController.statusView.getVisibility());
        car.destroy();
    }

    /** A car tap on the mirrored phone goes out as a tap gesture of the touch service, as far as its manifest entry lets it perform gestures. */
    @Test
    public void carTapOnTheMirrorIsDispatchedAsAGesture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherView car = carDashboard(app);
        ServiceController<LauncherMirrorService> mirror = startMirror();
        // The ResolveInfo wraps the touch service's manifest entry with its meta-data, so
        // AccessibilityServiceInfo reads the capabilities the manifest declares.
        ResolveInfo entry = new ResolveInfo();
        entry.serviceInfo = app.getPackageManager().getServiceInfo(new ComponentName(app, LauncherMirrorTouchService.class), PackageManager.GET_META_DATA);
        ServiceController<LauncherMirrorTouchService> touch = Robolectric.buildService(LauncherMirrorTouchService.class).create();
        // Gesture dispatch is allowed only if those declared capabilities include performing
        // gestures.
        shadowOf(touch.get()).setCanDispatchGestures((new AccessibilityServiceInfo(entry, app).getCapabilities()
                & AccessibilityServiceInfo.CAPABILITY_CAN_PERFORM_GESTURES) != 0);
        touch.get().onServiceConnected();
        View target = car.dashboardController.targetView;
        // A press at the center of the 800x480 surface, released 60 ms later.
        target.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 400, 240, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(1000, 1060, MotionEvent.ACTION_UP, 400, 240, 0));
        // No toast appears, so the tap raised no error message.
        assertNull(ShadowToast.getLatestToast());
        // The dispatched stroke lasts 50 ms, even though the car press lasted 60 ms.
        assertEquals(50, shadowOf(touch.get()).getGesturesDispatched().get(0).description().getStroke(0).getDuration());
        // Teardown runs in the reverse order of setup.
        touch.destroy();
        mirror.destroy();
        car.destroy();
    }

    /** A car tap on a pane reaches the helper's display as one tap gesture, and the pane is free for the next. */
    @Test
    public void carTapOnAPaneReachesTheHelperDisplay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The setup flag, layout mode and hidden pane are committed before the layout is built, so
        // it reads them on construction.
        context.getSharedPreferences("carview_launcher_demo", Context.MODE_PRIVATE).edit().putBoolean("setup_complete", true)
                .putInt("layout_mode_v3", 0).putInt("hidden_pane_v3", 2).commit();
        DuoLauncherLayout layout = new DuoLauncherLayout(context, context);
        // The layout is set to accept pane touches without being measured or laid out.
        layout.interactive = true;
        AppLauncherView pane = layout.panes[0];
        RecordingDisplay helper = new RecordingDisplay();
        // Requesting display 0 from the helper gives id 40, and that id appears in the recorded
        // gesture.
        pane.virtualDisplay = new SecondaryDisplay(context, ILauncherDisplay.Stub.asInterface(remote(helper)), 0, 960, 540, null);
        pane.creating = true;
        // Down and up 100 ms apart at 0,0 make a tap. The recorded gesture shows a 0,0 to 0,0
        // stroke, 100 ms long, with the tap flag set to true.
        pane.textureView.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 0, 0, 0));
        pane.textureView.dispatchTouchEvent(MotionEvent.obtain(1000, 1100, MotionEvent.ACTION_UP, 0, 0, 0));
        // An empty task is queued on the shell executor and awaited for up to 10 s, which gives
        // the gesture work queued before it time to run.
        ShellServiceClient.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        assertEquals("gesture 40 0,0 0,0 100 true", helper.calls.get(helper.calls.size() - 1));
        // After the gesture the pane's busy flag is clear again, so it can take the next touch.
        assertFalse(pane.busy.get());
        layout.destroy();
    }

    /** Pairing's setup: on a phone never paired, "Connect" starts the pairing, whose notification asks for the code. */
    @Test
    public void connectOnANeverPairedPhoneStartsPairing() {
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, LauncherDemoActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        // setup() runs the whole lifecycle so the page views exist before they are searched.
        LauncherAdvancedSetupActivity setup = Robolectric.buildActivity(LauncherAdvancedSetupActivity.class).setup().get();
        // The buttons sit as direct children of the first child of the content view's first child.
        ViewGroup page = (ViewGroup) ((ViewGroup) ((ViewGroup) setup.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            // Clicks every direct child that is a Button labelled launcher_connect.
            if (page.getChildAt(i) instanceof Button b && b.getText().toString().equals(setup.getString(R.string.launcher_connect))) b.performClick();
        }
        // The service that the click started is built from that same intent and started with
        // startId 1.
        Robolectric.buildService(LauncherPairingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The pairing notification has id 7301, and its text asks for the code.
        Notification pairing = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7301);
        assertEquals(app.getString(R.string.launcher_pair_notification), shadowOf(pairing).getContentText().toString());
    }

    /** A code typed into the pairing notification reaches the pairing attempt; with no adb daemon to pair with it ends as a failed pairing. */
    @Test
    public void pairingCodeFromTheNotificationEndsAsAFailedPairing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, LauncherDemoActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        // This time the activity is only created, and startSetup is called directly instead of
        // through a button click.
        LauncherAdvancedSetupActivity setup = Robolectric.buildActivity(LauncherAdvancedSetupActivity.class).create().get();
        setup.startSetup();
        Intent start = shadowOf(app).getNextStartedService();
        LauncherPairingService service = Robolectric.buildService(LauncherPairingService.class, start).create().startCommand(0, 1).get();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification.Action action = shadowOf(notifications).getNotification(7301).actions[0];
        // The action's saved intent is copied so the typed reply can be attached to it without
        // changing the original.
        Intent reply = new Intent(shadowOf(action.actionIntent).getSavedIntent());
        Bundle typed = new Bundle();
        // The code is sent with spaces on both sides, under the "pairing_code" key.
        typed.putCharSequence("pairing_code", " 123456 ");
        // Attaches the code as RemoteInput results, the way the system does when the user replies
        // from the notification.
        RemoteInput.addResultsToIntent(action.getRemoteInputs(), reply, typed);
        // The reply reaches the running service as start command 2.
        service.onStartCommand(reply, 0, 2);
        // The attempt is still running at this point.
        assertTrue(service.busy);
        // The attempt runs on the AutoRestoreState executor. An empty task, awaited for up to 30
        // s, is queued behind it.
        AutoRestoreState.getInstance(app).executor.submit(() -> { }).get(30, TimeUnit.SECONDS);
        // Idling the main looper applies whatever result the attempt posted back.
        shadowOf(Looper.getMainLooper()).idle();
        // The failed attempt clears both flags, shows launcher_pair_failed in notification 7301,
        // and leaves "paired" false.
        assertFalse(service.busy || service.pairingActive);
        assertEquals(app.getString(R.string.launcher_pair_failed),
                shadowOf(shadowOf(notifications).getNotification(7301)).getContentText().toString());
        assertFalse(app.getSharedPreferences("launcher_connection", 0).getBoolean("paired", false));
    }

    /** Paired and granted, advanced mode, the pane launcher set up with Waze and Maps in its two panes. */
    private static void setUpPanes(Application app) {
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, LauncherDemoActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        // Paired, with simple_mode false (advanced mode), which the car and home launchers read
        // when they build their panes.
        app.getSharedPreferences("launcher_connection", 0).edit().putBoolean("paired", true).putBoolean("simple_mode", false).commit();
        // The permission is granted in advance, the same as after a successful pairing.
        shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        // app_0 and app_1 are "package/activity" component strings, each with its own label. Pane
        // 2 is hidden.
        app.getSharedPreferences("carview_launcher_demo", Context.MODE_PRIVATE).edit().putBoolean("setup_complete", true)
                .putInt("layout_mode_v3", 0).putInt("hidden_pane_v3", 2)
                .putString("app_0", "com.waze/com.waze.FreeMapAppActivity").putString("label_0", "Waze")
                .putString("app_1", "com.google.android.apps.maps/com.google.android.maps.MapsActivity").putString("label_1", "Maps").commit();
    }

    /** What the panes of a launcher view show: each visible pane's app (its menu names it). */
    private static List<String> paneApps(LauncherView view) {
        List<String> shown = new ArrayList<>();
        // The first child must be the player controller. Otherwise the view is showing something
        // other than the panes, and the test fails here.
        assertSame(view.playerController, view.getChildAt(0));
        for (AppLauncherView pane : view.playerController.panes) {
            // Hidden panes are skipped. Each visible pane is named by its menu button's content
            // description.
            if (pane.getVisibility() == View.VISIBLE) shown.add(pane.menuButton.getContentDescription().toString());
        }
        return shown;
    }

    /** Once set up, the car launcher shows its panes with the apps chosen for them. */
    @Test
    public void carLauncherShowsTheChosenAppsInPanes() {
        Application app = RuntimeEnvironment.getApplication();
        setUpPanes(app);
        LauncherView car = new LauncherView(app, true, () -> { });
        car.onResume();
        // Pending main-looper work runs first, so the panes have their apps before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only two panes are listed, Waze and then Maps, each formatted with
        // launcher_ui_pane_menu.
        assertEquals(List.of(app.getString(R.string.launcher_ui_pane_menu, "Waze"), app.getString(R.string.launcher_ui_pane_menu, "Maps")), paneApps(car));
        car.destroy();
    }

    /** As the home screen, the phone launcher shows the same panes. */
    @Test
    public void homeLauncherShowsThePanes() {
        Application app = RuntimeEnvironment.getApplication();
        setUpPanes(app);
        // A HOME intent started through setup(), as the system starts a home screen.
        ActivityController<LauncherDemoActivity> home = Robolectric.buildActivity(LauncherDemoActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(app.getString(R.string.launcher_ui_pane_menu, "Waze"), app.getString(R.string.launcher_ui_pane_menu, "Maps")),
                paneApps(home.get().displayView));
        // The activity is paused, stopped and destroyed so its views are torn down.
        home.pause().stop().destroy();
    }

    /** The restore switch keeps the recovery job pending across reboots; run after a reboot (no session in the process), it turns wireless debugging back on. */
    @Test
    public void restoreSwitchKeepsTheRecoveryJobThatRestoresAfterAReboot() {
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, LauncherDemoActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        // Paired, with the during-session restore setting turned off.
        app.getSharedPreferences("launcher_connection", 0).edit().putBoolean("paired", true)
                .putBoolean("auto_restore_wireless_during_session", false).commit();
        // The active network is given a Wi-Fi transport, so the code sees Wi-Fi as connected.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        LauncherSetupActivity setup = Robolectric.buildActivity(LauncherSetupActivity.class).create().get();
        // Turning the restore switch on schedules recovery job 7304.
        setup.restoreWirelessSwitch.performClick();
        JobInfo recovery = setup.getSystemService(JobScheduler.class).getPendingJob(7304);
        // A persisted job is kept across device reboots.
        assertTrue(recovery.isPersisted());
        assertEquals(LauncherRecoveryJob.class.getName(), recovery.getService().getClassName());
        // onStartJob returns false, meaning its work finished during the call. No session is
        // active in this process, so it turns "adb_wifi_enabled" on right away.
        assertFalse(Robolectric.buildService(LauncherRecoveryJob.class).create().get().onStartJob(null));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "adb_wifi_enabled", 0));
    }

    /** The recovery job turns wireless debugging back on during a session only while the app holds WRITE_SECURE_SETTINGS. */
    @Test
    public void recoveryJobRestoresWirelessDebuggingOnlyWithSecureSettings() {
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, LauncherDemoActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        // Paired and in advanced mode, with Wi-Fi active as in the previous test.
        app.getSharedPreferences("launcher_connection", 0).edit().putBoolean("paired", true).putBoolean("simple_mode", false).commit();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // Marks a session as active. The finally block clears it so later tests start without one.
        WirelessDebugController.duoSessionActive = true;
        try {
            LauncherRecoveryJob job = Robolectric.buildService(LauncherRecoveryJob.class).create().get();
            // Without WRITE_SECURE_SETTINGS the job still returns false, and the global setting
            // stays 0.
            assertFalse(job.onStartJob(null));
            assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "adb_wifi_enabled", 0));
            // After the grant, the same job object turns the setting on.
            shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
            assertFalse(job.onStartJob(null));
            assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "adb_wifi_enabled", 0));
            // The default passed here is true, so reading false shows the job stored
            // "restore_failed" as false.
            assertFalse(app.getSharedPreferences("launcher_connection", 0).getBoolean("restore_failed", true));
        } finally {
            WirelessDebugController.duoSessionActive = false;
        }
    }
}
