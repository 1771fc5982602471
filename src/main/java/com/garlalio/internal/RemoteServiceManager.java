package com.garlalio.internal;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

/**
 * Holds the binder of a bound remote service (ServiceConnectionHandler with a non-zero classId);
 * connection changes arrive on its handler.
 */
public final class RemoteServiceManager {
    public final Logger logger;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public IBinder binder;

    public RemoteServiceManager(String tag) {
        this.logger = new Logger(tag);
    }

    public Handler getHandler() {
        return handler;
    }

    /** A null binder means the service went away. */
    public void onBinder(IBinder service) {
        binder = service;
    }

    public static final class Logger {
        public final String tag;

        public Logger(String tag) {
            this.tag = tag;
        }

        public void debug(String format, Object... args) {
            if (Log.isLoggable(tag, Log.DEBUG)) Log.d(tag, String.format(format, args));
        }
    }
}
