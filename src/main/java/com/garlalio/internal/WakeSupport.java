package com.garlalio.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * What wake listening and offline recognition need: the microphone permission and the on-device
 * Vietnamese model.
 */
public final class WakeSupport {
    private WakeSupport() {
    }

    public static boolean isModelInstalled(Context context) {
        String[] entries = new File(context.getNoBackupFilesDir(), "cavi-wake/vosk-model-small-vn-0.4").list();
        return entries != null && entries.length > 0;
    }

    /**
     * Where the model that isModelInstalled looks for is fetched from: the setting {@code cavi.model.url},
     * by default the Vosk project's published copy.
     */
    public static final String MODEL_URL =
            System.getProperty("cavi.model.url", "https://alphacephei.com/vosk/models/vosk-model-small-vn-0.4.zip");

    /**
     * Downloads the Vietnamese model off the main thread and unpacks it beside cavi-wake/, moving it
     * into place only when complete; onDone then gets, on the main thread, whether the model is installed.
     */
    public static void requestAndRun(Activity activity, Consumer<Object> onDone) {
        Context context = activity.getApplicationContext();
        new Thread(() -> {
            File root = new File(context.getNoBackupFilesDir(), "cavi-wake");
            File partial = new File(root, ".partial");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(MODEL_URL).openConnection();
                try (ZipInputStream zip = new ZipInputStream(connection.getInputStream())) {
                    String base = partial.getCanonicalPath() + File.separator;
                    byte[] buffer = new byte[65536];
                    for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                        File file = new File(partial, entry.getName());
                        // An entry naming a path outside the download folder is skipped.
                        if (!file.getCanonicalPath().startsWith(base)) continue;
                        if (entry.isDirectory()) {
                            file.mkdirs();
                            continue;
                        }
                        file.getParentFile().mkdirs();
                        try (OutputStream out = new FileOutputStream(file)) {
                            for (int n; (n = zip.read(buffer)) > 0; ) out.write(buffer, 0, n);
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                new File(partial, "vosk-model-small-vn-0.4").renameTo(new File(root, "vosk-model-small-vn-0.4"));
            } catch (IOException ignored) {
                // No network or a broken archive: the model stays missing and can be fetched again.
            }
            boolean installed = isModelInstalled(context);
            new Handler(Looper.getMainLooper()).post(() -> onDone.accept(installed));
        }, "cavi-model").start();
    }

    public static boolean isPermitted(Context context) {
        return context.checkSelfPermission("android.permission.RECORD_AUDIO") == 0;
    }
}
