/*
 * Turns an ACTION_SEND intent carrying text into a stored Google Maps link. The constructor shows
 * a spinner screen; handleIntent extracts the first URL that normalizes as a Maps link and submits
 * a DispatchTask with a fresh MapsLinkResolver to a single-thread executor. Results come back
 * through handleResult, which is guarded by request numbers so only the current and globally
 * newest request writes preferences, shows a toast and finishes the activity. cancel stops pending
 * work, closes the resolver and shuts the executor down, after which the handler takes no new
 * work.
 */
package com.garlalio.youtube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalio.internal.AndroidUtil;
import com.garlalio.internal.CharMatchPredicate;
import com.garlalio.internal.ErrorReporter;
import com.garlalio.internal.MapsLinkResolver;
import com.garlalio.internal.MapsUrls;
import com.garlalio.internal.PaymentQrStorage;
import com.nghien.carviewapp.duodirect.auto.R;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Receives a shared Google Maps link, resolves it and stores it for the Maps split view. */
final class MapsShareHandler {
    public final Activity activity;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Static, so the count is shared by every handler instance; handleResult compares against it
     * to spot a newer share started elsewhere.
     */
    public static final AtomicLong requestCounter = new AtomicLong();
    public MapsLinkResolver resolver;
    public Future pendingTask;
    public long currentRequest;
    /**
     * volatile because cancel sets it and handleResult reads it.
     */
    public volatile boolean cancelled;

    public MapsShareHandler(Activity activity) {
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setGravity(Gravity.CENTER);
        // 20 dp in pixels, e.g. 40 px at density 2.0; the spinner is then sized to pad + 4 px
        // square.
        int pad = Math.round(20f * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        ProgressBar spinner = new ProgressBar(activity);
        root.addView(spinner, new LinearLayout.LayoutParams(pad + 4, pad + 4));
        TextView label = new TextView(activity);
        label.setText(AndroidUtil.getLocalizedString(activity, R.string.maps_share_receiving));
        label.setTextSize(15);
        label.setPadding(pad, 0, 0, 0);
        root.addView(label);
        activity.setContentView(root);
    }

    public void handleIntent(Intent i) {
        // The previous request's task and resolver are discarded before the new one starts.
        if (pendingTask != null) { pendingTask.cancel(true); pendingTask = null; }
        if (resolver != null) { resolver.close(); resolver = null; }
        // The request number is taken before parsing so even an invalid share is answered under
        // its own number.
        final long request = requestCounter.incrementAndGet();
        currentRequest = request;
        final String[] direct = {null};
        try {
            if (i != null && Intent.ACTION_SEND.equals(i.getAction())) {
                CharSequence shared = i.getCharSequenceExtra(Intent.EXTRA_TEXT);
                Pattern pattern = MapsUrls.URL_PATTERN;
                // Text over 16384 chars is skipped entirely, and single matches over 8192 chars
                // are skipped one by one.
                if (shared != null && shared.length() <= 16384) {
                    Matcher m = pattern.matcher(shared);
                    while (m.find()) {
                        String raw = m.group();
                        if (raw.length() > 8192) continue;
                        int end = raw.length();
                        // Closing parentheses without a matching opening one may be trimmed.
                        long brackets = raw.chars().filter(new CharMatchPredicate(')')).count()
                                - raw.chars().filter(new CharMatchPredicate('(')).count();
                        while (end > 0) {
                            char c = raw.charAt(end - 1);
                            if (c == '.' || c == ',' || c == ';') --end;
                            else if (c == ')' && brackets > 0) { --end; brackets--; }
                            else break;
                        }
                        // The first match that normalizes to a non-null Maps URL wins; otherwise
                        // the loop tries the next match.
                        direct[0] = MapsUrls.normalizeMapsUrl(raw.substring(0, end));
                        if (direct[0] != null) break;
                    }
                }
            }
        } catch (RuntimeException firstLine) {
            direct[0] = null;
        }

        // No usable link goes straight to handleResult, which shows maps_share_invalid and
        // finishes.
        if (direct[0] == null) {
            handleResult(request, null, R.string.maps_share_invalid);
            return;
        }
        // Kept in the field so a later handleIntent or cancel can close it.
        MapsLinkResolver nextResolver = resolver = new MapsLinkResolver();
        DispatchTask task = new DispatchTask(this, nextResolver, direct[0], request);
        pendingTask = executor.submit(task);
    }

    public void cancel() {
        cancelled = true;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        if (resolver != null) {
            resolver.close();
            resolver = null;
        }
        // Pending main-thread callbacks are dropped and the executor rejects later submissions, so
        // the handler is not reusable after cancel.
        mainHandler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
    }

    public final void handleResult(long request, String url, int errorRes) {
        // Results for a cancelled handler, a superseded request or a finishing activity are
        // dropped silently.
        if (cancelled
                || request != currentRequest
                || activity.isFinishing()
                || activity.isDestroyed()) {
            return;
        }
        // A newer share started in another instance makes this one close without a toast.
        if (request != requestCounter.get()) {
            activity.finish();
            return;
        }
        if (url != null) {
            Context context = activity;
            String mapsUrl = MapsUrls.normalizeMapsUrl(url);
            if (mapsUrl == null) {
                ErrorReporter.report("Unresolved Maps link");
                handleResult(request, null, R.string.maps_share_invalid);
                return;
            }
            URI uri = URI.create(mapsUrl);
            if (!"www.google.com".equalsIgnoreCase(uri.getHost())) {
                ErrorReporter.report("Unresolved Maps link");
                handleResult(request, null, R.string.maps_share_invalid);
                return;
            }
            ExecutorService qrExecutor = PaymentQrStorage.executor;
            // Stores the link as both shared and last URL, switches the QR split off and the Maps
            // split on, and writes a random revision that differs on every share even when the URL
            // repeats.
            context
                    .getSharedPreferences("carview_qr", Context.MODE_PRIVATE)
                    .edit()
                    .putString("maps_shared_url", mapsUrl)
                    .putString("maps_last_url", mapsUrl)
                    .putBoolean("qr_split_enabled", false)
                    .putBoolean("maps_split_enabled", true)
                    .putString("maps_shared_revision", UUID.randomUUID().toString())
                    .apply();
        }
        // Success shows maps_share_received; failure shows the error resource passed in.
        Toast.makeText(
                activity,
                AndroidUtil.getLocalizedString(
                        activity, url != null ? R.string.maps_share_received : errorRes),
                Toast.LENGTH_LONG)
                .show();
        activity.finish();
    }
}
