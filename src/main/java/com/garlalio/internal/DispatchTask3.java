/*
 * Runs one of several small jobs chosen by kind, reading four untyped slots that the constructors
 * fill and that each case casts to its own types. Kinds 0 and 1 drive a Waze HLP WebSocket session
 * held in WazeBridgeManager: kind 1 accepts or refuses a connection and sends the device request,
 * and kind 0 parses incoming messages and persists speed state through CarViewPrefs. Kinds 2 and 3
 * do content-resolver and network work and post their result to the main thread. Kinds 4 to 6
 * apply check results to a car screen, a permission callback or the account activity. Kind 7 sorts
 * launchable apps and loads their icons, and the remaining kinds forward to other handlers.
 */
package com.garlalio.internal;

import android.view.View;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.WebSocket;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.car.app.CarContext;
import androidx.car.app.IOnDoneCallback;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.utils.RemoteUtils;

import com.garlalio.youtube.CarGreetingMusicPickerActivity;
import com.garlalio.youtube.DirectAccountActivity;
import com.garlalio.youtube.LauncherIntegrityUploadJob;
import com.nghien.carviewapp.duodirect.auto.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchTask3 implements Runnable {
    /**
     * Selects the branch of run(). Each kind reads the four slots below as different types, so
     * callers must pass objects matching that kind's casts, or run() throws ClassCastException.
     */
    public final int kind;
    public final Object first;
    public final Object fourth;
    public final Object second;
    public final Object third;

    /**
     * Stores the slots in parameter order.
     */
    public DispatchTask3(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Same as the first constructor, except that the fourth slot is passed before the third; the
     * boolean is not stored and only distinguishes this overload.
     */
    public DispatchTask3(Object first, Object second, Object fourth, Object third, int kind, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.fourth = fourth;
        this.third = third;
    }

    /**
     * Builds a kind 3 catalog task, with the query in the fourth slot and the source in the
     * second, matching the casts in case 3.
     */
    public DispatchTask3(Context context, String catalogQuery, Occasion catalogSource, DialogResultConsumer dialogResultConsumer) {
        this.kind = 3;
        this.first = context;
        this.fourth = catalogQuery;
        this.second = catalogSource;
        this.third = dialogResultConsumer;
    }

    @Override
    public final void run() {
        // ok, reason and timestamp are shared scratch values that only mean something in the cases
        // that read them.
        int kind = this.kind;
        long timestamp = -1;
        String reason = "";
        boolean ok = true;
        Object third = this.third;
        Object fourth = this.fourth;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                WazeBridgeManager wazeSession = (WazeBridgeManager) first;
                HlpSocketClient server = (HlpSocketClient) second;
                WebSocket connection = (WebSocket) third;
                String text = (String) fourth;
                // Messages from a server or connection that is no longer the current one are
                // ignored, so a stale socket cannot overwrite state.
                if (wazeSession.wazeSession != server) {
                    return;
                }
                if (wazeSession.wazeCallback != connection) {
                    return;
                }
                try {
                    // Length is counted in UTF-8 bytes plus one for a missing trailing newline. A
                    // 512-byte message without a newline therefore counts 513 and is rejected; the
                    // JSONException is swallowed below like any parse error.
                    if (text.getBytes(StandardCharsets.UTF_8).length + (!text.endsWith("\n") ? 1 : 0) > 512) {
                        throw new JSONException("Oversized HLP message");
                    }
                    JSONObject message = new JSONObject(text);
                    // Only protocol version 1 is handled; messages with other versions are dropped
                    // without a reply.
                    int version = HlpConfig.readInt(message, "v", 0, 0, Integer.MAX_VALUE);
                    if (version == 1) {
                        String type = message.getString("t");
                        char branch = 65535;
                        // The hash code is tested first and equals then confirms it, mapping s to
                        // 0, ping to 1, hi to 2 and bye to 3. Any other type leaves 65535, falls
                        // through every branch and is ignored.
                        int hashCode = type.hashCode();
                        if (hashCode == 115) {
                            if (type.equals("s")) {
                                branch = 0;
                            }
                        } else if (hashCode == 3329) {
                            if (type.equals("hi")) {
                                branch = 2;
                            }
                        } else if (hashCode == 98030) {
                            if (type.equals("bye")) {
                                branch = 3;
                            }
                        } else if (hashCode == 3441010 && type.equals("ping")) {
                            branch = 1;
                        }
                        if (branch != 0) {
                            if (branch != 1) {
                                if (branch == 2) {
                                    // A hi without sess changes nothing.
                                    if (!message.isNull("sess")) {
                                        long session = HlpConfig.readLong("sess", message);
                                        long previousSession = wazeSession.lastSentA;
                                        // The first hi after connecting finds -1 and only records
                                        // the session, since the device request was already sent
                                        // when the connection was accepted.
                                        if (previousSession != session) {
                                            // A changed session after an earlier one means Waze restarted: resend the device hello
                                            if (previousSession != -1) {
                                                ok = false;
                                            }
                                            // A new session clears the last timestamp, so the
                                            // first update of that session is not dropped as
                                            // older, and stored speed state is reset to no data.
                                            wazeSession.lastSentA = session;
                                            wazeSession.lastSentB = -1;
                                            wazeSession.lastUpdate = SystemClock.elapsedRealtime();
                                            CarViewPrefs.saveWazeSpeedState(wazeSession.context, -1, -1, false, true, "{}");
                                            if (!ok) {
                                                WazeBridgeManager.sendMessage(connection, "{\"v\":1,\"t\":\"dev\",\"proto\":[1],\"want\":{\"rate\":4,\"fields\":[\"spd\",\"lim\",\"over\",\"nav\",\"trn\",\"trn2\",\"dst\",\"exit\",\"st\",\"st2\",\"alr\",\"alrD\",\"alrV\",\"alrS\",\"alrM\",\"alrs\",\"avg\",\"avgL\",\"avgR\"]}}\n");
                                            }
                                        }
                                    }
                                } else if (branch == 3) {
                                    ((WebSocketImpl) connection).close(1000, "Waze stopped", false);
                                }
                            } else {
                                // Ping is answered with a newline-terminated pong.
                                WazeBridgeManager.sendMessage(connection, "{\"v\":1,\"t\":\"pong\"}\n");
                            }
                        } else {
                            if (!message.isNull("ts")) {
                                timestamp = HlpConfig.readLong("ts", message);
                            }
                            // Drop updates that are not newer than the last one seen
                            if (timestamp >= 0) {
                                long lastTimestamp = wazeSession.lastSentB;
                                // A negative lastSentB means no timestamp has been seen yet, so
                                // the first update passes. With lastSentB at 100, ts 100 is
                                // dropped and ts 101 is accepted. Updates without ts skip this
                                // check.
                                if (lastTimestamp >= 0 && timestamp <= lastTimestamp) {
                                    return;
                                }
                            }
                            // The config is read before ts, v and t are stripped, and before
                            // lastSentB or lastUpdate change, so if reading it throws, no session
                            // state has been touched.
                            HlpConfig config = new HlpConfig(message);
                            if (timestamp >= 0) {
                                wazeSession.lastSentB = timestamp;
                            }
                            wazeSession.lastUpdate = SystemClock.elapsedRealtime();
                            message.remove("ts");
                            message.remove("v");
                            message.remove("t");
                            Context sessionContext = wazeSession.context;
                            int limit = config.primaryRange;
                            int unlimited = config.secondaryRange;
                            // A non-positive secondary range is stored as -1.
                            if (unlimited <= 0) {
                                unlimited = -1;
                            }
                            // The message, minus its envelope keys, is persisted as the latest
                            // field set.
                            CarViewPrefs.saveWazeSpeedState(sessionContext, limit, unlimited, true, true, message.toString());
                        }
                    }
                } catch (JSONException ignored) {
                }
                return;
            case 1:
                WazeBridgeManager wazeSession2 = (WazeBridgeManager) first;
                HlpSocketClient expectedServer = (HlpSocketClient) second;
                ClientHandshake request = (ClientHandshake) fourth;
                WebSocket incoming = (WebSocket) third;
                // Only one /hlp connection is accepted, and none carrying an Origin header
                if (wazeSession2.wazeSession != expectedServer || wazeSession2.wazeCallback != null || !"/hlp".equals(request.getResourceDescriptor()) || request.hasFieldValue("Origin")) {
                    ((WebSocketImpl) incoming).close(1008, "Unexpected HLP connection", false);
                } else {
                    // Accepting resets both the session and timestamp trackers and the stored
                    // speed state before sending the device request, so nothing from a previous
                    // connection carries over.
                    wazeSession2.wazeCallback = incoming;
                    wazeSession2.lastSentB = -1;
                    wazeSession2.lastSentA = -1;
                    wazeSession2.lastUpdate = SystemClock.elapsedRealtime();
                    CarViewPrefs.saveWazeSpeedState(wazeSession2.context, -1, -1, false, true, "{}");
                    WazeBridgeManager.sendMessage(incoming, "{\"v\":1,\"t\":\"dev\",\"proto\":[1],\"want\":{\"rate\":4,\"fields\":[\"spd\",\"lim\",\"over\",\"nav\",\"trn\",\"trn2\",\"dst\",\"exit\",\"st\",\"st2\",\"alr\",\"alrD\",\"alrV\",\"alrS\",\"alrM\",\"alrs\",\"avg\",\"avgL\",\"avgR\"]}}\n");
                }
                return;
            case 2:
                CarGreetingMusicPickerActivity carGreetingMusicPickerActivity = (CarGreetingMusicPickerActivity) first;
                Context pickerContext = (Context) second;
                Uri uri = (Uri) third;
                boolean[] releasePermission = (boolean[]) fourth;
                // The display name stays blank if the provider returns no row.
                String displayName = "";
                try {
                    Cursor query = pickerContext.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
                    if (query != null) {
                        // On a cursor failure the cursor is closed and any close error is attached
                        // as suppressed before rethrowing, so the outer catch still sees the
                        // original error.
                        try {
                            if (query.moveToFirst()) {
                                displayName = query.getString(0);
                            }
                        } catch (Throwable failure) {
                            try {
                                query.close();
                            } catch (Throwable closeFailure) {
                                failure.addSuppressed(closeFailure);
                            }
                            throw failure;
                        }
                    }
                    if (query != null) {
                        query.close();
                    }
                    // Any failure in querying, opening or saving marks the result as failed
                    // instead of propagating.
                    MediaStoreWriter.save(pickerContext, pickerContext.getContentResolver().openInputStream(uri), displayName);
                } catch (Exception ignored) {
                    ok = false;
                } finally {
                    // releasePermission[0] decides whether the persisted read grant (flag 1) is
                    // given up. This runs whether or not the save succeeded, and a
                    // RuntimeException from the release is ignored.
                    if (releasePermission[0]) {
                        try {
                            pickerContext.getContentResolver().releasePersistableUriPermission(uri, 1);
                        } catch (RuntimeException ignored) {
                        }
                    }
                }
                // The outcome is reported through the main looper, so the activity is updated on
                // the UI thread.
                new Handler(Looper.getMainLooper()).post(new GreetingSaveTask(carGreetingMusicPickerActivity, pickerContext, ok));
                return;
            case 3:
                Context catalogContext = (Context) first;
                String catalogQuery = (String) fourth;
                Occasion source = (Occasion) second;
                DialogResultConsumer resultConsumer = (DialogResultConsumer) third;
                File file = new File(catalogContext.getCacheDir(), "catalog-v2.json");
                ArrayList catalog = null;
                // Fetch the catalog and cache it; fall back to the cached copy when offline
                try {
                    // The cache file is written only after the download parses, so a response that
                    // fails to parse never replaces the cached copy.
                    String catalogJson = new String(GreetingMp3Store.downloadMp3(GreetingMp3Store.catalogUrl(), 131072L, true), StandardCharsets.UTF_8);
                    catalog = GreetingMp3Store.parseCatalog(catalogJson, catalogQuery, source);
                    GreetingMp3Store.writeFileAtomically(file, catalogJson.getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    try {
                        // If the cached copy is also missing or unreadable, catalog stays null and
                        // the consumer receives null.
                        catalog = GreetingMp3Store.parseCatalog(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), catalogQuery, source);
                    } catch (Exception ignored) {
                    }
                }
                // The consumer is called on the main handler in every outcome above: catalog from
                // the network, from the cache, or from neither.
                GreetingMp3Store.mainHandler.post(new TaskDispatcher(6, resultConsumer, catalog));
                return;
            case 4:
                LicenseScreen carScreen = (LicenseScreen) first;
                StatusResult statusResult = (StatusResult) second;
                CarContext carContext = (CarContext) third;
                Supplier supplier = (Supplier) fourth;
                // Results that arrive after the screen is destroyed are dropped.
                if (carScreen.getLifecycle().getCurrentState() == androidx.lifecycle.Lifecycle.State.DESTROYED) {
                    return;
                }
                if (statusResult.success) {
                    // On success the supplied next screen is pushed first, and only then is this
                    // screen finished.
                    carContext.getCarService(ScreenManager.class).push((Screen) supplier.get());
                    carScreen.finish();
                } else {
                    // On failure the checking flag is cleared, the message is shown, and a
                    // follow-up runnable is scheduled on the screen's handler after one second.
                    carScreen.checking = false;
                    carScreen.status = statusResult.message;
                    carScreen.invalidate();
                    carScreen.handler.postDelayed(new LongPressRunnable(carScreen, 11), 1000L);
                }
                return;
            case 5:
                StatusResult permissionResult = (StatusResult) first;
                Runnable runnable = (Runnable) second;
                Context permissionContext = (Context) third;
                Consumer consumer = (Consumer) fourth;
                // On success the action runs at once; otherwise DeviceIds.show receives the
                // message together with the same action.
                if (permissionResult.success) {
                    runnable.run();
                } else {
                    DeviceIds.show(permissionContext, consumer, permissionResult.message, runnable);
                }
                return;
            case 6:
                DirectAccountActivity directAccountActivity = (DirectAccountActivity) first;
                JSONObject response = (JSONObject) second;
                Exception exception = (Exception) third;
                String action = (String) fourth;
                // Results for an activity that is no longer alive are ignored.
                if (!directAccountActivity.isAlive()) {
                    return;
                }
                directAccountActivity.checking = false;
                directAccountActivity.setControlsEnabled(true);
                // purchaseAllowed is recomputed only from a response without an error; after an
                // error it keeps its previous value. For example, state signed-in, licensed false
                // and reason trial-expired give true, while licensed missing or true gives false.
                if (response != null && exception == null) {
                    // Purchasing is offered only to signed-in, explicitly unlicensed devices that can still be bound
                    String responseReason = response.optString("reason");
                    if (!"signed-in".equals(response.optString("state"))) {
                        ok = false;
                    } else if (!Boolean.FALSE.equals(response.opt("licensed")) || "device-limit-reached".equals(responseReason) || "device-not-bound".equals(responseReason)) {
                        ok = false;
                    }
                    directAccountActivity.purchaseAllowed = ok;
                }
                directAccountActivity.refreshViews();
                int messageRes = R.string.direct_google_required;
                // A DuoAccountException supplies its detail. too-many-attempts maps to the
                // rate-limit text, google-sign-in-required and session-expired keep the
                // sign-in-required text, and verification-failed gets its own text. Every other
                // detail, and any other exception type, shows the network text.
                if (exception != null) {
                    String failureReason = reason;
                    if (exception instanceof DuoAccountException) {
                        failureReason = ((DuoAccountException) exception).detail;
                    }
                    if ("too-many-attempts".equals(failureReason)) {
                        messageRes = R.string.direct_duo_account_rate_limit;
                    } else if (!"google-sign-in-required".equals(failureReason) && !"session-expired".equals(failureReason)) {
                        messageRes = "verification-failed".equals(failureReason) ? R.string.direct_google_verification_failed : R.string.direct_duo_account_network;
                    }
                    directAccountActivity.showMessage(messageRes);
                    return;
                } else if (response != null && Boolean.TRUE.equals(response.opt("licensed"))) {
                    directAccountActivity.messageView.setVisibility(View.VISIBLE);
                    directAccountActivity.messageView.setTextColor(-10559038);
                    directAccountActivity.messageView.setText("carview-temporary".equals(response.optString("licenseSource")) ? R.string.direct_duo_carview_shared : R.string.direct_duo_account_licensed);
                    return;
                } else if ("revoke".equals(action)) {
                    directAccountActivity.messageView.setVisibility(View.VISIBLE);
                    directAccountActivity.messageView.setTextColor(-6574653);
                    directAccountActivity.messageView.setText(R.string.direct_google_signed_out);
                    return;
                } else {
                    // Reasons are checked in order: device limit, trial expired, not bound, then
                    // sign-in required. Without a response no reason matches, so an empty account
                    // email shows sign-in required, and any other case shows the no-license text.
                    String statusReason = response != null ? response.optString("reason") : reason;
                    if ("device-limit-reached".equals(statusReason)) {
                        messageRes = R.string.license_device_limit;
                    } else if ("trial-expired".equals(statusReason)) {
                        messageRes = R.string.direct_duo_account_trial_expired;
                    } else if ("device-not-bound".equals(statusReason)) {
                        messageRes = R.string.direct_google_unbound;
                    } else if ("google-sign-in-required".equals(statusReason) || directAccountActivity.accountState.getEmail().isEmpty()) {
                        messageRes = R.string.direct_google_required;
                    } else {
                        messageRes = R.string.direct_google_no_license;
                    }
                    directAccountActivity.showMessage(messageRes);
                    return;
                }
            case 7:
                AppGridLayout appGridLayout = (AppGridLayout) first;
                Context gridContext = (Context) second;
                ArrayList<List<ServiceInfo2>> groups = (ArrayList) third;
                Handler handler = (Handler) fourth;
                ArrayList<ServiceInfo2> apps = CarViewPrefs.queryLaunchableApps(gridContext);
                HashMap<ComponentName, Integer> ranks = new HashMap<>();
                // Rank components by the order of the groups they head
                for (List<ServiceInfo2> group : groups) {
                    // Group heads get ranks 0, 1, 2 in group order. A head that repeats later is
                    // overwritten with the current map size, so heads A, B, A give A rank 2 and B
                    // rank 1.
                    ranks.put(group.get(0).component, ranks.size());
                }
                // RankingComparator puts this app's own package first and unranked apps last.
                // List.sort is stable, so apps with equal ranks keep their query order.
                apps.sort(Comparator.comparingInt(new RankingComparator(gridContext, ranks)));
                HashMap<ServiceInfo2, Drawable.ConstantState> icons = new HashMap<>();
                PackageManager manager = gridContext.getPackageManager();
                for (ServiceInfo2 app : apps) {
                    try {
                        // An app whose activity can no longer be found gets no icon entry but
                        // stays in the list.
                        icons.put(app, manager.getActivityIcon(app.component).getConstantState());
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                }
                handler.post(new DialogTask(appGridLayout, icons, apps, 9));
                return;
            case 8:
                // Kind 8 only forwards its four slots to
                // LauncherIntegrityUploadJob.finishIfCurrent.
                LauncherIntegrityUploadJob.finishIfCurrent((LauncherIntegrityUploadJob) first, (UploadTask) second, (JobParameters) third, (DiagnosticsStore) fourth);
                return;
            default:
                // Any other kind is handled as a car host call, with slot three as the HostCall
                // and slot four as its String argument.
                RemoteUtils.dispatchCallFromHost((androidx.lifecycle.Lifecycle) first, (IOnDoneCallback) second, (String) fourth, (RemoteUtils.HostCall) third);
                return;
        }
    }
}
