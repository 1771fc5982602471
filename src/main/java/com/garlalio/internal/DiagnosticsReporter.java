/*
 * Builds error reports as JSON and hands each one to a deferred write task, gated on an enabled
 * flag kept in shared preferences. The static entry points read the volatile singleton once,
 * return while it is null, build detail text and then call writeReport under the reporter lock.
 * writeReport applies a five-minute cooldown per error code unless the caller throttled the report
 * itself, then runs the write inline or on a one-thread bounded executor. setEnabled bumps a
 * generation counter and resets cooldowns, throttle entries and breadcrumbs; disabling also aborts
 * the active transfer, cancels the upload job, drops queued writes and clears the store.
 */
package com.garlalio.internal;

import android.app.KeyguardManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Patterns;

import com.garlalio.youtube.DiagnosticUploadJob;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DiagnosticsReporter {
    private static final String PREF_ENABLED = "enabled";
    private static final String PREF_SUPPORT_ID = "support_id";
    /**
     * Each static entry point copies this into a local so its null check and later use see the
     * same object; getInstance sets it.
     */
    public static volatile DiagnosticsReporter instance;
    public final Context context;
    /**
     * Holds the enabled flag and the support id; the same "diagnostics" file also holds the
     * "connection_trace" key that setEnabled(false) removes.
     */
    public final SharedPreferences prefs;
    // incremented on every setEnabled() call and handed to each queued write
    public int generation;
    /**
     * Rooted in the no-backup files directory, which the platform leaves out of automatic backups.
     */
    public final DiagnosticsStore store;
    // guarded by the reporter object lock
    public final ArrayDeque<String> breadcrumbs = new ArrayDeque<>();
    // guarded by the reporter object lock; in memory only
    public final EnumMap<ErrorCode, Long> lastSentTimes = new EnumMap<>(ErrorCode.class);
    /**
     * Keyed by the transport:phase strings built in reportDuoDirect; setEnabled clears its entries
     * while holding the limiter's own lock.
     */
    public final RateLimiter throttle = new RateLimiter();
    public final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * One worker and a queue of 32; with DiscardPolicy, an execute() call that finds the queue
     * full drops the write silently instead of throwing.
     */
    public final ThreadPoolExecutor uploadExecutor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(32),
                    new ThreadPoolExecutor.DiscardPolicy());
    public final AtomicBoolean sending = new AtomicBoolean();
    // disconnected by setEnabled(false) to abort an in-flight transfer
    public volatile UploadTask activeConnection;

    /**
     * getInstance passes the application context, so the stored context lives as long as the
     * process and holds no activity.
     */
    public DiagnosticsReporter(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("diagnostics", Context.MODE_PRIVATE);
        this.store = new DiagnosticsStore(
                new File(context.getNoBackupFilesDir(), "diagnostics"),
                5);
    }

    /**
     * Synchronized on the class so that concurrent first calls still create exactly one reporter.
     */
    public static synchronized DiagnosticsReporter getInstance(Context context) {
        if (instance == null) {
            instance = new DiagnosticsReporter(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Turns reporting on only when no value was ever stored, so an earlier explicit opt-out is
     * kept; setEnabled(true) also creates the support id and schedules any pending upload.
     */
    public synchronized void initEnabledDefault() {
        if (!prefs.contains(PREF_ENABLED)) {
            setEnabled(true);
        }
    }

    /**
     * The caller does no throttling here, so writeReport's per-code cooldown applies; runtime
     * failures are swallowed so reporting never throws into the caller.
     */
    public static void reportException(ErrorCode code, Throwable throwable) {
        DiagnosticsReporter instance = DiagnosticsReporter.instance;
        if (instance == null) return;
        synchronized (instance) {
            try {
                instance.writeReport(code, throwable, false, "", false);
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Adds one context line to the report: the status description, sanitized stage, image-only
     * flag, version of another installed package, and the screen interactive and keyguard lock
     * states.
     */
    public static void reportStage(Context context, ErrorCode code, Throwable throwable, VietmapStatus status,
            String vpStage) {
        DiagnosticsReporter instance = DiagnosticsReporter.instance;
        if (instance == null || !instance.isEnabled()) return;

        // Stays "unknown" when the package lookup throws, for example when that package is not
        // installed.
        String vietmapVersion = "unknown";
        try {
            vietmapVersion = ErrorFormatter.sanitizeClassName(context.getPackageManager()
                    .getPackageInfo("vn.vietmap.live", 0).versionName);
        } catch (Exception ignored) {
        }

        try {
            // Either service may be null; the text then records "unknown" instead of failing.
            PowerManager powerManager = context.getSystemService(PowerManager.class);
            KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
            StringBuilder details = new StringBuilder();

            details.append(status.describe());
            details.append(" stage=").append(ErrorFormatter.sanitizeClassName(vpStage));
            details.append(" image_only=").append(AutoSupport.isImageOnly());
            details.append(" vietmap_version=").append(vietmapVersion);

            details.append(" interactive=")
                    .append(powerManager == null ? "unknown" : powerManager.isInteractive());

            details.append(" locked=")
                    .append(keyguardManager == null ? "unknown" : keyguardManager.isKeyguardLocked());
            // The trailing newline separates this context line from the throwable text that
            // writeReport appends.
            details.append('\n');
            synchronized (instance) {
                instance.writeReport(code, throwable, false, details.toString(), false);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Builds a two-line detail block and rate-limits it through throttle before writing, instead
     * of relying on the per-code cooldown.
     */
    public static void reportDuoDirect(ErrorCode code, String transport, String phase, String safeDetail,
            Throwable failure) {
        DiagnosticsReporter instance = DiagnosticsReporter.instance;
        if (instance == null || !instance.isEnabled()) return;
        // tokens that don't match are dropped, not sanitized
        if (transport == null || phase == null || !transport.matches("USB|WIRELESS|TEST") || !phase.matches("")) {
            return;
        }
        // Detail text that fails the check is replaced with empty text, while the report itself
        // still goes ahead.
        if (!safeDetail.matches("")) {
            safeDetail = "";
        }
        StringBuilder details = new StringBuilder();
        details.append("DUO_DIRECT transport=").append(transport);
        details.append(" phase=").append(phase);
        details.append('\n');
        details.append(safeDetail);
        details.append('\n');
        // session reports also key on the detail, so different reports are throttled separately
        String throttleKey = transport + ":" + phase;
        if (code == ErrorCode.DIRECT_SESSION_REPORT) {
            // For DIRECT_SESSION_REPORT the key gains a third part, the hex form of
            // safeDetail.hashCode(); different texts usually get separate slots, though texts with
            // equal hashes share one.
            throttleKey += ":" + Integer.toHexString(safeDetail.hashCode());
        }
        try {
            synchronized (instance) {
                // enabled check, throttle slot and write happen under one lock
                if (!instance.isEnabled()) return;
                // Uses elapsedRealtime, a monotonic clock, so changes to the wall clock cannot
                // reopen or extend a throttle window.
                if (!instance.throttle.tryAcquire(throttleKey, SystemClock.elapsedRealtime())) return;
                // skipThrottle is true, so writeReport neither checks nor records the per-code
                // cooldown for this report.
                instance.writeReport(code, failure, false, details.toString(), true);
            }
        } catch (RuntimeException ignored) {
        }
    }

    // keeps at most the last 20 crumbs; synchronized so add/remove stay atomic across threads
    public static void addBreadcrumb(String category, String detail) {
        DiagnosticsReporter instance = DiagnosticsReporter.instance;
        if (instance == null) return;

        synchronized (instance) {
            if (!instance.isEnabled()) return;
            // Checking the size before adding keeps the deque at 20: at 20 entries the oldest is
            // removed, and the new entry brings it back to 20.
            if (instance.breadcrumbs.size() == 20) {
                instance.breadcrumbs.removeFirst();
            }
            // Both parts pass through sanitizeClassName before they are joined with ":".
            instance.breadcrumbs.addLast(
                    ErrorFormatter.sanitizeClassName(category) + ":" + ErrorFormatter.sanitizeClassName(detail));
        }
    }

    /**
     * Runs under the reporter lock: it checks the enabled flag and the cooldown, builds the JSON
     * from the current breadcrumbs and device fields, and then either runs the deferred write at
     * once or queues it.
     */
    public synchronized void writeReport(ErrorCode code, Throwable throwable, boolean immediate, String details, boolean skipThrottle) {
        if (!isEnabled()) return;

        long now = SystemClock.elapsedRealtime();
        Long lastSent = lastSentTimes.get(code);
        // skipThrottle callers have already done their own rate limiting, so no cooldown is checked or recorded
        if (!skipThrottle) {
            // Immediate reports skip the check but still record their time. For example, after a
            // report at 100000 ms, the same code at 350000 ms is dropped (250000 < 300000), while
            // one at 400001 ms is accepted.
            if (!immediate && lastSent != null && now - lastSent < 300000L) return;

            lastSentTimes.put(code, now);
        }
        // Read while holding the lock; setEnabled increments the field, so a report built before a
        // later toggle carries an older value into the task.
        int generation = this.generation;

        try {
            String id = UUID.randomUUID().toString();
            long timestampMillis = System.currentTimeMillis();
            String formattedDetails = AddressFormatter.formatDetails(this.context, throwable);
            // Built from the crumbs while the lock is held, so it reflects them as they stood when
            // the report was created.
            JSONArray crumbs = new JSONArray(breadcrumbs);
            JSONObject app = new JSONObject()
                    .put("package", "com.example.carviewapp.duodirect.auto")
                    .put("version", "1.0.0")
                    .put("version_code", 60)
                    .put("build", "caviauto-100-apk-google-20261123")
                    .put("debug", false);
            // Manufacturer and model are cut to at most 80 characters, and a null value becomes
            // "unknown".
            JSONObject device = new JSONObject()
                    .put("manufacturer",
                            Build.MANUFACTURER == null ? "unknown" :
                                    Build.MANUFACTURER.substring(0, Math.min(80, Build.MANUFACTURER.length())))
                    .put("model",
                            Build.MODEL == null ? "unknown" :
                                    Build.MODEL.substring(0, Math.min(80, Build.MODEL.length())))
                    .put("android_api", Build.VERSION.SDK_INT);
            // The formatted throwable text is cut so that both parts together stay within 4000
            // characters: a 150-character details string leaves room for the first 3850 characters
            // of formattedDetails.
            JSONObject root = new JSONObject()
                    .put("schema", 1)
                    .put("", id)
                    .put("support_id", getSupportId())
                    .put("time_ms", timestampMillis)
                    .put("event", code.name())
                    .put("stack", ErrorFormatter.formatStackTrace(throwable))
                    .put("details", details.concat(formattedDetails.substring(0,
                            Math.min(4000 - details.length(), formattedDetails.length()))))
                    .put("breadcrumbs", crumbs)
                    .put("app", app)
                    .put("device", device);
            // The email is added only when it has at most 254 characters and matches the platform
            // email pattern; any runtime failure leaves it out without losing the report.
            try {
                String email = DeviceIds.getAccountEmail(this.context);
                if (email.length() <= 254 && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    root.put("email", email);
                }
            } catch (RuntimeException ignored) {
            }
            String payload = root.toString();
            DeferredWriteTask deferred = new DeferredWriteTask(this,
                    generation, id, payload,
                    timestampMillis, skipThrottle);
            // An immediate write runs on the caller's thread while the lock is still held;
            // otherwise it goes to uploadExecutor, whose full queue drops it.
            if (immediate) deferred.run(); else uploadExecutor.execute(deferred);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Defaults to false when the flag was never stored; initEnabledDefault is what first writes
     * true.
     */
    public boolean isEnabled() {
        return prefs.getBoolean(PREF_ENABLED, false);
    }

    // schedules the upload job when enabled and the store has pending entries
    public synchronized void scheduleUpload() {
        if (!isEnabled()) return;

        long now = System.currentTimeMillis();
        // Nothing is scheduled when the store has no pending files for the current wall-clock
        // time.
        if (store.pendingFiles(now).isEmpty()) return;

        try {
            JobScheduler scheduler = context.getSystemService(JobScheduler.class);
            // An already pending job with this id means an upload is queued, so the method returns
            // instead of replacing it. The new job needs any network, persists across reboots,
            // waits at least 1 s and backs off exponentially from 60 s.
            if (scheduler.getPendingJob(7305) != null) return;

            scheduler.schedule(new JobInfo.Builder(7305,
                            new ComponentName(context, DiagnosticUploadJob.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true)
                    .setMinimumLatency(1_000L)
                    .setBackoffCriteria(60_000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                    .build());
        } catch (RuntimeException ignored) {
        }
    }

    public synchronized void setEnabled(boolean enabled) {
        // Increments even when the stored value does not change, so every call produces a new
        // generation.
        generation++;
        // apply() updates the in-memory preferences at once and writes to disk later, so isEnabled
        // sees the new value on the next line.
        prefs.edit().putBoolean(PREF_ENABLED, enabled).apply();
        // cooldowns, throttle keys and breadcrumbs from before the change are dropped
        lastSentTimes.clear();
        synchronized (throttle) {
            throttle.entries.clear();
        }
        breadcrumbs.clear();

        if (enabled) {
            // Called after the flag is stored because getSupportId creates an id only while
            // isEnabled is true.
            getSupportId();
            scheduleUpload();
            return;
        }

        // disabling also stops in-flight, queued and scheduled network work and wipes stored reports
        UploadTask connection = activeConnection;
        // Reads the volatile field once so that the null check and the later use see the same
        // task.
        if (connection != null) {
            connection.cancelled = true;
            HttpURLConnection activeConnection = connection.connection;
            if (activeConnection != null) {
                activeConnection.disconnect();
            }
        }
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler != null) {
            scheduler.cancel(7305);
        }
        // Drops only queued writes; a write already running on the worker is not stopped here.
        uploadExecutor.getQueue().clear();
        store.clear();
        Context context = this.context;
        // Held on AddressFormatter.class so that the removal is serialized with any code that
        // synchronizes on that class.
        synchronized (AddressFormatter.class) {
            context.getSharedPreferences("diagnostics", Context.MODE_PRIVATE).edit()
                    .remove("connection_trace").apply();
        }
    }

    /**
     * Returns empty text while reporting is off and no id is stored; otherwise it creates a random
     * UUID once and keeps it, and disabling does not remove a stored id.
     */
    public synchronized String getSupportId() {
        String id = prefs.getString(PREF_SUPPORT_ID, "");
        if (id.isEmpty() && isEnabled()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_SUPPORT_ID, id).apply();
        }
        return id;
    }
}
