package com.garlalio.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.WeakHashMap;

/**
 * Hands one directions link at a time to the guidance activity while the phone is locked: the
 * activity is started with the link and a request id, and the hand-off is dropped when the
 * activity takes it or after the caller's timeout.
 */
public final class GuidanceHandoff {
    public static final WeakHashMap<Context, GuidanceHandoff> INSTANCES = new WeakHashMap<>();

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable timeoutTask = this::reset;
    public final Sender sender = new Sender();
    public boolean pending;
    public String pendingUrl;
    public long requestId;

    private GuidanceHandoff(Context context) {
        this.context = context;
    }

    public static synchronized GuidanceHandoff getInstance(Context context) {
        Context app = context.getApplicationContext();
        GuidanceHandoff handoff = INSTANCES.get(app);
        if (handoff == null) {
            handoff = new GuidanceHandoff(app);
            INSTANCES.put(app, handoff);
        }
        return handoff;
    }

    /** Free, or already carrying this same link. */
    public boolean accepts(String url) {
        return url != null && (!pending || url.equals(pendingUrl));
    }

    public void reset() {
        handler.removeCallbacks(timeoutTask);
        pending = false;
        pendingUrl = null;
    }

    public final class Sender {
        public void send(String url) {
            pending = true;
            pendingUrl = url;
            requestId++;
            context.startActivity(SetupHelper.createGuidanceIntent(context, url));
        }
    }
}
