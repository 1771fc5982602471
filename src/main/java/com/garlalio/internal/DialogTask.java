/*
 * Runs one of 27 small jobs chosen by taskId: cases 0 to 25 and a default branch. Each job reads
 * its inputs from the three untyped fields, and the caller must pass the types the chosen case
 * casts to. Several cases do blocking work, such as Bluetooth connect, ADB pairing, media import
 * or report upload. They then hand the outcome to a main Handler or runOnUiThread, so result
 * callbacks run on that thread rather than on the one running this task. Many cases first compare
 * a stored field against an argument (session, recognizer, WebView, player) and do nothing when
 * they differ, so a task queued for a replaced object is dropped.
 */
package com.garlalio.internal;

import org.java_websocket.WebSocket;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobParameters;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.display.VirtualDisplay;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.Surface;
import android.webkit.WebView;

import androidx.car.app.IOnDoneCallback;
import androidx.car.app.mediaextensions.analytics.client.AnalyticsCallback;
import androidx.car.app.mediaextensions.analytics.client.AnalyticsParser;
import androidx.car.app.utils.RemoteUtils;

import com.garlalio.youtube.DirectAccountActivity;
import com.garlalio.youtube.DirectProjectionService;
import com.garlalio.youtube.DuoLauncherLayout;
import com.garlalio.youtube.ILauncherDisplay;
import com.garlalio.youtube.LauncherAdvancedSetupActivity;
import com.garlalio.youtube.LauncherIntegrityUploadJob;
import com.garlalio.youtube.MainActivity;
import com.garlalio.youtube.OfflineMediaPickerActivity;
import com.garlalio.youtube.QrImagePickerActivity;
import com.garlalio.youtube.VoiceController;
import com.nghien.carviewapp.duodirect.auto.R;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Runnable that runs one of several small tasks, selected by {@code taskId},
 * on its three arguments.
 */
public final class DialogTask implements Runnable {

    /**
     * Selects the case in run(). Values 0 to 25 have their own case, and any other value falls to
     * the default branch, which evaluates a script in a WebView.
     */
    public final int taskId;
    /**
     * Arguments whose roles differ per case. For example, case 23 takes its String from third
     * while case 24 takes it from second, and case 1 passes first as the last parameter.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * taskId is the last parameter; the arguments are stored as given and are only type-checked
     * when run() casts them.
     */
    public DialogTask(Object first, Object second, Object third, int taskId) {
        this.taskId = taskId;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        int taskId = this.taskId;
        // Default message id. Case 19 keeps it when the Uri is null or the import throws; case 5
        // reuses the variable for an update category.
        int i10 = R.string.local_media_import_partial;
        // Shared index starting at 0, used as the loop counter in cases 16 and 20.
        int i11 = 0;
        // Stays null when ensureLocalFile throws, so the case 2 callback then receives null
        // instead of a file.
        File file = null;
        // Pairing result for case 10; it is cleared only when pairing throws.
        boolean z10 = true;
        switch (taskId) {
            case 0:
                WazeBridgeManager companion = (WazeBridgeManager) this.first;
                HlpSocketClient hlpSocketClient = (HlpSocketClient) this.second;
                WebSocket socketSink = (WebSocket) this.third;
                // Resets the callback and saved speed state only if both the session and the
                // callback are still the ones this task was created for, so a late close from an
                // older connection leaves the newer one alone.
                if (companion.wazeSession == hlpSocketClient && companion.wazeCallback == socketSink) {
                    companion.wazeCallback = null;
                    CarViewPrefs.saveWazeSpeedState(companion.context, -1, -1, false, false, "{}");
                    return;
                }
                return;
            case 1:
                AnalyticsParser.parseAnalyticsAction((String) this.second, (Bundle) this.third, (AnalyticsCallback) this.first);
                return;
            case 2:
                Context context = (Context) this.first;
                GreetingEntry greetingClip = (GreetingEntry) this.second;
                GreetingDownloadCallback greetingDownloadCallback = (GreetingDownloadCallback) this.third;
                try {
                    // Any exception is swallowed; the callback below is posted either way,
                    // carrying the file or null.
                    file = GreetingMp3Store.ensureLocalFile(context, greetingClip);
                } catch (Exception unused) {
                }
                // The callback is delivered through GreetingMp3Store.mainHandler, not called on
                // this thread.
                GreetingMp3Store.mainHandler.post(new TaskDispatcher(7, greetingDownloadCallback, file));
                return;
            case 3:
                VoiceController voiceController = (VoiceController) this.first;
                SpeechRecognizer speechRecognizer = (SpeechRecognizer) this.second;
                Intent intent = (Intent) this.third;
                // A destroyed or idle controller ignores the queued start.
                if (voiceController.destroyed || voiceController.idle) {
                    return;
                }
                // If the recognizer was replaced after this task was queued, nothing starts.
                if (voiceController.recognizer == speechRecognizer) {
                    try {
                        // The prompt is shown before listening starts, so it is visible when the
                        // first results arrive.
                        voiceController.showListeningPrompt();
                        speechRecognizer.startListening(intent);
                        return;
                    } catch (RuntimeException unused2) {
                        // If startListening throws, a local recognizer is tried, and
                        // unavailability is reported only when that attempt returns false.
                        if (voiceController.tryLocalRecognizer()) {
                            return;
                        }
                        voiceController.reportUnavailable();
                        return;
                    }
                }
                return;
            case 4:
                PageInputBridge pageInputBridge = (PageInputBridge) this.first;
                String str = (String) this.second;
                String str2 = (String) this.third;
                // After disposal the bridge ignores late page events.
                if (pageInputBridge.disposed) {
                    return;
                }
                if (str == null) {
                    // Null text is stored as an empty string, and a null third value reaches the
                    // callback as an empty string, so onEvent never receives null for either.
                    str = "";
                }
                pageInputBridge.lastText = str;
                // ready is set before onEvent so the callback already sees the bridge as ready.
                pageInputBridge.ready = true;
                pageInputBridge.callback.onEvent(pageInputBridge, str, str2 != null ? str2 : "");
                return;
            case 5:
                Activity activity = (Activity) this.first;
                Dialog alertDialog = (AlertDialog) this.second;
                ServiceHandle serviceHandle = (ServiceHandle) this.third;
                // If the activity is going away or the checking dialog was already closed, the
                // result is dropped and no update dialog appears.
                if (activity.isFinishing() || activity.isDestroyed() || !alertDialog.isShowing()) {
                    return;
                }
                alertDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.caviauto_update_title).setNegativeButton(android.R.string.cancel, null);
                // A null handle means the check failed; the dialog then has only the Cancel
                // button.
                if (serviceHandle == null) {
                    builder.setMessage(R.string.caviauto_update_failed);
                } else {
                    List list = serviceHandle.releaseNotes;
                    String packageName = activity.getPackageName();
                    int i12 = Build.VERSION.SDK_INT;
                    long j10 = serviceHandle.versionCode;
                    // Category 1 applies when versionCode is at most 60. Otherwise, for this
                    // package name, it is 3 when Build.VERSION.SDK_INT is below minSdk and 2 when
                    // not; any other package gets 4.
                    if (j10 <= 60) {
                        i10 = 1;
                    } else if ("com.nghien.carviewapp.duodirect.auto".equals(packageName)) {
                        i10 = i12 < serviceHandle.minSdk ? 3 : 2;
                    } else {
                        i10 = 4;
                    }
                    // The value returned by MathUtil.decrement for the category picks the message
                    // branch below.
                    int f10 = MathUtil.decrement(i10);
                    if (f10 != 0) {
                        if (f10 != 1) {
                            if (f10 != 2) {
                                if (f10 == 3) {
                                    builder.setMessage(R.string.caviauto_update_test_package);
                                }
                            } else {
                                builder.setMessage(R.string.caviauto_update_android_old);
                            }
                        } else {
                            // The available-update text gets the release notes after a blank line,
                            // one per line. For example, notes ["A", "B"] give the text followed
                            // by "\n\nA\nB".
                            String string = activity.getString(R.string.caviauto_update_available, serviceHandle.latestVersion);
                            if (!list.isEmpty()) {
                                StringBuilder newBuilderWith = MathUtil.newBuilderWith(string, "\n\n");
                                newBuilderWith.append(String.join("\n", list));
                                string = newBuilderWith.toString();
                            }
                            // Only this branch adds a Download button, which hands the activity
                            // and handle to UpdateDownloadListener.
                            builder.setMessage(string).setPositiveButton(R.string.caviauto_update_download, new UpdateDownloadListener(activity, serviceHandle, 0));
                        }
                    } else {
                        // The current-version message is filled with the literal "1.0.0", not with
                        // a value read from the handle.
                        builder.setMessage(activity.getString(R.string.caviauto_update_current, "1.0.0"));
                    }
                }
                // The dialog is shown for every outcome, including the failed check.
                builder.show();
                return;
            case 6:
                DirectAccountActivity directAccountActivity = (DirectAccountActivity) this.first;
                String str3 = (String) this.second;
                String str4 = (String) this.third;
                JSONObject signIn;
                Exception error;
                try {
                    // The "google" provider signs in with str4; any other value is run as an
                    // account action ("activate", "revoke").
                    boolean equals = "google".equals(str3);
                    GoogleLicenseAuth googleLicenseAuth = directAccountActivity.accountState;
                    // Either call may throw; its exception is captured below instead of
                    // propagating.
                    signIn = equals ? googleLicenseAuth.signIn(str4) : googleLicenseAuth.processAction(str3);
                    error = null;
                } catch (Exception e10) {
                    signIn = null;
                    error = e10;
                }
                // On success error is null, and after an exception signIn is null; both go with
                // the provider string to the activity's main handler.
                directAccountActivity.mainHandler.post(new DispatchTask3(directAccountActivity, signIn, error, str3, 6));
                return;
            case 7:
                DirectVideoDecoder directVideoDecoder = (DirectVideoDecoder) this.first;
                Surface surface = (Surface) this.second;
                ActivityCallback activityCallback = (ActivityCallback) this.third;
                // A closed decoder ignores a late start request.
                if (directVideoDecoder.closed) {
                    return;
                }
                // The surface and error listener are set before startDecoder so the decoder uses
                // them.
                directVideoDecoder.surface = surface;
                directVideoDecoder.errorListener = activityCallback;
                directVideoDecoder.startDecoder();
                // A sync frame is requested only when startDecoder produced a codec.
                if (directVideoDecoder.codec != null) {
                    directVideoDecoder.requestSyncFrame(false);
                    return;
                }
                return;
            case 8:
                DirectProjectionService directProjectionService = (DirectProjectionService) this.first;
                WirelessConnection wirelessConnection = (WirelessConnection) this.second;
                String str5 = (String) this.third;
                String instanceId = directProjectionService.getInstanceId();
                // If the connection was closed before this task ran, nothing is attempted.
                if (wirelessConnection.closed.get()) {
                    return;
                }
                // API level 29 is Android 10; older devices fail the connection at once.
                if (Build.VERSION.SDK_INT < 29) {
                    wirelessConnection.fail(new IOException("Wireless projection requires Android 10"));
                    return;
                }
                try {
                    // A missing or disabled adapter, an unbonded device, or any thrown exception
                    // all end in fail(), so the connection reports every failure the same way.
                    BluetoothAdapter adapter = wirelessConnection.context.getSystemService(BluetoothManager.class).getAdapter();
                    if (adapter != null && adapter.isEnabled()) {
                        BluetoothDevice remoteDevice = adapter.getRemoteDevice(str5);
                        // 12 is BluetoothDevice.BOND_BONDED; the car must already be paired with
                        // the phone.
                        if (remoteDevice.getBondState() == 12) {
                            wirelessConnection.bluetoothSocket = remoteDevice.createRfcommSocketToServiceRecord(UUID.fromString("4de17a00-52cb-11e6-bdf4-0800200c9a66"));
                            // Closed is checked again after the socket is created, and the new
                            // socket is closed if a close happened meanwhile.
                            if (wirelessConnection.closed.get()) {
                                wirelessConnection.bluetoothSocket.close();
                                return;
                            }
                            // A timeout runnable is posted for 20000 ms (20 s) before the blocking
                            // connect() and removed after connect() returns normally.
                            wirelessConnection.mainHandler.postDelayed(wirelessConnection.timeoutRunnable, 20000L);
                            wirelessConnection.bluetoothSocket.connect();
                            wirelessConnection.running = true;
                            wirelessConnection.mainHandler.removeCallbacks(wirelessConnection.timeoutRunnable);
                            // A close during connect() ends the task without building the wireless
                            // engine.
                            if (wirelessConnection.closed.get()) {
                                return;
                            }
                            // The engine is built on the socket's streams with a
                            // WirelessEventForwarder for events, and run() is then called on this
                            // thread.
                            wirelessConnection.wirelessEngine = ProjectionFactoryLoader.getFactory(wirelessConnection.context).createWireless(wirelessConnection.bluetoothSocket.getInputStream(), wirelessConnection.bluetoothSocket.getOutputStream(), wirelessConnection.bluetoothSocket, instanceId, new WirelessEventForwarder(wirelessConnection));
                            wirelessConnection.wirelessEngine.run();
                            return;
                        }
                        throw new IOException("Pair the phone with the car first");
                    }
                    throw new IOException("Bluetooth is disabled");
                } catch (Exception e11) {
                    wirelessConnection.fail(e11);
                    return;
                }
            case 9:
                AppGridLayout appGridLayout = (AppGridLayout) this.first;
                HashMap hashMap = (HashMap) this.second;
                ArrayList arrayList = (ArrayList) this.third;
                // A grid already detached from its window ignores the loaded apps.
                if (appGridLayout.isAttachedToWindow()) {
                    appGridLayout.appsLoaded = true;
                    appGridLayout.iconCache.putAll(hashMap);
                    appGridLayout.apps = arrayList;
                    // The empty-list text is set before the current page is redrawn with the new
                    // apps and cached icons.
                    appGridLayout.statusText.setText(R.string.launcher_ui_no_apps);
                    appGridLayout.showPage(appGridLayout.currentPage);
                    return;
                }
                return;
            case 10:
                AutoRestoreState autoRestoreState = (AutoRestoreState) this.first;
                String str6 = (String) this.second;
                ActivityCallback activityCallback2 = (ActivityCallback) this.third;
                Context context2 = autoRestoreState.context;
                try {
                    // The port comes from AdbConnection.findPort(context, true, 8, empty set), and
                    // str6 is proxied through a local server with TLS. On success the prefs are
                    // marked paired, needs_pairing is cleared and last_port is removed; commit()
                    // writes them synchronously.
                    AndroidUtil.proxyThroughLocalServer(AdbConnection.findPort(context2, true, 8, Collections.EMPTY_SET), str6, new TlsConfig(context2));
                    autoRestoreState.getPrefs().edit().putBoolean("paired", true).putBoolean("needs_pairing", false).remove("last_port").commit();
                } catch (Exception | LinkageError e12) {
                    DiagnosticsReporter.reportException(ErrorCode.ADB_PAIR_FAILED, e12);
                    z10 = false;
                }
                // A successful pairing is followed by tryConnect(8, false), whose result is passed
                // on; a failed pairing passes the fixed value 6 instead.
                int i14 = z10 ? autoRestoreState.tryConnect(8, false) : 6;
                // The result code and pairing flag reach the callback through the main handler.
                autoRestoreState.mainHandler.post(new CallbackRunnable(autoRestoreState, i14, activityCallback2, z10));
                return;
            case 11:
                ServerSocket serverSocket = (ServerSocket) this.first;
                Socket socket = (Socket) this.second;
                AtomicReference atomicReference = (AtomicReference) this.third;
                try {
                    // Each close has its own try, so one failing close does not skip the others.
                    serverSocket.close();
                } catch (IOException unused3) {
                }
                try {
                    socket.close();
                } catch (IOException unused4) {
                }
                // The reference may still hold null, for example when no socket was stored in it;
                // then only the two sockets above are closed.
                Socket socket2 = (Socket) atomicReference.get();
                if (socket2 != null) {
                    try {
                        socket2.close();
                        return;
                    } catch (IOException unused5) {
                        return;
                    }
                }
                return;
            case 12:
                LauncherAdvancedSetupActivity launcherAdvancedSetupActivity = (LauncherAdvancedSetupActivity) this.first;
                Context context3 = (Context) this.second;
                BluetoothAddressProbe bluetoothAddressProbe = (BluetoothAddressProbe) this.third;
                boolean z11;
                try {
                    // bluetoothAddressProbe is closed in the finally even when restoreWithFallback
                    // throws; in that case the exception propagates and no result is posted.
                    z11 = WirelessDebugController.restoreWithFallback(context3, new RecoveryAction(7, bluetoothAddressProbe, context3));
                } finally {
                    bluetoothAddressProbe.close();
                }
                // The restore result is posted to the activity's handler.
                launcherAdvancedSetupActivity.handler.post(new DispatchRunnable5(launcherAdvancedSetupActivity, z11, 4));
                return;
            case 13:
                DuoLauncherLayout duoLauncherLayout = (DuoLauncherLayout) this.first;
                duoLauncherLayout.assignApp((AppLauncherView) this.second, (ServiceInfo2) this.third);
                return;
            case 14:
                DuoLauncherLayout duoLauncherLayout2 = (DuoLauncherLayout) this.first;
                AppLauncherView appLauncherView = (AppLauncherView) this.second;
                AppLauncherView appLauncherView2 = (AppLauncherView) this.third;
                DiagnosticsStore diagnosticsStore = duoLauncherLayout2.tileOrder;
                // The two tiles' slots are swapped, and the new order is saved under "tile_order"
                // with apply(), which writes in the background.
                diagnosticsStore.swap(appLauncherView.slot, appLauncherView2.slot);
                duoLauncherLayout2.prefs.edit().putString("tile_order", diagnosticsStore.serialize()).apply();
                duoLauncherLayout2.paneGrid.requestLayout();
                duoLauncherLayout2.closeOverlay();
                return;
            case 15:
                SecondaryDisplay secondaryDisplay = (SecondaryDisplay) this.first;
                Surface surface2 = (Surface) this.second;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.third;
                // The display is released first: through the remote ILauncherDisplay when one is
                // set, otherwise through the local display. A RemoteException is ignored so the
                // surface and texture below are still released.
                if (secondaryDisplay != null) {
                    try {
                        ILauncherDisplay launcherDisplay = secondaryDisplay.remote;
                        if (launcherDisplay != null) {
                            launcherDisplay.release(secondaryDisplay.displayId);
                        } else {
                            secondaryDisplay.display.release();
                        }
                    } catch (RemoteException unused6) {
                    }
                }
                if (surface2 != null) {
                    surface2.release();
                }
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    return;
                }
                return;
            case 16:
                LauncherIntegrityUploadJob launcherIntegrityUploadJob = (LauncherIntegrityUploadJob) this.first;
                UploadTask task = (UploadTask) this.second;
                JobParameters params = (JobParameters) this.third;
                // Reports are read from the "integrity-reports" folder in the no-backup files
                // directory.
                DiagnosticsStore diagnosticsStore2 = new DiagnosticsStore(new File(launcherIntegrityUploadJob.getNoBackupFilesDir(), "integrity-reports"), 5);
                try {
                    // Files are listed against the current time, so pendingFiles may leave some
                    // out.
                    ArrayList l10 = diagnosticsStore2.pendingFiles(System.currentTimeMillis());
                    int size = l10.size();
                    while (i11 < size) {
                        Object next = l10.get(i11);
                        int i17 = i11 + 1;
                        File file2 = (File) next;
                        // If the job has started a newer task, this one stops uploading.
                        if (launcherIntegrityUploadJob.currentTask != task) {
                            return;
                        }
                        i11++;
                        // At most 8 reports are uploaded per run
                        if (i11 > 8 || !task.upload(diagnosticsStore2, file2, new UploadCallback(launcherIntegrityUploadJob, task), new NetworkConnectionOpener(params, 1))) {
                            return;
                        }
                        i11 = i17;
                    }
                    return;
                } catch (RuntimeException unused7) {
                    return;
                } finally {
                    // The finally posts the completion task to the main handler on every exit,
                    // including the early returns inside the loop.
                    launcherIntegrityUploadJob.mainHandler.post(new DispatchTask3(launcherIntegrityUploadJob, task, params, diagnosticsStore2, 8));
                }
            case 17:
                MainActivity mainActivity = (MainActivity) this.first;
                WebView webView = (WebView) this.second;
                String str7 = (String) this.third;
                // Only the current player WebView reacts, and only while canStartVoiceSession() is
                // true.
                if (mainActivity.youtubeWebView != webView || !mainActivity.canStartVoiceSession()) {
                    return;
                }
                // str7 is the key of a changed preference; each key below reapplies only the
                // matching player setting.
                if ("youtube_video_quality".equals(str7)) {
                    KeyUtils.setVideoQuality(webView, CarViewPrefs.getYoutubeVideoQuality(mainActivity));
                    return;
                }
                if ("youtube_video_fit_mode".equals(str7)) {
                    KeyUtils.setVideoFit(webView, CarViewPrefs.getYoutubeVideoFitMode(mainActivity));
                    return;
                }
                boolean z12 = mainActivity.onExternalDisplay;
                // The car fullscreen key matters only on an external display and the phone key
                // only when not, so a change for the other screen does nothing.
                if (z12 && "youtube_auto_fullscreen_car".equals(str7) || (!z12 && "youtube_auto_fullscreen_phone".equals(str7))) {
                    mainActivity.updateFullscreenState();
                    mainActivity.scheduleAdSkipRetries();
                    return;
                } else {
                    if ("playback_watchdog_enabled".equals(str7)) {
                        PlayerControls.applyWatchdog(webView);
                        return;
                    }
                    // String.valueOf turns a null key into "null", so startsWith does not throw.
                    if (String.valueOf(str7).startsWith("audio_")) {
                        PlayerControls.applyAudio(webView);
                    }
                    return;
                }
            case 18:
                SearchOverlayView searchOverlayView = (SearchOverlayView) this.first;
                String str8 = (String) this.second;
                String str9 = (String) this.third;
                // While pending with app language "ro", str8 is shown directly and no hint is
                // built.
                if (searchOverlayView.pending && "ro".equals(CarViewPrefs.getAppLanguage(searchOverlayView.getContext()))) {
                    searchOverlayView.showText(str8);
                    searchOverlayView.pending = false;
                    searchOverlayView.refresh();
                    return;
                }
                if (searchOverlayView.pending) {
                    // While pending in any other language, a hint is built from str9 instead of
                    // showing str8.
                    searchOverlayView.hint = searchOverlayView.buildHint(str9);
                    searchOverlayView.pending = false;
                    searchOverlayView.refresh();
                    return;
                }
                // When not pending, str8 is shown, and the hint is cleared and the view refreshed
                // only if a hint existed.
                boolean hadHint = searchOverlayView.hint != null;
                searchOverlayView.showText(str8);
                if (hadHint) {
                    searchOverlayView.hint = null;
                    searchOverlayView.refresh();
                    return;
                }
                return;
            case 19:
                OfflineMediaPickerActivity offlineMediaPickerActivity = (OfflineMediaPickerActivity) this.first;
                Uri uri = (Uri) this.second;
                Context context4 = (Context) this.third;
                try {
                    // A null Uri, or any RuntimeException, keeps the default partial-import
                    // message.
                    if (uri != null) {
                        AndroidUtil.addFolder(context4, uri);
                        // A negative count gives the partial message, zero gives no new files, and
                        // any positive count gives imported.
                        int countMediaFiles = AndroidUtil.countMediaFiles(context4);
                        if (countMediaFiles < 0) {
                            i10 = R.string.local_media_import_partial;
                        } else if (countMediaFiles == 0) {
                            i10 = R.string.local_media_no_new_files;
                        } else {
                            i10 = R.string.local_media_imported;
                        }
                    }
                } catch (RuntimeException unused8) {
                }
                // The chosen message id goes to the activity's UI thread.
                offlineMediaPickerActivity.runOnUiThread(new ImportResultRunnable(offlineMediaPickerActivity, i10, 0));
                return;
            case 20:
                OfflineMediaPickerActivity offlineMediaPickerActivity2 = (OfflineMediaPickerActivity) this.first;
                Context context5 = (Context) this.second;
                LinkedHashSet linkedHashSet = (LinkedHashSet) this.third;
                ArrayList arrayList2 = new ArrayList();
                ArrayList loadItems = OfflineMediaStore.loadItems(context5);
                HashSet hashSet = new HashSet();
                int size2 = loadItems.size();
                // URIs already in the library are collected first, so duplicates are skipped
                // without counting as failures.
                while (i11 < size2) {
                    Object obj = loadItems.get(i11);
                    i11++;
                    hashSet.add(((MediaItem) obj).uri);
                }
                int i21 = 0;
                for (Object item : linkedHashSet) {
                    Uri uri2 = (Uri) item;
                    if (hashSet.contains(uri2)) {
                        continue;
                    }
                    int size3 = loadItems.size();
                    // The library holds at most 500 items
                    if (arrayList2.size() + size3 >= 500) {
                        i21++;
                        continue;
                    }
                    boolean z13 = false;
                    try {
                        // Only content URIs whose MIME type starts with video/ or audio/ are
                        // accepted; anything else throws and is counted as a failure.
                        if (!"content".equals(uri2.getScheme())) {
                            throw new IllegalArgumentException();
                        }
                        String type = context5.getContentResolver().getType(uri2);
                        if (type == null || !type.startsWith("video/") && !type.startsWith("audio/")) {
                            throw new IllegalArgumentException();
                        }
                        String str10 = null;
                        // The display name comes from the _display_name column; without a row or a
                        // value, the generic local media file label is used.
                        try (Cursor query = context5.getContentResolver().query(uri2, new String[]{"_display_name"}, null, null, null)) {
                            if (query != null && query.moveToFirst()) {
                                str10 = query.getString(0);
                            }
                        }
                        // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION. z13 is set only after
                        // the grant succeeds, so the catch releases the permission only for items
                        // that got it.
                        context5.getContentResolver().takePersistableUriPermission(uri2, 1);
                        z13 = true;
                        arrayList2.add(new MediaItem(uri2, str10 == null ? offlineMediaPickerActivity2.getString(R.string.local_media_file) : str10, type));
                    } catch (RuntimeException unused9) {
                        i21++;
                        if (z13) {
                            try {
                                context5.getContentResolver().releasePersistableUriPermission(uri2, 1);
                            } catch (SecurityException unused10) {
                            }
                        }
                    }
                }
                // Accepted items are added in one call. If any candidate was skipped or failed,
                // the partial message is shown.
                OfflineMediaStore.addItems(context5, arrayList2);
                if (i21 > 0) {
                    i10 = R.string.local_media_import_partial;
                } else {
                    i10 = R.string.local_media_imported;
                }
                offlineMediaPickerActivity2.runOnUiThread(new ImportResultRunnable(offlineMediaPickerActivity2, i10, 1));
                return;
            case 21:
                BrowserController2 projectedPlayer = (BrowserController2) this.first;
                BrowserController dashboardPresentation = (BrowserController) this.second;
                ResultConsumer resultConsumer = (ResultConsumer) this.third;
                // A replaced player, a transition in progress or an inactive projection returns an
                // empty list at once, so the consumer still gets an answer.
                if (projectedPlayer.playerView != dashboardPresentation || dashboardPresentation.transitioning || !projectedPlayer.active) {
                    resultConsumer.accept(Collections.EMPTY_LIST);
                    return;
                } else {
                    // The script evaluates to an empty array when the page has no __carViewDpad
                    // helper; VideoChoicesCallback handles the reply.
                    dashboardPresentation.youtubeView.evaluateJavascript("window.__carViewDpad?window.__carViewDpad.videoChoices():[]", new VideoChoicesCallback(projectedPlayer, dashboardPresentation, resultConsumer));
                    return;
                }
            case 22:
                QrImagePickerActivity qrImagePickerActivity = (QrImagePickerActivity) this.first;
                Context context6 = (Context) this.second;
                Uri uri3 = (Uri) this.third;
                try {
                    // Either an IOException or a RuntimeException while saving shows the
                    // invalid-image message; the outcome is posted to the UI thread.
                    PaymentQrStorage.savePaymentQr(context6, uri3);
                    i10 = R.string.qr_saved;
                } catch (IOException | RuntimeException unused11) {
                    i10 = R.string.qr_invalid_image;
                }
                qrImagePickerActivity.runOnUiThread(new DismissHandler(qrImagePickerActivity, i10, 10));
                return;
            case 23:
                // This case takes the String from third and the call from second; case 24 reads
                // them the other way round.
                RemoteUtils.dispatchCallFromHost((androidx.lifecycle.Lifecycle) this.first, (String) this.third, (RemoteUtils.HostCall) this.second);
                return;
            case 24:
                RemoteUtils.dispatchCallFromHost((IOnDoneCallback) this.first, (String) this.second, (RemoteUtils.HostCall) this.third);
                return;
            case 25:
                WebView webView2 = (WebView) this.first;
                ScriptTarget scriptTarget = (ScriptTarget) this.second;
                String str11 = (String) this.third;
                // The script runs only while this target is still the pending one for this WebView
                // and its deadline on the elapsedRealtime clock has not passed.
                if (PlayerControls.pendingScripts.get(webView2) != scriptTarget || SystemClock.elapsedRealtime() > scriptTarget.deadline) {
                    return;
                }
                webView2.evaluateJavascript(str11, null);
                return;
            default:
                WebView webView3 = (WebView) this.first;
                String str12 = (String) this.second;
                EvalResultCallback evalResultCallback = (EvalResultCallback) this.third;
                try {
                    // The reply reaches evalResultCallback through ValueCallbackAdapter.
                    webView3.evaluateJavascript(str12, new ValueCallbackAdapter(evalResultCallback, 1));
                    return;
                } catch (RuntimeException unused12) {
                    // If evaluateJavascript throws, the callback gets false at once, so it is
                    // still answered.
                    evalResultCallback.onReceiveValue(Boolean.FALSE);
                    return;
                }
        }
    }
}
