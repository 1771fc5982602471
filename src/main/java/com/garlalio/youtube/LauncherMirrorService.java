/*
 * Mirrors the device's screen: a foreground service turns the projection consent in its start
 * intent into a MediaProjection, then renders display 0 at its real size into a VirtualDisplay
 * backed by an ImageReader. The static instance and pendingRunnables let other code query state
 * through isRunning and isDisplayReady and be told after each start, resize and release. onCreate
 * registers a display listener and a screen-off receiver, onStartCommand builds the session,
 * resizeDisplay follows size changes, and releaseResources tears the session down on errors and in
 * onDestroy. A successful start also records mirror_used, which the launcher activity reads to
 * reopen setup.
 */
package com.garlalio.youtube;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Surface;
import android.widget.Toast;

import com.garlalio.internal.ActionReceiver;
import com.garlalio.internal.LauncherState;
import com.garlalio.internal.DashboardController;
import com.garlalio.internal.DiagnosticsReporter;
import com.garlalio.internal.DisplayChangeListener;
import com.garlalio.internal.ErrorCode;
import com.garlalio.internal.MirrorImageListener;
import com.garlalio.internal.ProjectionCallback;
import com.garlalio.internal.ScheduledTask;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.HashSet;
import java.util.Iterator;

public final class LauncherMirrorService extends Service {
    /**
     * Listeners run after start, resize and release; runPendingRunnables iterates a copy, so a
     * runnable may add or remove entries while running.
     */
    public static final HashSet pendingRunnables = new HashSet();
    /**
     * Set in onCreate and cleared in onDestroy only if it still holds this service, so an older
     * instance's teardown cannot clear a newer one.
     */
    public static LauncherMirrorService instance;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ActionReceiver screenOffReceiver = new ActionReceiver(this, 3);
    public final ProjectionCallback projectionCallback = new ProjectionCallback(this);
    public final DisplayChangeListener displayListener = new DisplayChangeListener(this);
    public final ScheduledTask startMirrorTask = new ScheduledTask(this, 11);
    /**
     * These start at 0; resizeDisplay writes them before the reader and virtual display are sized
     * from them.
     */
    public int width;
    public int height;
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;
    public ImageReader imageReader;
    /**
     * When non-null, resizeDisplay leaves the virtual display on it instead of the reader, and
     * isDisplayReady requires it.
     */
    public Surface surface;
    public DashboardController frameSink;
    /**
     * Not reference counted, so one release() frees it however often it was acquired.
     */
    public PowerManager.WakeLock wakeLock;

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        instance = this;
        getSystemService(DisplayManager.class).registerDisplayListener(this.displayListener, this.handler);
        if (Build.VERSION.SDK_INT < 33) {
            registerReceiver(this.screenOffReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
        } else {
            registerReceiver(this.screenOffReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"), 4);
        }
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int i, int i2) {
        Handler handler = this.handler;
        // A disabled launcher or a STOP action from the notification ends the service before it
        // goes foreground.
        if (!LauncherState.isLauncherEnabled(this)) {
            stopSelf();
            return 2;
        }
        if (intent != null && "STOP".equals(intent.getAction())) {
            stopSelf();
            return 2;
        }
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        NotificationChannel notificationChannel = new NotificationChannel("duoscreen_mirror", getString(R.string.duo_simple_name), 2);
        // Tapping the notification opens the setup screen and its action sends STOP back here; the
        // distinct request codes 7402 and 7403 keep the two pending intents separate.
        Notification notification = new Notification.Builder(this, "duoscreen_mirror").setSmallIcon(R.drawable.ic_carview_notification).setContentTitle(getString(R.string.duo_sharing)).setContentText(getString(R.string.duo_sharing_notification)).setContentIntent(PendingIntent.getActivity(this, 7402, LauncherSetupActivity.createIntent(this), 201326592)).setOngoing(true).addAction(new Notification.Action.Builder(null, getString(R.string.duo_stop), PendingIntent.getService(this, 7403, new Intent(this, (Class<?>) LauncherMirrorService.class).setAction("STOP"), 201326592)).build()).build();
        notificationManager.createNotificationChannel(notificationChannel);
        try {
            // The overload with a foreground type exists from API 29 and declares this service as
            // a media projection one.
            if (Build.VERSION.SDK_INT >= 29) {
                startForeground(7402, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            } else {
                startForeground(7402, notification);
            }
            // Later start commands during a session only refresh the foreground notification.
            if (this.mediaProjection != null) {
                return 2;
            }
            // The consent extra is the permission result needed to get a projection; without it
            // the service stops.
            Intent intent2 = intent == null ? null : (Intent) intent.getParcelableExtra("consent");
            if (intent2 == null) {
                stopSelf();
                return 2;
            }
            this.mediaProjection = getSystemService(MediaProjectionManager.class).getMediaProjection(-1, intent2);
            this.mediaProjection.registerCallback(this.projectionCallback, handler);
            Point point = new Point();
            getSystemService(DisplayManager.class).getDisplay(0).getRealSize(point);
            // Sets width and height while the reader and display are still null, so only the
            // fields change before listeners run; for example, a 1080x2400 screen gives a
            // 1080x2400 reader and display.
            resizeDisplay(point.x, point.y);
            this.imageReader = ImageReader.newInstance(this.width, this.height, 1, 2);
            this.imageReader.setOnImageAvailableListener(new MirrorImageListener(), handler);
            this.virtualDisplay = this.mediaProjection.createVirtualDisplay("CVA Duoscreen sharing", this.width, this.height, getResources().getConfiguration().densityDpi, 16, this.imageReader.getSurface(), null, handler);
            PowerManager powerManager = getSystemService(PowerManager.class);
            this.wakeLock = powerManager.newWakeLock(6, "CVA:DuoscreenSharing");
            this.wakeLock.setReferenceCounted(false);
            // Run once directly here; releaseResources removes it from the handler, so any
            // reposted run ends with the session.
            this.startMirrorTask.run();
            // LauncherDemoActivity reads this flag to decide whether to reopen setup.
            getSharedPreferences("launcher_connection", Context.MODE_PRIVATE).edit().putBoolean("mirror_used", true).apply();
            runPendingRunnables();
            return 2;
        } catch (RuntimeException e2) {
            DiagnosticsReporter.reportException(ErrorCode.DISPLAY_CREATE_FAILED, e2);
            Toast.makeText(this, R.string.duo_share_failed, Toast.LENGTH_LONG).show();
            stopSelf();
            releaseResources();
            return 2;
        }
    }

    @Override // android.app.Service
    public final void onDestroy() {
        releaseResources();
        getSystemService(DisplayManager.class).unregisterDisplayListener(this.displayListener);
        unregisterReceiver(this.screenOffReceiver);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Tears down a session and can run more than once: each resource is nulled after release, so a
     * second call finds nothing left.
     */
    public final void releaseResources() {
        this.handler.removeCallbacks(this.startMirrorTask);
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        this.wakeLock = null;
        MediaProjection mediaProjection = this.mediaProjection;
        // The field is cleared before teardown, so isRunning() already reports false during it and
        // in the listeners run at the end.
        this.mediaProjection = null;
        if (this.virtualDisplay != null) {
            this.virtualDisplay.release();
            this.virtualDisplay = null;
        }
        if (this.imageReader != null) {
            // The listener is detached before close so no callback reaches a closed reader.
            this.imageReader.setOnImageAvailableListener(null, null);
            this.imageReader.close();
            this.imageReader = null;
        }
        this.surface = null;
        this.frameSink = null;
        if (mediaProjection != null) {
            // The callback is unregistered before stop() so stopping here does not call back into
            // this service.
            mediaProjection.unregisterCallback(this.projectionCallback);
            mediaProjection.stop();
        }
        runPendingRunnables();
    }

    /**
     * Ignores sizes below 1 and unchanged sizes, so listeners are only told about real changes.
     */
    public final void resizeDisplay(int i, int i2) {
        if (i >= 1 && i2 >= 1) {
            if (this.width == i && this.height == i2) {
                return;
            }
            this.width = i;
            this.height = i2;
            ImageReader imageReader = this.imageReader;
            if (imageReader != null) {
                // The new reader is created and attached before the old one is closed, so the
                // display never points at a closed surface; for example, rotating from 1080x2400
                // to 2400x1080 swaps in a 2400x1080 reader.
                ImageReader imageReaderNewInstance = ImageReader.newInstance(i, i2, 1, 2);
                imageReaderNewInstance.setOnImageAvailableListener(new MirrorImageListener(), this.handler);
                this.imageReader = imageReaderNewInstance;
                VirtualDisplay virtualDisplay = this.virtualDisplay;
                if (virtualDisplay != null && this.surface == null) {
                    virtualDisplay.setSurface(imageReaderNewInstance.getSurface());
                }
                imageReader.setOnImageAvailableListener(null, null);
                imageReader.close();
            }
            VirtualDisplay virtualDisplay2 = this.virtualDisplay;
            if (virtualDisplay2 != null) {
                // The display keeps the configuration's current density while its size changes.
                virtualDisplay2.resize(this.width, this.height, getResources().getConfiguration().densityDpi);
            }
            runPendingRunnables();
        }
    }

    public static boolean isRunning() {
        LauncherMirrorService launcherMirrorService = instance;
        // Needs both a live instance and a projection; a created service without consent returns
        // false.
        return (launcherMirrorService == null || launcherMirrorService.mediaProjection == null) ? false : true;
    }

    // True while mirroring to a surface, the screen is on and unlocked, and the capture size matches the real display size.
    public static boolean isDisplayReady() {
        if (!isRunning()) {
            return false;
        }
        LauncherMirrorService launcherMirrorService = instance;
        if (launcherMirrorService.surface == null || !launcherMirrorService.getSystemService(PowerManager.class).isInteractive()) {
            return false;
        }
        KeyguardManager keyguardManager = launcherMirrorService.getSystemService(KeyguardManager.class);
        if (keyguardManager.isKeyguardLocked()) {
            return false;
        }
        Point point = new Point();
        launcherMirrorService.getSystemService(DisplayManager.class).getDisplay(0).getRealSize(point);
        // Example: after a rotation the capture may still be 1080x2400 while the real size is
        // 2400x1080, so this stays false until resizeDisplay catches up.
        return launcherMirrorService.width == point.x && launcherMirrorService.height == point.y;
    }

    public static void stopMirrorService(Context context) {
        context.stopService(new Intent(context, (Class<?>) LauncherMirrorService.class));
    }

    public static void runPendingRunnables() {
        Iterator it = new HashSet(pendingRunnables).iterator();
        while (it.hasNext()) {
            ((Runnable) it.next()).run();
        }
    }
}
