package com.garlalio.youtube;

import android.content.Context;
import android.media.session.MediaSessionManager;
import android.os.Bundle;

import com.garlalio.internal.MediaKeyProxyHandler;
import com.garlalio.internal.NamedThreadFactory;
import com.garlalio.internal.RejectionCounter;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs in the privileged display helper (DisplayController opens it by reflection): watches the
 * media keys that the system dispatches, such as a car's steering-wheel buttons, through the
 * platform's hidden media-key listener, and keeps the newest ones for state().
 */
public final class DirectSteeringRuntime implements AutoCloseable {
    public final Context context;
    /** This app's package: its own key events count as source 1. */
    public final String packageName;
    public final ArrayDeque<String> events = new ArrayDeque<>();
    public final AtomicLong droppedCount = new AtomicLong();
    public final ThreadPoolExecutor executor;
    public long sequence;
    public volatile boolean closed;
    public Object listener;
    /** 1 listening, 3 the platform refused the listener. */
    public int status;

    public DirectSteeringRuntime(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        // One daemon thread and a short queue: a burst beyond it is counted, not queued.
        this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(32),
                new NamedThreadFactory(4), new RejectionCounter(this));
        try {
            Class<?> type = Class.forName("android.media.session.MediaSessionManager$OnMediaKeyEventDispatchedListener");
            Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new MediaKeyProxyHandler(this));
            MediaSessionManager.class.getMethod("addOnMediaKeyEventDispatchedListener", Executor.class, type)
                    .invoke(context.getSystemService(MediaSessionManager.class), executor, proxy);
            listener = proxy;
            status = 1;
        } catch (ReflectiveOperationException | RuntimeException e) {
            status = 3;
        }
    }

    public static DirectSteeringRuntime open(Context context, String packageName) {
        return new DirectSteeringRuntime(context, packageName);
    }

    public synchronized Bundle state() {
        Bundle state = new Bundle();
        state.putInt("status", closed ? 4 : status);
        state.putLong("sequence", sequence);
        state.putLong("dropped", droppedCount.get());
        state.putStringArrayList("events", new ArrayList<>(events));
        return state;
    }

    @Override
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        if (listener != null) {
            try {
                Class<?> type = Class.forName("android.media.session.MediaSessionManager$OnMediaKeyEventDispatchedListener");
                MediaSessionManager.class.getMethod("removeOnMediaKeyEventDispatchedListener", type)
                        .invoke(context.getSystemService(MediaSessionManager.class), listener);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        executor.shutdownNow();
    }
}
