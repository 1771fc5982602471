/*
 * Runs one deferred action per instance: the constructor stores an opcode plus a target and an
 * argument, and run() switches on the opcode, casts both objects to the types that branch expects
 * and calls into them. Most branches are a few lines that forward to the target, often after
 * checking that it is still open or still owns the argument. Two longer branches live in their own
 * methods: connectCarWifi joins a car's Wi-Fi network and opens a TCP socket on it, and
 * applyLayoutOrder reassigns launcher panes to a requested app order. The two polling branches
 * repost their owner's refresh task in a finally block, so each run schedules the next one.
 */
package com.garlalio.internal;

import androidx.credentials.CredentialManagerCallback;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.RouteInfo;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.view.Surface;
import android.widget.Toast;

import androidx.car.app.CarContext;

import com.garlalio.duo.api.ProjectionEngine;
import com.garlalio.youtube.DirectProjectionService;
import com.garlalio.youtube.DuoLauncherLayout;
import com.garlalio.youtube.ILauncherDisplay;
import com.garlalio.youtube.LauncherMirrorService;
import com.garlalio.youtube.MainActivity;
import com.garlalio.youtube.QrSplitLayout;
import com.nghien.carviewapp.duodirect.auto.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

public final class ActionTask
        implements Runnable {
    /**
     * target and argument are cast per branch in run(), so their runtime types must match the
     * opcode; a mismatch only shows up when run() executes, as a ClassCastException.
     */
    public final Object argument;
    public final Object target;
    public final int opcode;
    /**
     * Nothing is validated here; an opcode outside 0–28 is not rejected but reaches the default
     * branch of run().
     */
    public ActionTask(int opcode, Object target, Object argument) {
        this.opcode = opcode;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Expects a WirelessEventForwarder target and WirelessCredentials argument. The calling thread
     * blocks for up to 35 seconds on the network latch plus 10 seconds on the connect. Success
     * calls wirelessEngine.joined() and then successCallback; every failure ends in wc.fail(); a
     * closed session returns without reporting anything.
     */
    private final void connectCarWifi() {
        final WirelessEventForwarder session = (WirelessEventForwarder) this.target;
        final ProjectionEngine.WirelessCredentials credentials = (ProjectionEngine.WirelessCredentials) this.argument;
        WirelessConnection wc = session.session;
        // Closed check before any system request is made, so a session that is already closed
        // registers no network callback.
        if (wc.closed.get()) return;
        final ConnectivityManager connectivityManager = wc.context.getSystemService(ConnectivityManager.class);
        try {
            // WifiNetworkSpecifier needs API 29; the failure below reaches fail().
            if (android.os.Build.VERSION.SDK_INT < 29) throw new IOException("Wi-Fi network requests need Android 10");
            // MacAddress.fromString throws IllegalArgumentException for a malformed BSSID; that
            // exception, and any the builder throws for a bad SSID or passphrase, is caught below
            // and reported as invalid credentials.
            WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder().setSsid(credentials.ssid).setBssid(MacAddress.fromString(credentials.bssid));
            // A security value of 32 selects a WPA3 passphrase; every other value uses WPA2.
            if (credentials.security == 32)
                builder.setWpa3Passphrase(credentials.password);
            else
                builder.setWpa2Passphrase(credentials.password);
            final NetworkRequest req = new NetworkRequest.Builder().addTransportType(1).removeCapability(12).setNetworkSpecifier(builder.build()).build();
            final CountDownLatch[] readyLatch = {new CountDownLatch(1)};
            wc.readyLatch = readyLatch[0];
            AtomicReference<Network> readyNetwork = new AtomicReference<>();
            // The wait below depends on this callback setting readyNetwork and counting down the
            // latch; the latch is also stored on wc.readyLatch.
            NetworkAvailabilityCallback callback = new NetworkAvailabilityCallback(wc, readyNetwork, readyLatch[0]);
            // The closed check is repeated while holding wc.lock, so the callback is stored and
            // the request issued only if the session was still open at that moment.
            synchronized (wc.lock) {
                if (wc.closed.get()) return;
                wc.networkCallback = callback;
                // The system request times out after 30000 ms; the latch wait below allows 35 s,
                // leaving 5 s of margin for the callback to fire.
                connectivityManager.requestNetwork(req, callback, 30000);
            }
            // A timeout and a countdown without a network both become an IOException, which the
            // catch passes to fail().
            if (!readyLatch[0].await(35L, TimeUnit.SECONDS) || readyNetwork.get() == null)
                throw new IOException("Car Wi-Fi connection was not approved or is unavailable");
            if (wc.closed.get()) return;
            Network network = readyNetwork.get();
            String host = credentials.host;
            // With no host in the credentials, the first default route whose gateway passes
            // localWirelessAddress supplies the host; if none does, host stays empty and the check
            // below throws.
            if (host.isEmpty()) {
                LinkProperties props = connectivityManager.getLinkProperties(network);
                if (props != null) {
                    for (RouteInfo route : props.getRoutes()) {
                        if (route.isDefaultRoute() && route.getGateway() != null && ProjectionFactoryLoader.getFactory(wc.context).localWirelessAddress(route.getGateway().getHostAddress())) {
                            host = route.getGateway().getHostAddress();
                            break;
                        }
                    }
                }
            }
            // The host is checked whether it came from the credentials or from the gateway scan.
            if (!ProjectionFactoryLoader.getFactory(wc.context).localWirelessAddress(host))
                throw new IOException("Car Wi-Fi address is unavailable");
            // The socket comes from the network's own factory, so it is bound to the car network
            // rather than the device default.
            Socket socket = network.getSocketFactory().createSocket();
            // The socket is published on wc before connecting and the closed flag is checked
            // again; if a close happened in between, this code closes its own socket.
            wc.socket = socket;
            if (wc.closed.get()) {
                socket.close();
                return;
            }
            // Connect waits at most 10 s; afterwards each blocking read times out after 20 s, and
            // both streams get 64 KiB buffers.
            socket.connect(new InetSocketAddress(InetAddress.getByName(host), credentials.port), 10000);
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(20000);
            wc.inputStream = new BufferedInputStream(socket.getInputStream(), 65536);
            wc.outputStream = new BufferedOutputStream(socket.getOutputStream(), 65536);
            // Final closed check, so a session closed during the connect reports neither joined()
            // nor success.
            if (wc.closed.get()) return;
            wc.wirelessEngine.joined();
            wc.successCallback.accept(wc);
        } catch (IllegalArgumentException e) {
            wc.fail(new IOException("Car Wi-Fi credentials are invalid"));
        } catch (Exception e) {
            wc.fail(e);
        }
    }

    /**
     * Target is a DuoLauncherLayout and the argument is the requested apps in display order. All
     * requested apps are resolved first, and any missing one aborts with a toast before a pane or
     * preference is changed. Then panes are matched, reassigned, persisted and reordered, and the
     * layout is refreshed.
     */
    private final void applyLayoutOrder() {
        DuoLauncherLayout layout = (DuoLauncherLayout) this.target;
        @SuppressWarnings("unchecked")
        List<ServiceInfo2> order = (List) this.argument;
        // Ignored when the layout is destroyed, the list is empty, or it asks for more apps than
        // there are panes (for example 4 apps with 3 panes).
        if (layout.destroyed || order.isEmpty() || order.size() > layout.panes.length) return;
        List<ServiceInfo2> launchable = CarViewPrefs.queryLaunchableApps(layout.getContext());
        List<ServiceInfo2> selected = new ArrayList<>();
        // Each requested entry is swapped for the launchable entry with an equal component, so the
        // stored pane data comes from the current app query.
        for (ServiceInfo2 requested : order) {
            ServiceInfo2 found = null;
            for (ServiceInfo2 app : launchable) {
                if (app.component.equals(requested.component)) {
                    found = app;
                    break;
                }
            }
            if (found == null) {
                layout.showToast(R.string.launcher_quick_missing);
                return;
            }
            selected.add(found);
        }
        // From here on every requested app is resolved and the layout is changed.
        layout.paneGrid.clearDrag();
        AppLauncherView[] chosenPanes = new AppLauncherView[selected.size()];
        boolean[] used = new boolean[layout.panes.length];
        // First pass reuses a pane that already shows the same className, each pane at most once;
        // used is indexed by pane.slot, so slots must be below panes.length. Example: slots 0,1,2
        // show A,B,C and the order is [C,A]: chosenPanes becomes [slot 2, slot 0] and slot 1 stays
        // unused.
        for (int i = 0; i < selected.size(); ++i) {
            for (AppLauncherView pane : layout.panes) {
                if (!used[pane.slot]
                        && selected.get(i).className.equals(pane.appInfo.className)) {
                    chosenPanes[i] = pane;
                    used[pane.slot] = true;
                    break;
                }
            }
        }
        SharedPreferences.Editor editor = layout.prefs.edit();
        // Second pass gives each unmatched entry the first unused pane; because the list is no
        // longer than panes and each entry takes one pane, a free pane remains when slots are
        // distinct.
        for (int i = 0; i < selected.size(); ++i) {
            if (chosenPanes[i] == null) {
                for (AppLauncherView pane : layout.panes) {
                    if (!used[pane.slot]) {
                        chosenPanes[i] = pane;
                        used[pane.slot] = true;
                        break;
                    }
                }
            }
            AppLauncherView pane = chosenPanes[i];
            // Only panes whose component changes are reset: the display is released, the new app
            // is stored under "app_<slot>" and its packageName under "label_<slot>", and the pane
            // reloads.
            if (!selected.get(i).component.equals(pane.appInfo.component)) {
                pane.releaseDisplay();
                pane.appInfo = selected.get(i);
                editor.putString("app_" + pane.slot,
                        pane.appInfo.component.flattenToString())
                        .putString("label_" + pane.slot,
                                pane.appInfo.packageName);
                pane.updateMenuDescription();
                pane.resolveComponent();
                pane.showLoading();
            }
        }
        // Goes position by position: for position i it finds the pane that tileOrder places at i
        // and swaps that pane's slot with the slot of chosenPanes[i].
        for (int i = 0; i < selected.size(); ++i) {
            for (AppLauncherView pane : layout.panes) {
                if (layout.tileOrder.positionOf(pane.slot) == i) {
                    layout.tileOrder.swap(chosenPanes[i].slot, pane.slot);
                    break;
                }
            }
        }
        // singlePane is always the first chosen pane. hiddenPane becomes the last unused pane in
        // panes order; when every pane is used, it keeps its previous value.
        layout.singlePane = chosenPanes[0].slot;
        for (AppLauncherView pane : layout.panes) {
            if (!used[pane.slot]) {
                layout.hiddenPane = pane.slot;
            }
        }
        // The mode is reset only when its cell count differs from the number of apps: 1 app gives
        // mode 6, 2 give 0, 3 or more give 2. Ratios are reloaded for the new mode.
        if (Futures.getCellCount(layout.layoutMode) != selected.size()) {
            layout.layoutMode = selected.size() == 1 ? 6 : selected.size() == 2
                    ? 0
                    : 2;
            layout.loadRatios();
        }
        // The per-slot entries above and these layout entries are committed together by a single
        // apply().
        editor.putInt("layout_mode_v3", layout.layoutMode)
                .putInt("single_pane", layout.singlePane)
                .putInt("hidden_pane_v3", layout.hiddenPane)
                .putString("tile_order", layout.tileOrder.serialize()).apply();
        layout.refreshPanes();
        layout.closeOverlay();
        // refreshState() runs only while the layout is not connected.
        if (!layout.connected) {
            layout.refreshState();
        }
    }

    /**
     * Any Throwable from a branch, checked ones included, is rethrown unchanged through
     * rethrowUnchecked, so run() never wraps it.
     */
    @Override
    public final void run() {
        try {
            switch (this.opcode) {
                // Cases 0–28 are all listed below, so this branch handles only opcodes outside
                // that range.
                default:
                    ((CredentialManagerCallback) this.target).onResult((WrapperHolder) this.argument);
                    return;
                case 28:
                    ((TypefaceCallback) this.target).onTypeface((Typeface) this.argument);
                    return;
                case 27: {
                    QrSplitLayout layout = (QrSplitLayout) this.target;
                    SearchOverlayView overlay = (SearchOverlayView) this.argument;
                    // Removes the floating view only if this overlay is still current; a newer
                    // overlay stays in place.
                    if (layout.overlayView == overlay) {
                        layout.removeFloatingView(false);
                    }
                    return;
                }
                case 26: {
                    BrowserController2 player = (BrowserController2) this.target;
                    ExpiringToken item = (ExpiringToken) this.argument;
                    player.applyPendingSync(item);
                    return;
                }
                case 25: {
                    CarViewMediaPanel panel = (CarViewMediaPanel) this.target;
                    Context context = (Context) this.argument;
                    // Counts media files on the thread running this task, then posts the count to
                    // the panel's handler with a fixed mode of 1.
                    int count = AndroidUtil.countMediaFiles(context);
                    panel.handler.post(new MediaPanelTask(panel, count, 1));
                    return;
                }
                case 24: {
                    MainThreadValueHolder holder = (MainThreadValueHolder) this.target;
                    ValueObserver observer = (ValueObserver) this.argument;
                    holder.setValue(observer);
                    return;
                }
                case 23: {
                    MainActivity activity = (MainActivity) this.target;
                    String url = (String) this.argument;
                    // Nothing loads if the web view is gone or the activity is finishing. Autoplay
                    // needs four things: an external display or box mode, an interactive activity,
                    // a voice session that can start, and the voice autoplay preference.
                    if (activity.youtubeWebView == null || activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                    activity.loadYoutubeUrl(url,
                            (activity.onExternalDisplay || activity.isBoxModeActive())
                                    && activity.interactive && activity.canStartVoiceSession()
                                    && CarViewPrefs.isVoiceAutoPlayFirstResult(activity));
                    return;
                }
                case 22: {
                    ShellServiceClient client = (ShellServiceClient) this.target;
                    CountDownLatch latch = (CountDownLatch) this.argument;
                    // Rebinds only when the client is open, not already connecting, and the shell
                    // is missing or its binder is dead. A new readyLatch is set before bindService
                    // so waiters see the new binding.
                    if (!client.closed && (client.shell == null || !client.shell.asBinder().isBinderAlive()) && !client.connecting) {
                        client.shell = null;
                        client.readyLatch = new CountDownLatch(1);
                        client.bindService();
                    }
                    // The caller's latch is released on every path through this branch, whether or
                    // not a rebind started.
                    latch.countDown();
                    return;
                }
                case 21: {
                    ProjectionSession session = (ProjectionSession) this.target;
                    ILauncherDisplay ild = (ILauncherDisplay) this.argument;
                    // onReady is skipped once the session is closed.
                    if (!session.closed) {
                        session.onReady.accept(ild);
                    }
                    return;
                }
                case 20: {
                    VirtualDisplayScreen screen = (VirtualDisplayScreen) this.target;
                    CarContext carContext = (CarContext) this.argument;
                    // Teardown goes in this order: destroy the screen, stop the mirror service,
                    // record the event, shut down the app services, finish the car app.
                    screen.destroy();
                    LauncherMirrorService.stopMirrorService(carContext);
                    AppServices appServices = AppServices.getInstance(carContext);
                    ClosedStates.recordEvent(15);
                    appServices.shutdown();
                    carContext.finishCarApp();
                    return;
                }
                case 19: {
                    Consumer c = (Consumer) this.target;
                    ServiceInfo2 app = (ServiceInfo2) this.argument;
                    c.accept(app);
                    return;
                }
                case 18: {
                    DuoLauncherLayout l = (DuoLauncherLayout) this.target;
                    String extra = (String) this.argument;
                    CarViewPrefs.saveSpeedBubbleSource(l.getContext(), extra);
                    return;
                }
                case 17:
                    applyLayoutOrder();
                    return;
                case 16: {
                    InputStream stream = (InputStream) this.target;
                    ByteArrayOutputStream output = (ByteArrayOutputStream) this.argument;
                    // Copies the stream into the buffer, keeping at most 16 KiB
                    try (InputStream input = stream) {
                        byte[] buffer = new byte[1024];
                        int read;
                        // Reading continues to the end of the stream after the 16 KiB cap,
                        // discarding the excess. Example: with 16000 bytes stored and 1024 read,
                        // only 384 are written. Errors are swallowed and try-with-resources closes
                        // the input.
                        while ((read = input.read(buffer)) != -1) {
                            // Each write holds the output's monitor, so the size check and the
                            // write happen together for other code that locks the same buffer.
                            synchronized (output) {
                                if (output.size() < 16384) {
                                    output.write(buffer, 0, Math.min(read, 16384 - output.size()));
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    return;
                }
                case 15: {
                    VoiceSearchController v = (VoiceSearchController) this.target;
                    Context context = (Context) this.argument;
                    String s = AndroidUtil.getLocalizedString(context, R.string.voice_permission_required);
                    // The message is looked up with the argument context, but the toast is shown
                    // with the controller's own context.
                    Toast.makeText(v.context, s, Toast.LENGTH_SHORT).show();
                    return;
                }
                case 14: {
                    Socket socket1 = (Socket) this.target;
                    Socket socket2 = (Socket) this.argument;
                    AndroidUtil.relaySockets(socket1, socket2);
                    return;
                }
                case 13: {
                    NsdDiscoveryListener listener = (NsdDiscoveryListener) this.target;
                    NsdServiceInfo info = (NsdServiceInfo) this.argument;
                    // The service is queued before resolveNext() is called, so the listener
                    // resolves queued services one after another.
                    listener.pendingServices.add(info);
                    listener.resolveNext();
                    return;
                }
                case 12: {
                    AutoRestoreState st = (AutoRestoreState) this.target;
                    AdbConnection conn = (AdbConnection) this.argument;
                    // A stale connection or an already connected state is ignored. State 5 is set
                    // next, but a reconnect is attempted only while observers exist, starting with
                    // a reset backoff.
                    if (st.adbConnection != conn || st.isConnected()) return;
                    st.setState(5);
                    if (st.observers.isEmpty()) return;
                    st.backoff.reset();
                    st.maybeConnect(false, st.hasIdentityFile());
                    return;
                }
                case 11: {
                    ResumeToken token = (ResumeToken) this.target;
                    MainHandler listener = (MainHandler) this.argument;
                    token.attach(listener);
                    return;
                }
                case 10:
                    connectCarWifi();
                    return;
                case 9: {
                    // One poll cycle of the target's steering state. Every exit, including errors,
                    // reposts refresher after 1000 ms while the monitor is active.
                    final MediaReportMonitor mediaKeyMonitor = (MediaReportMonitor) this.target;
                    ILauncherDisplay launcherDisplay = (ILauncherDisplay) this.argument;
                    try {
                        if (!mediaKeyMonitor.isActive() || launcherDisplay == null) {
                            return;
                        }
                        BaseBundle pollInfo = launcherDisplay.steeringState();
                        if (!mediaKeyMonitor.isActive() || pollInfo == null) {
                            return;
                        }
                        // A new binder clears connected and sets registration to -1, so the next
                        // status is logged and this poll re-baselines.
                        if (mediaKeyMonitor.binder != launcherDisplay.asBinder()) {
                            mediaKeyMonitor.binder = launcherDisplay.asBinder();
                            mediaKeyMonitor.connected = false;
                            mediaKeyMonitor.registration = -1;
                        }
                        int status = pollInfo.getInt("status", 0);
                        if (status != mediaKeyMonitor.registration) {
                            mediaKeyMonitor.registration = status;
                            // Statuses outside 0–4 are logged as 3.
                            int statusUid = status >= 0 && status <= 4 ? status : 3;
                            com.garlalio.internal.SentinelHolder.logJournalEvent(mediaKeyMonitor.context, "OS_MEDIA_OBSERVER " + statusUid);
                        }
                        long lastSequence = java.lang.Math.max(0L, pollInfo.getLong("sequence", 0L));
                        long totalDropped = java.lang.Math.max(0L, pollInfo.getLong("dropped", 0L));
                        // The first poll after a reset, or a sequence that went backwards, only
                        // records baselines and processes no events. Example: startTime 50 and a
                        // reported sequence of 10 reset the baseline to 10.
                        if (!mediaKeyMonitor.connected || lastSequence < mediaKeyMonitor.startTime) {
                            mediaKeyMonitor.connected = true;
                            mediaKeyMonitor.startTime = lastSequence;
                            mediaKeyMonitor.lastTime = totalDropped;
                            return;
                        }
                        // droppedCount is the growth of the dropped total over the baseline taken
                        // at re-baseline time, clamped at 0.
                        mediaKeyMonitor.droppedCount = java.lang.Math.max(0L, totalDropped - mediaKeyMonitor.lastTime);
                        String eventsBody = pollInfo.getString("events", "");
                        // A body over 2048 characters is skipped as a whole and the baseline is
                        // not advanced.
                        if (eventsBody.length() > 2048) {
                            return;
                        }
                        String[] assaySamples = eventsBody.split("\n");
                        int assaySampleCount = assaySamples.length;
                        int assaySampleIdx = 0;
                        while (assaySampleIdx < assaySampleCount) {
                            String logLine = assaySamples[assaySampleIdx];
                            if (!mediaKeyMonitor.isActive()) {
                                return;
                            }
                            String[] tokenized = logLine.split(" ");
                            // A line is parsed only if it has exactly six space-separated fields
                            // and at most 100 characters. The fields are sequence, type, action,
                            // device, source and target.
                            if (tokenized.length != 6 || logLine.length() > 100) {
                                assaySampleIdx += 1;
                            } else {
                                try {
                                    long sequence = java.lang.Long.parseLong(tokenized[0]);
                                    int typeCode = java.lang.Integer.parseInt(tokenized[1]);
                                    int actionCode = java.lang.Integer.parseInt(tokenized[2]);
                                    int keyCode = java.lang.Integer.parseInt(tokenized[3]);
                                    int eventCode = java.lang.Integer.parseInt(tokenized[4]);
                                    int targetUid = java.lang.Integer.parseInt(tokenized[5]);
                                    // An event is accepted only if its sequence is above the
                                    // baseline and not above the reported sequence, its type is
                                    // allowed, its action is 0 or 1, and its target is 0–2.
                                    // startTime advances with each accepted event, so a later line
                                    // with an equal or lower sequence is dropped.
                                    if (sequence > mediaKeyMonitor.startTime && sequence <= lastSequence && com.garlalio.internal.KeyUtils.isTypeCodeAllowed(typeCode) && (actionCode == 0 || actionCode == 1) && targetUid >= 0 && targetUid <= 2) {
                                        synchronized (mediaKeyMonitor.counts) {
                                            if (!mediaKeyMonitor.isActive()) {
                                                return;
                                            }
                                            com.garlalio.internal.SentinelHolder.logJournalEvent(mediaKeyMonitor.context, "OS_MEDIA_KEY CODE=" + typeCode + " ACTION=" + actionCode + " DEVICE=" + keyCode + " SOURCE=" + eventCode + " TARGET=" + targetUid);
                                            mediaKeyMonitor.startTime = sequence;
                                            // Only type 87 is counted: counts[action] and
                                            // counts[2/3/4] for target 1/2/0, each capped at
                                            // 999999. Example: action 1 with target 2 increments
                                            // counts[1] and counts[3].
                                            if (typeCode == 87) {
                                                int targetCounterIndex = targetUid == 1 ? 2 : targetUid == 2 ? 3 : 4;
                                                int[] counts = mediaKeyMonitor.counts;
                                                counts[actionCode] = java.lang.Math.min(999999, counts[actionCode] + 1);
                                                counts[targetCounterIndex] = java.lang.Math.min(999999, counts[targetCounterIndex] + 1);
                                            }
                                        }
                                        assaySampleIdx += 1;
                                    } else {
                                        assaySampleIdx += 1;
                                    }
                                } catch (java.lang.NumberFormatException numberFormatException) {
                                    assaySampleIdx += 1;
                                }
                            }
                        }
                        // The baseline jumps to the reported sequence, so lines rejected in this
                        // batch are never retried.
                        mediaKeyMonitor.startTime = lastSequence;
                        return;
                    } catch (android.os.RemoteException | RuntimeException monitorError) {
                        return;
                    } finally {
                        if (mediaKeyMonitor.isActive()) {
                            mediaKeyMonitor.handler.postDelayed(mediaKeyMonitor.refresher, 1000L);
                        }
                    }
                }
                case 8: {
                    DirectProjectionService service = (DirectProjectionService) this.target;
                    ProjectionEngine engine = (ProjectionEngine) this.argument;
                    DirectProjectionService.resumeConnect(service, engine);
                    return;
                }
                case 7: {
                    DirectProjectionService svc = (DirectProjectionService) this.target;
                    BluetoothStateMonitor session = (BluetoothStateMonitor) this.argument;
                    if (DirectProjectionService.instance == svc && svc.usbSession == session && svc.accessory != null && svc.wirelessCarAddress.isEmpty() && !session.closed) {
                        try {
                            session.registerReceiver();
                            PhoneBluetoothPairing autoBond = session.delayTimer;
                            if (autoBond.isReadyToPair()) {
                                autoBond.bondSeen = true;
                                autoBond.requestBond();
                            }
                            session.scheduleRetry();
                        } catch (SecurityException e) {
                            session.reportError("PHONE_BT_PERMISSION_MISSING");
                        } catch (RuntimeException e) {
                            session.reportError("PHONE_BT_STATE_UNAVAILABLE");
                        }
                    }
                    return;
                }
                case 6: {
                    final ProjectionPump session2 = (ProjectionPump) this.target;
                    final ILauncherDisplay ild = (ILauncherDisplay) this.argument;
                    // Handler and poll task are read before the binder call, and the repost in
                    // finally uses these values.
                    final ActionListener2 capturedPollTask = session2.pollTask;
                    final Handler capturedHandler = session2.handler;
                    try {
                        if (!session2.isReady()) return;
                        if (ild == null) return;
                        BaseBundle mirrorMediaState = ild.mediaState();
                        if (!session2.isReady()) return;
                        // A null bundle sends nothing. An empty bundle sends blank info with
                        // playback 1, and a missing playback key yields -1.
                        if (mirrorMediaState != null && !mirrorMediaState.isEmpty()) {
                            session2.engine.mediaInfo(mirrorMediaState.getString("source", ""), mirrorMediaState.getString("title", ""), mirrorMediaState.getString("artist", ""), mirrorMediaState.getString("album", ""), mirrorMediaState.getLong("duration", 0L), mirrorMediaState.getLong("position", 0L), mirrorMediaState.getInt("playback", -1));
                        } else if (mirrorMediaState != null) {
                            session2.engine.mediaInfo("", "", "", "", 0L, 0L, 1);
                        }
                    } catch (RemoteException ignored) {
                    } catch (RuntimeException ignored) {
                    } finally {
                        if (session2.isReady()) {
                            capturedHandler.postDelayed(capturedPollTask, 2000L);
                        }
                    }
                    return;
                }
                case 5: {
                    final DirectVideoDecoder session3 = (DirectVideoDecoder) this.target;
                    final Consumer consumer = (Consumer) this.argument;
                    // The consumer receives null only while the decoder is open.
                    if (!session3.closed && consumer != null) {
                        consumer.accept(null);
                    }
                    return;
                }
                case 4: {
                    final DirectVideoDecoder session4 = (DirectVideoDecoder) this.target;
                    final Exception ex = (Exception) this.argument;
                    // Reports the exception's simple class name and then closes; a decoder that is
                    // already closed gets neither.
                    if (!session4.closed) {
                        session4.errorSink.accept(ex.getClass().getSimpleName());
                        session4.close();
                    }
                    return;
                }
                case 3:
                    ((java.util.function.Consumer<String>) this.target).accept(((Exception) this.argument).getClass().getSimpleName());
                    return;
                case 2: {
                    DirectVideoDecoder decoder = (DirectVideoDecoder) this.target;
                    Surface surface = (Surface) this.argument;
                    // The decoder is released only if this surface is still the current one; a
                    // release for a replaced surface is ignored.
                    if (decoder.surface == surface) {
                        decoder.surface = null;
                        decoder.errorListener = null;
                        decoder.releaseDecoder();
                    }
                    return;
                }
                case 1: {
                    // Streams audio from the binder's pipe into the sink until the relay closes or
                    // a read fails.
                    final AudioFocusController audioRelay = (AudioFocusController) this.target;
                    final ILauncherDisplay binder = (ILauncherDisplay) this.argument;
                    ParcelFileDescriptor opened = null;
                    try {
                        opened = binder.openMediaAudio(audioRelay.sessionType, audioRelay.flags);
                        // The pipe is published under the relay's lock with a closed check; if the
                        // relay is already closed, the pipe is closed here and nothing is read.
                        synchronized (audioRelay) {
                            if (audioRelay.closed.get()) {
                                if (opened != null) {
                                    opened.close();
                                }
                                return;
                            }
                            audioRelay.audioPipe = opened;
                        }
                        if (opened == null) {
                            throw new IOException("Media capture is unavailable on this device");
                        }
                        try (DataInputStream in = new DataInputStream(new ParcelFileDescriptor.AutoCloseInputStream(opened))) {
                            // Stream header: magic number followed by the two expected format values
                            if (in.readInt() != 1146437973 || in.readInt() != audioRelay.sessionType
                                    || in.readInt() != audioRelay.flags) {
                                throw new IOException("Invalid media capture format");
                            }
                            audioRelay.captureReady = true;
                            audioRelay.reportState("READY");
                            com.garlalio.internal.SentinelHolder.logJournalEvent(audioRelay.context, "AUDIO_CAPTURE_READY");
                            while (!audioRelay.closed.get()) {
                                // Each packet is an int length, a long timestamp and length bytes
                                // of payload.
                                int length = in.readInt();
                                long timestamp = in.readLong();
                                // The length must be 1–16384 and a multiple of flags * 2. Example:
                                // with flags 2, 4096 is accepted and 4098 rejected.
                                if (length <= 0 || length > 16384
                                        || length % (audioRelay.flags * 2) != 0 || timestamp < 0L) {
                                    throw new IOException("Invalid media capture packet");
                                }
                                byte[] packet = new byte[length];
                                in.readFully(packet);
                                audioRelay.sink.pcm(packet, timestamp);
                            }
                        }
                    } catch (Exception failedException) {
                        // Failures after close stay silent; otherwise one failure is reported.
                        if (!audioRelay.closed.get()) {
                            audioRelay.reportFailure("AUDIO_CAPTURE_FAILED");
                        }
                    } finally {
                        // audioPipe is cleared only if it still holds this pipe, and errors from
                        // closing the pipe here are ignored.
                        synchronized (audioRelay) {
                            if (audioRelay.audioPipe == opened) audioRelay.audioPipe = null;
                        }
                        if (opened != null) try {
                            opened.close();
                        } catch (IOException e2) {
                        }
                    }
                    return;
                }
                case 0: {
                    final DeviceWatcher controller = (DeviceWatcher) this.target;
                    final GreetingAudioPlayer player = (GreetingAudioPlayer) this.argument;
                    // Acts only if the player is still the controller's session: state 0 logs an
                    // ended greeting, any other state logs it as unavailable, and then the
                    // controller closes.
                    if (controller.session != player) {
                        return;
                    }
                    com.garlalio.internal.SentinelHolder.logJournalEvent(controller.context, player.state == 0 ? "GREETING_ENDED" : "GREETING_PLAYBACK_UNAVAILABLE");
                    controller.close();
                    return;
                }
            }
        } catch (Throwable ctv) {
            throw rethrowUnchecked(ctv);
        }
    }

    /**
     * The cast to T is erased, so the original throwable is thrown unchanged. The RuntimeException
     * return type only lets callers write throw, because the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
