package com.garlalio.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import androidx.car.app.connection.CarConnection;

import com.garlalio.youtube.ILauncherDisplay;

import java.io.IOException;

/**
 * The native Vietmap speed source, used when Vietmap offers no home-screen widget: over the app's
 * ADB self-connection (AutoRestoreState) it starts the shell-side display helper, as the phone
 * panel does, opens Vietmap on a private display of that helper and reads the display through an
 * ImageReader. Each frame (at most one a second) goes to SpeedWidgetController through
 * PrepareIdentityOrUpdateTask kind 2. The frames carry the image only, no readable numbers.
 * SessionStore may reuse a connected session's shell for the phone panel.
 */
public final class AutoSupport {
    private static final int WIDTH = 480;
    private static final int HEIGHT = 270;
    private static final int PANE = 0;
    // Set once a helper reported the capture unsupported on this phone; never cleared.
    private static volatile boolean unsupported;
    private static volatile int carConnectionType = CarConnection.CONNECTION_TYPE_NOT_CONNECTED;
    private static boolean carWatchStarted;

    public final Context context;
    public final AutoRestoreState shell;
    public volatile RequestTarget2 target;
    public volatile boolean keepAlive;
    public volatile boolean enabled = true;
    public volatile boolean connected;
    public volatile boolean closed;
    public volatile boolean failed;
    public volatile boolean released;
    private final ProjectionSession session;
    private HandlerThread frameThread;
    private ImageReader reader;
    private ILauncherDisplay display;
    private long lastFrameAt;

    public AutoSupport(Context context, RequestTarget2 target, boolean keepAlive) {
        this.context = context.getApplicationContext();
        this.shell = AutoRestoreState.getInstance(this.context);
        this.target = target;
        this.keepAlive = keepAlive;
        watchCar(this.context);
        this.session = new ProjectionSession(this.context, null, this::onFailed, this::onReady, false, false, this);
    }

    public static boolean isSupported() {
        // Wireless debugging, which the ADB self-connection needs, exists from Android 11.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isNativeCaptureSupported() {
        return isSupported();
    }

    public static boolean isAutoSupported() {
        return isSupported();
    }

    public static boolean isPhoneScreenAvailable() {
        return isSupported();
    }

    /** Before Android 13 an app on a private display stops when it loses focus, so Vietmap must stay open. */
    public static boolean isCompatMode() {
        return isSupported() && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean isEnabled() {
        return !unsupported;
    }

    public static boolean isAvailable() {
        return isSupported() && isEnabled();
    }

    public static boolean isImageOnly() {
        return isAvailable();
    }

    public static boolean isCarConnected() {
        return carConnectionType != CarConnection.CONNECTION_TYPE_NOT_CONNECTED;
    }

    public static boolean isConnected(Context context) {
        watchCar(context);
        return AutoRestoreState.getInstance(context).isConnected();
    }

    public static boolean isAvailable(Context context) {
        return isSupported() && isConnected(context);
    }

    public static boolean canStart(Context context) {
        return isAvailable() && isConnected(context);
    }

    /** A saved self-connection pairing is what the native capture needs. */
    public static boolean isNativeCaptureEnabled(Context context) {
        watchCar(context);
        return isAvailable() && AutoRestoreState.getInstance(context).hasIdentityFile();
    }

    private static synchronized void watchCar(Context context) {
        if (carWatchStarted) {
            return;
        }
        carWatchStarted = true;
        Context appContext = context.getApplicationContext();
        // LiveData observers are added on the main thread.
        SpeedWidgetController.runOnMain(() -> new CarConnection(appContext).getType()
                .observeForever(type -> carConnectionType = type == null ? CarConnection.CONNECTION_TYPE_NOT_CONNECTED : type));
    }

    public boolean isConnected() {
        return !closed && shell.isConnected();
    }

    public boolean isActive() {
        return !closed && !failed;
    }

    public boolean isReady() {
        return isActive() && connected;
    }

    /** ProjectionSession's launch step: runs the display helper through the self-connection shell. */
    public void startHelper(int port, String token) throws IOException, InterruptedException {
        AdbConnection connection = shell.adbConnection;
        if (closed || connection == null || !shell.isConnected()) {
            throw new IOException("ADB shell not available");
        }
        AutoRestoreState.executeShell(connection,
                BookmarkStore.buildLaunchCommand(port, context.getApplicationInfo().sourceDir, token), 5);
    }

    private void onReady(Object helper) {
        // A null display means the helper session ended.
        if (helper == null) {
            failed = true;
            connected = false;
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage("vn.vietmap.live");
        ComponentName component = launch == null ? null : launch.getComponent();
        if (closed || component == null) {
            failed = true;
            return;
        }
        try {
            synchronized (this) {
                if (closed) {
                    failed = true;
                    return;
                }
                frameThread = new HandlerThread("vietmap-capture");
                frameThread.start();
                reader = ImageReader.newInstance(WIDTH, HEIGHT, PixelFormat.RGBA_8888, 2);
                reader.setOnImageAvailableListener(this::onFrame, new Handler(frameThread.getLooper()));
                display = (ILauncherDisplay) helper;
                display.create(PANE, WIDTH, HEIGHT, reader.getSurface());
                display.launch(PANE, component.flattenToString());
            }
            connected = true;
        } catch (SecurityException e) {
            // The helper may not host Vietmap on this phone: report the capture disabled for good.
            unsupported = true;
            failed = true;
            SpeedWidgetController.mainHandler.post(new PrepareIdentityOrUpdateTask(this, null, new AlertResult(false, -1, -1, null, null), true));
        } catch (Exception e) {
            failed = true;
        }
    }

    /** Called with each helper state: TRUE once the helper session fell back (lost), FALSE while it answers. */
    private void onFailed(Object fallback) {
        if (Boolean.TRUE.equals(fallback)) {
            failed = true;
            connected = false;
        }
    }

    private void onFrame(ImageReader source) {
        try (Image image = source.acquireLatestImage()) {
            long now = SystemClock.elapsedRealtime();
            if (image == null || closed || now - lastFrameAt < 1000L) {
                return;
            }
            lastFrameAt = now;
            Image.Plane plane = image.getPlanes()[0];
            // Rows may be padded: decode at the padded width, then crop to the display width.
            int rowWidth = plane.getRowStride() / plane.getPixelStride();
            Bitmap padded = Bitmap.createBitmap(rowWidth, HEIGHT, Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(plane.getBuffer());
            Bitmap frame = rowWidth == WIDTH ? padded : Bitmap.createBitmap(padded, 0, 0, WIDTH, HEIGHT);
            if (frame != padded) {
                padded.recycle();
            }
            SpeedWidgetController.mainHandler.post(new PrepareIdentityOrUpdateTask(this, frame, new AlertResult(false, -1, -1, null, null), false));
        } catch (RuntimeException ignored) {
        }
    }

    public synchronized void close() {
        closed = true;
        released = true;
        connected = false;
        session.close();
        if (display != null) {
            try {
                display.release(PANE);
            } catch (Exception ignored) {
            }
            display = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
        if (frameThread != null) {
            frameThread.quitSafely();
            frameThread = null;
        }
    }
}
