/*
 * Keeps one process-wide ADB connection to the device over Wi-Fi, plus a small numeric state that
 * observers and listeners follow. The first observer to register adds a settings observer and a
 * network callback and posts retryRunnable. maybeConnect checks the preconditions and queues an
 * attempt on a single-thread executor; onConnectFinished later takes the attempt's result together
 * with the version it started under. tryConnect and connectToPort search the ports, connect with
 * the stored key and certificate, require the shell to run as uid 2000, and save the working port
 * in the launcher_connection preferences. setState runs every state listener when the state
 * changes.
 */
package com.garlalio.internal;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.nghien.carviewapp.duodirect.auto.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class AutoRestoreState {
    /**
     * Shared by every instance and used for executeShell timeouts; it has two threads.
     */
    public static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
    /**
     * Set lazily by getInstance. isActive reads it without the lock and reports false before the
     * first getInstance call.
     */
    public static AutoRestoreState sInstance;
    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so attempts queued by maybeConnect run one after another.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Runnables that setState runs after each change of state.
     */
    public final java.util.HashSet stateListeners = new java.util.HashSet();
    /**
     * Starts at 1. The constructor moves it to 7 when a stored needs_pairing flag is set.
     */
    public int state = 1;
    public final java.util.HashSet observers = new java.util.HashSet();
    /**
     * Observers added through requestKeepAlive. release sets enabled to true only while at least
     * one of them remains.
     */
    public final java.util.HashSet pinnedClients = new java.util.HashSet();
    /**
     * Supplies the retry delay and the pending and active flags that maybeConnect checks. It is
     * reset after success and advanced with scheduleNext after a failed or blocked attempt.
     */
    public final RetryState backoff = new RetryState();
    public final SettingsObserver settingsObserver = new SettingsObserver(this, this.mainHandler);
    public final NetworkCallback networkCallback = new NetworkCallback(this);

    public volatile boolean enabled;

    public volatile AdbConnection adbConnection;

    public volatile boolean authFailed;
    /**
     * Incremented when the first observer registers and when the last one leaves. An attempt
     * carries the value it started with, and onConnectFinished drops its result if the two differ.
     */
    public volatile int stateVersion;
    /**
     * Set just before an attempt is queued and cleared in onConnectFinished; while it is set,
     * maybeConnect returns at once.
     */
    public boolean connecting;
    public final ScheduledTask retryRunnable = new ScheduledTask(this, 9);

    public AutoRestoreState(Context context) {
        this.context = context;
        // Matches the 7 that tryConnect returns after storing needs_pairing, so a new instance
        // starts in the same state.
        if (getPrefs().getBoolean("needs_pairing", false)) this.state = 7;
    }

    public static void retryIfNeeded(AutoRestoreState state) {
        // With no observers, nothing is retried.
        if (state.observers.isEmpty()) return;
        state.backoff.reset();
        state.maybeConnect(false, state.canAutoConnect());
    }

    public static boolean isAdbError(Throwable throwable) {
        // Follows at most 8 links of the cause chain. An ADB error wrapped in other exceptions
        // still counts, and a cyclic cause chain cannot loop forever.
        for (int i = 0; throwable != null && i < 8; i++) {
            if (throwable instanceof ErrorException || throwable instanceof AuthException) return true;
            throwable = throwable.getCause();
        }
        return false;
    }

    public static synchronized AutoRestoreState getInstance(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an activity.
        if (sInstance == null) sInstance = new AutoRestoreState(context.getApplicationContext());
        return sInstance;
    }

    public static boolean isActive() {
        AutoRestoreState state = sInstance;
        return state != null && state.enabled;
    }

    public static String executeShell(AdbConnection connection, String command, int timeoutSeconds) throws IOException, InterruptedException {
        // Commands that BookmarkStore.isAllowed rejects are refused before any stream is opened.
        // The return is reached only if throwIllegalArgument does not throw.
        if (!BookmarkStore.isAllowed(command)) {
            ThrowingDispatcher.throwIllegalArgument("Command denied");
            return null;
        }
        // An end marker follows the command so the end of its output can be detected
        String str = MathUtil.newBuilder(command).append(ShellMarkers.END_COMMAND).toString();

        Object waitLock = new Object();
        boolean[] waitResult = {false};
        boolean[] interruptedByTimeout = {false};
        // The timeout is clamped to 1 to 20 seconds: 5 stays 5, 0 becomes 1 and 60 becomes 20. The
        // task receives the lock, both flags, the calling thread and the connection.
        Future<?> timeoutFuture = scheduler.schedule(new DispatchTask(waitLock, waitResult, interruptedByTimeout, Thread.currentThread(), connection, 3), Math.max(1, Math.min(20, timeoutSeconds)), TimeUnit.SECONDS);

        try (AdbStream s = connection.open("shell:" + str)) {
            QueueInputStream in = new QueueInputStream();
            in.buffer = s;
            try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buf = new byte[2048];
                while (true) {
                    int read;
                    try {
                        read = in.read(buf, 0, 2048);
                        if (read == -1) break;
                    } catch (IOException e) {
                        // A read failure after the stream has closed ends the output instead of
                        // failing the call.
                        if (s.closed) break;
                        throw e;
                    }
                    // Output is capped at 16384 bytes. A chunk that would pass the cap fails the
                    // call rather than growing the buffer.
                    if (out.size() + read > 16384) throw new IOException("ADB output too large");
                    out.write(buf, 0, read);
                    // The whole buffer is decoded again after each chunk, so a marker split across
                    // reads is still found. Only the text from the marker's last occurrence is
                    // tested against END_PATTERN.
                    String outStr = out.toString(StandardCharsets.UTF_8.name());
                    int lastIdx = outStr.lastIndexOf(ShellMarkers.END_MARKER);
                    if (lastIdx >= 0 && outStr.substring(lastIdx).matches(ShellMarkers.END_PATTERN)) break;
                }
                return SetupHelper.parseAdbReply(out.toString(StandardCharsets.UTF_8.name()));
            }
        } finally {
            // cancel(false) stops a timeout that has not fired yet, and does not interrupt it if
            // it is already running.
            timeoutFuture.cancel(false);
            // Setting waitResult under waitLock tells the timeout task that the command has ended.
            // If the task had already set interruptedByTimeout, Thread.interrupted clears this
            // thread's interrupt flag and the call fails with ADB timeout. That failure replaces
            // any result or exception from the try block.
            synchronized (waitLock) {
                waitResult[0] = true;
                if (interruptedByTimeout[0]) {
                    Thread.interrupted();
                    throw new IOException("ADB timeout");
                }
            }
        }
    }

    public final boolean hasIdentityFile() {
        // A saved paired flag is enough on its own. Otherwise an identity file, or its backup,
        // must exist in the no-backup files directory.
        if (isPaired()) return true;
        File filesDir = context.getNoBackupFilesDir();
        return new File(filesDir, "launcher-adb.identity").isFile() || new File(filesDir, "launcher-adb.identity.bak").isFile();
    }

    public final void maybeConnect(boolean force, boolean settingsPreconfirmed) {
        // Unless the caller has already confirmed the settings, simple mode returns here, and the
        // duo session flag must be set to go on.
        if (KeyUtils.isSimpleMode(context) && !settingsPreconfirmed) return;
        if (!settingsPreconfirmed) {
            boolean sessionActive;
            synchronized (WirelessDebugController.class) {
                sessionActive = WirelessDebugController.duoSessionActive;
            }
            if (!sessionActive) return;
        }

        AppServices quickShell = settingsPreconfirmed ? null : AppServices.getInstance(context);
        // quickShell is looked up only when settings are not preconfirmed, so the stopped check
        // applies only on that path.
        if (quickShell != null && quickShell.stopped) return;
        if (connecting) return;
        // Below API 30, or without an identity, nothing is tried. After an auth failure, only a
        // forced call goes on.
        if (Build.VERSION.SDK_INT < 30 || !hasIdentityFile()) return;
        if (authFailed && !force) return;

        // shellUid is true when shell access already exists through AppServices, or when this
        // process runs as the ADB shell uid.
        boolean shellUid = (quickShell != null && quickShell.isConnected()) || DebugEnvironment.isAdbShellUid();

        RetryState retry = backoff;
        // With shell access or a live connection, the pending flag is set and a live connection is
        // reported as state 4. Only a forced call without a live connection continues past this
        // point.
        if (shellUid || isConnected()) {
            retry.pending = true;
            if (isConnected() && state != 4) {
                setState(4);
            }
            if (!force || isConnected()) return;
        }
        // A call that is not forced waits until the backoff delay has passed on the
        // elapsedRealtime clock.
        if (!force && SystemClock.elapsedRealtime() < retry.delayMillis) return;
        // getWifiState returns 8 when Wi-Fi is off, 9 when adb_wifi_enabled reads 0, and 0
        // otherwise.
        int devState = getWifiState();
        boolean devStateOk = devState == 0;
        boolean canRestore = (!settingsPreconfirmed || WirelessDebugController.isAutoRestoreEnabled(context))
                && devState == 9 && WirelessDebugController.shouldRestoreWirelessDebugging(context);
        boolean wifiAvailable = devState == 9 && WirelessDebugController.isWifiNetworkAvailable(context);
        boolean allowRestore;
        // A blocked state 9 gets one restore attempt per pending cycle. If pending is false,
        // canRestore holds and Wi-Fi is available, pending becomes true and allowRestore becomes
        // true. The next call finds pending already set and falls to the blocked branch below.
        if (!shellUid && !devStateOk) {
            if (!retry.pending && canRestore && wifiAvailable) {
                retry.pending = true;
                allowRestore = true;
            } else {
                allowRestore = false;
            }
        } else {
            retry.pending = true;
            allowRestore = false;
        }
        // Example: with Wi-Fi off, devState is 8, but canRestore needs 9, so allowRestore stays
        // false. The state becomes 8 and the next retry is scheduled.
        if (devState != 0 && !allowRestore) {
            setState(devState);
            backoff.scheduleNext(SystemClock.elapsedRealtime());
            return;
        }
        connecting = true;
        // The version is captured now, so onConnectFinished can tell whether the observers changed
        // while the attempt ran.
        int version = stateVersion;
        RetryState b = backoff;
        boolean authorized = shellUid || (quickShell != null && quickShell.wasConnected);
        boolean isRetry = !settingsPreconfirmed && !allowRestore && WirelessDebugController.shouldRestoreWirelessDebugging(context);
        boolean devSettingsDisabled = ClosedStates.getGlobalSetting(context, "development_settings_enabled") == 0;
        boolean wifiConnected = WirelessDebugController.isWifiNetworkAvailable(context);
        // cState is 2 only when backoff is inactive, nothing is authorized yet, a restore is
        // wanted, developer settings read 0 and Wi-Fi is up; otherwise it is 8. It is passed to
        // the task, while the visible state is set to 2 now.
        boolean shouldShowWifi = !b.active && !authorized && isRetry && devSettingsDisabled && wifiConnected;
        int cState = shouldShowWifi ? 2 : 8;
        setState(2);
        executor.execute(new AppServicesTask(this, allowRestore, version, quickShell, cState, settingsPreconfirmed));
    }

    public final void restartConnect() {
        if (!enabled) return;
        // Clearing both flags and the delay, then forcing with preconfirmed settings, skips every
        // backoff and session check in maybeConnect.
        backoff.pending = false;
        backoff.active = false;
        backoff.reset();
        maybeConnect(true, true);
    }

    public final int tryConnect(int timeoutSeconds, boolean highPriority) {
        ClosedStates.recordEvent(23);

        // Any earlier connection is closed and cleared first, so a failed attempt leaves
        // adbConnection null.
        AdbConnection oldConnection = adbConnection;
        if (oldConnection != null) {
            try {
                oldConnection.close();
            } catch (IOException ignored) {
            }
        }
        Throwable authError = null;
        adbConnection = null;
        LinkedHashSet<Integer> triedPorts = new LinkedHashSet<>();
        Throwable lastError = null;

        try {
            TlsConfig identity = new TlsConfig(context);
            // The candidates are the default port and the last port that worked. The check below
            // skips -1 from a missing preference, any value outside 1 to 65535, and a saved port
            // equal to the default.
            int[] candidatePorts = new int[]{AdbConnection.getDefaultPort(), getPrefs().getInt("last_port", -1)};
            int defaultPort = candidatePorts[0];

            for (int i = 0; i < 2; i++) {
                int port = candidatePorts[i];
                if (port < 1 || port > 65535 || !triedPorts.add(port)) continue;

                try {
                    connectToPort(port, identity, 3);
                    return 4;
                } catch (Exception e) {
                    lastError = e;
                    // In this loop, only a failure on the default port counts as an auth error; a
                    // stale saved port that fails auth does not.
                    if (port == defaultPort && isAdbError(lastError)) {
                        authError = lastError;
                    }
                }
            }

            ClosedStates.recordEvent(timeoutSeconds == 2 ? 24 : 25);

            if (!highPriority) {
                // At normal priority, one port discovery gets the whole timeout and is followed by
                // one connect of up to 6 seconds. Here discovery is not told which ports were
                // already tried.
                int port = AdbConnection.findPort(context, false, timeoutSeconds, Collections.<Integer>emptySet());
                try {
                    connectToPort(port, identity, 6);
                    return 4;
                } catch (Exception e) {
                    lastError = e;
                    if (isAdbError(lastError)) {
                        authError = lastError;
                    }
                }
            } else {
                // High priority spreads up to 4 discover-and-connect rounds over one deadline and
                // excludes ports already tried. The remaining time is rounded up: 2500 ms left
                // gives (2500 + 999) / 1000 = 3 seconds. Each connect gets at most 6 seconds.
                long endMillis = SystemClock.elapsedRealtime() + timeoutSeconds * 1000L;
                for (int attempt = 0; attempt < 4; attempt++) {
                    int remainingSeconds = (int) ((endMillis - SystemClock.elapsedRealtime() + 999L) / 1000L);
                    if (remainingSeconds <= 0) break;

                    int port = AdbConnection.findPort(context, false, remainingSeconds, triedPorts);
                    triedPorts.add(port);

                    try {
                        connectToPort(port, identity, Math.min(6, remainingSeconds));
                        return 4;
                    } catch (Exception e) {
                        lastError = e;
                        if (isAdbError(lastError)) {
                            authError = lastError;
                        }
                    }
                }
            }
        } catch (Exception | LinkageError e) {
            lastError = e;
            if (isAdbError(lastError)) {
                authError = lastError;
            }
        }

        // An auth error takes precedence over other failures. paired is cleared, needs_pairing is
        // set, last_port is removed and 7 is returned; after that, maybeConnect goes on only for
        // forced calls.
        if (authError != null) {
            authFailed = true;
            DiagnosticsReporter.reportException(ErrorCode.ADB_AUTH_FAILED, authError);
            getPrefs().edit().putBoolean("paired", false).putBoolean("needs_pairing", true).remove("last_port").apply();
            return 7;
        }

        int state = getWifiState();
        if (state == 0) {
            DiagnosticsReporter.reportException(ErrorCode.ADB_CONNECT_FAILED, lastError);
        }
        // Otherwise the current Wi-Fi state is returned, or 5 when that state is 0. Only the 5
        // case is reported as a connect failure.
        return state == 0 ? 5 : state;
    }

    public final void connectToPort(int port, TlsConfig identity, int connectTimeoutSeconds) throws IOException, InterruptedException {
        int androidVersion = Build.VERSION.SDK_INT;
        PrivateKey key = identity.privateKey;
        Certificate cert = identity.certificate;
        if (key == null || cert == null)
            throw new UnsupportedOperationException("Private key and certificate must be set.");
        // A new TlsConfig is built from the same key and certificate and used for this connection.
        TlsConfig rebuiltIdentity = new TlsConfig(key, cert);

        AdbConnection connection = new AdbConnection(port, rebuiltIdentity, androidVersion);
        connection.deviceName = "CVA Duoscreen";

        try {
            if (!connection.connect((long) connectTimeoutSeconds)) {
                throw new IOException("ADB timeout");
            }
            // The "id -u" command, with a 5-second timeout, must answer 2000, or the connection is
            // rejected.
            String uid = executeShell(connection, "id -u", 5).trim();

            if (!"2000".equals(uid)) {
                throw new IOException("Shell UID required");
            }

            // Only after the uid check does the connection become current and its port get saved
            // as last_port.
            adbConnection = connection;
            authFailed = false;
            getPrefs().edit()
                    .putInt("last_port", port)
                    .putBoolean("paired", true)
                    .putBoolean("needs_pairing", false)
                    .apply();

            boolean shouldRestore;
            // In simple mode, restore runs only while enabled and with auto restore or stop on car
            // disconnect turned on. In every other mode it runs.
            if (KeyUtils.isSimpleMode(context)) {
                shouldRestore = enabled && (WirelessDebugController.isAutoRestoreEnabled(context) || WirelessDebugController.isStopOnCarDisconnect(context));
            } else {
                shouldRestore = true;
            }

            if (shouldRestore) {
                WirelessDebugController.restoreWithFallback(context, new RecoveryAction(6, this, connection));
            }
        } finally {
            // Any connection that did not become adbConnection, including every failed one, is
            // closed here.
            if (connection != adbConnection) {
                try {
                    connection.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public final boolean canAutoConnect() {
        // Outside simple mode, the observer count must also equal the pinned count.
        return enabled && (KeyUtils.isSimpleMode(context) || this.observers.size() == this.pinnedClients.size());
    }

    public final void onConnectFinished(int version, int resultState, AppServices preWifi) {
        // connecting is cleared even for a stale result, so later calls to maybeConnect are not
        // blocked.
        connecting = false;
        if (version != stateVersion) return;

        // Without preWifi, the result applies only while enabled; with it, only while preWifi is
        // not stopped.
        if (preWifi == null) {
            if (!enabled) return;
        } else if (preWifi.stopped) {
            return;
        }

        RetryState b = backoff;
        // A result of 4 resets the backoff; any other result pushes the next retry later.
        if (resultState == 4) {
            b.reset();
        } else {
            b.scheduleNext(SystemClock.elapsedRealtime());
        }
        setState(resultState);
    }

    public final int getStatusMessageRes() {
        switch (MathUtil.decrement(state)) {
            case 1:
                return R.string.launcher_searching;
            case 2:
                return R.string.launcher_pair_busy;
            case 3:
                return R.string.launcher_pair_success;
            case 5:
                return R.string.launcher_pair_failed;
            case 6:
                return R.string.launcher_connection_pair_again;
            case 7:
                return R.string.launcher_connection_wifi_off;
            case 8:
                // This case chooses among three messages, based on the recovery grant, whether a
                // restore is wanted, and Wi-Fi.
                Context appContext = context;
                if (WirelessDebugController.isRecoveryGrantDenied(appContext)) {
                    return WirelessDebugController.getRecoveryFailedMessageRes(appContext);
                }
                if (WirelessDebugController.shouldRestoreWirelessDebugging(appContext) && !WirelessDebugController.isWifiNetworkAvailable(appContext)) {
                    return R.string.launcher_connection_wifi_required;
                }
                return R.string.launcher_connection_debug_off;
            default:
                // Values not listed land here. A device that is already paired shows the retrying
                // message instead of the intro.
                if (isPaired()) {
                    return R.string.launcher_connection_retrying;
                }
                return R.string.launcher_connect_intro;
        }
    }

    public final boolean isPaired() {
        return getPrefs().getBoolean("paired", false);
    }

    public final SharedPreferences getPrefs() {
        return context.getSharedPreferences("launcher_connection", Context.MODE_PRIVATE);
    }

    public final int getWifiState() {
        Context context = this.context;
        try {
            WifiManager wifiManager =
                    context.getSystemService(WifiManager.class);
            // A missing WifiManager is not treated as Wi-Fi being off.
            if (wifiManager != null && !wifiManager.isWifiEnabled()) {
                return 8;
            }
            // The -1 default means a missing setting counts as enabled. A RuntimeException from
            // either lookup also gives 0.
            if (Settings.Global.getInt(context.getContentResolver(), "adb_wifi_enabled", -1) == 0) {
                return 9;
            }
        } catch (RuntimeException ignored) {
        }
        return 0;
    }

    public final void setState(int newState) {
        // Repeating the current state does nothing, so breadcrumbs and listeners fire only on a
        // change.
        if (state == newState) return;
        state = newState;
        DiagnosticsReporter.addBreadcrumb("adb", MathUtil.pairingStateName(newState));
        // The recovery-failed report is sent only for states 9 or 5, and only when auto connect is
        // not allowed, observers exist, no other shell route is present and developer settings
        // read 0.
        if (!canAutoConnect() && !observers.isEmpty() && (newState == 9 || newState == 5)) {
            Context context = this.context;
            if (!AppServices.getInstance(context).isConnected() && !DebugEnvironment.isAdbShellUid() && ClosedStates.getGlobalSetting(context, "development_settings_enabled") == 0) {
                ClosedStates.recordEvent(21);
                DiagnosticsReporter.reportException(ErrorCode.RECOVERY_FAILED, null);
            }
        }
        // Listeners run over a copy of the set, so a listener may add or remove listeners while it
        // is being called.
        for (Object listener : new java.util.HashSet(stateListeners)) {
            ((Runnable) listener).run();
        }
    }

    public final boolean isConnected() {
        AdbConnection c = adbConnection;
        // A connection counts only while its socket is open and connected and its own connected
        // flag is set.
        return c != null
                && !c.socket.isClosed()
                && c.socket.isConnected()
                && c.connected;
    }

    public final void register(Object observer) {
        // In simple mode, only pinned observers may register.
        if (KeyUtils.isSimpleMode(this.context) && !pinnedClients.contains(observer)) return;
        // An observer found in neither set switches the duo session on and clears any pending
        // disable before the controller is synced.
        if (!observers.contains(observer) && !pinnedClients.contains(observer)) {
            Context context = this.context;
            synchronized (WirelessDebugController.class) {
                WirelessDebugController.duoSessionActive = true;
                WirelessDebugController.pendingDisable = false;
                WirelessDebugController.syncState(context);
            }
        }
        ClosedStates.ensureInitialized(this.context);
        // A duplicate registration stops here, after the session work above.
        if (!observers.add(observer)) return;

        // The first observer starts a round: it clears authFailed, bumps stateVersion, resets
        // backoff and registers both callbacks. A RuntimeException from registration is ignored.
        if (observers.size() == 1) {
            authFailed = false;
            stateVersion++;
            backoff.reset();
            try {
                context.getContentResolver()
                        .registerContentObserver(Settings.Global.getUriFor("adb_wifi_enabled"), false, settingsObserver);
                context.getSystemService(ConnectivityManager.class)
                        .registerDefaultNetworkCallback(networkCallback);
            } catch (RuntimeException ignored) {
            }
            // Removing before posting keeps at most one retryRunnable queued.
            mainHandler.removeCallbacks(retryRunnable);
            mainHandler.post(retryRunnable);
        }
    }

    public final void requestKeepAlive(Object pinToken) {
        // The pin is added before register, so the simple-mode check in register lets it through.
        pinnedClients.add(pinToken);
        enabled = true;
        register(pinToken);
        WirelessDebugController.startCarConnectionWatch(context);
    }

    public final void release(Object observer) {
        boolean wasPinned = pinnedClients.remove(observer);
        enabled = !pinnedClients.isEmpty();
        observers.remove(observer);
        // Only removing the last pin triggers cleanup in the controller. The car watcher is closed
        // unless the instance is active or a car disconnect is running. Job 7304 is cancelled when
        // no session is active. A pending disable or stop is carried out unless a car disconnect
        // is active.
        if (wasPinned && !enabled) {
            Context context = this.context;
            synchronized (WirelessDebugController.class) {
                WirelessDebugController.syncState(context);
                if (!isActive() && !WirelessDebugController.carDisconnectActive) {
                    LifecycleGuard watcher = WirelessDebugController.carConnectionWatcher;
                    if (watcher != null) {
                        watcher.close();
                    }
                    WirelessDebugController.carConnectionWatcher = null;
                }
                if (!WirelessDebugController.duoSessionActive && !isActive()) {
                    context.getSystemService(JobScheduler.class).cancel(7304);
                }
                if ((WirelessDebugController.pendingDisable || WirelessDebugController.stopPending)
                        && !WirelessDebugController.duoSessionActive && !isActive()) {
                    WirelessDebugController.pendingDisable = false;
                    WirelessDebugController.stopPending = false;
                    if (!WirelessDebugController.carDisconnectActive) {
                        WirelessDebugController.disableWirelessDebugging(context);
                    }
                }
            }
        }
        // When the last observer leaves, stateVersion is bumped so a running attempt's result is
        // dropped. The queued retry is removed and both callbacks are unregistered.
        if (observers.isEmpty()) {
            stateVersion++;
            mainHandler.removeCallbacks(retryRunnable);
            context.getContentResolver().unregisterContentObserver(settingsObserver);
            try {
                context.getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
            } catch (RuntimeException ignored) {
            }
        }
    }
}
