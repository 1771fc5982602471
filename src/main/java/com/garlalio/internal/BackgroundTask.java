/*
 * Runs one of three background jobs chosen by mode, reusing the six Object fields as that job's
 * arguments. Mode 0 validates a greeting MP3, uploads it with base64 JSON metadata, and posts the
 * returned id, or null, back through the main handler. Mode 1 loads a Vosk model and recognizer
 * into an ActiveGuard, starts microphone recognition and posts onReady or onError. Any other mode
 * loads the activity icon of each launchable app off the UI thread and then posts an AppListBinder
 * to the layout's handler.
 */
package com.garlalio.internal;

import android.content.pm.PackageManager;
import android.util.Base64;
import android.widget.LinearLayout;

import com.garlalio.youtube.DuoLauncherLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.vosk.Model;
import org.vosk.Recognizer;

public final class BackgroundTask implements Runnable {
    public final Object file;
    public final Object title;
    public final Object language;
    public final Object occasion;
    public final Object installationId;
    public final Object listener;
    /**
     * Chooses the branch in run; the first constructor always sets 0, and the second takes the
     * value from its caller.
     */
    public final int mode;

    public BackgroundTask(File file, String title, String language, Occasion occasion, String installationId, ValueConsumer listener) {
        this.mode = 0;
        this.file = file;
        this.title = title;
        this.language = language;
        this.occasion = occasion;
        this.installationId = installationId;
        this.listener = listener;
    }

    /**
     * In this constructor extra is stored in installationId and option in occasion, and run reads
     * them back under those field names, for example onResult from installationId and onError from
     * occasion in mode 1.
     */
    public BackgroundTask(Object owner, Object argument, Consumer consumer, Object extra, Object option, Object callback, int mode) {
        this.mode = mode;
        this.file = owner;
        this.title = argument;
        this.language = consumer;
        this.installationId = extra;
        this.occasion = option;
        this.listener = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                File file = (File) this.file;
                String title = (String) this.title;
                String language = (String) this.language;
                Occasion occasion = (Occasion) this.occasion;
                String installationId = (String) this.installationId;
                ValueConsumer listener = (ValueConsumer) this.listener;
                HttpURLConnection connection = null;
                // Stays null unless the server answers 202 with a well-formed id, so every failure
                // path reports null to the listener.
                String greetingId = null;
                try {
                    GreetingMp3Store.validateMp3(file);
                    connection = (HttpURLConnection) new URL("https://greetings.example/submitCarGreetingMp3").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Redirects are not followed, so only a direct 202 from this endpoint counts
                    // as accepted.
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(25000);
                    connection.setRequestProperty("Content-Type", "audio/mpeg");
                    // The metadata travels in a header as base64 of the UTF-8 JSON; flag 2 is
                    // Base64.NO_WRAP, which keeps the encoded value on one line.
                    connection.setRequestProperty("X-Greeting-Metadata", Base64.encodeToString((new JSONObject()).put("title", title.trim()).put("language", language).put("occasion", occasion.key).put("installationId", installationId).put("appId", "com.example.app").put("consent", true).toString().getBytes(StandardCharsets.UTF_8), 2));
                    // Declaring the exact body size lets the connection stream the file instead of
                    // buffering it; copyLimited caps the copy at 5242880 bytes.
                    connection.setFixedLengthStreamingMode(file.length());
                    try (FileInputStream fileStream = new FileInputStream(file)) {
                        try (OutputStream outputStream = connection.getOutputStream()) {
                            GreetingMp3Store.copyLimited(fileStream, outputStream, 5242880L);
                        }
                    }
                    if (connection.getResponseCode() == 202) {
                        try (InputStream inputStream = connection.getInputStream();
                             ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
                            // Reads at most 4096 bytes of the reply before parsing it as JSON.
                            GreetingMp3Store.copyLimited(inputStream, buffer, 4096L);
                            String id = (new JSONObject(buffer.toString("UTF-8"))).optString("id");
                            // Only a 40-character lowercase hex id is accepted; an absent or
                            // malformed id leaves greetingId null.
                            if (id.matches("[a-f0-9]{40}")) {
                                greetingId = id;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // a failed upload keeps whatever id was already accepted
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Runs after the finally block, so the listener is notified on the main handler
                // whether the upload succeeded or threw.
                MainHandlerHolder.handler.post(new TaskDispatcher(4, listener, greetingId));
                return;
            }
            case 1: {
                ActiveGuard guard = (ActiveGuard) this.file;
                String modelPath = (String) this.title;
                Consumer onPartialText = (Consumer) this.language;
                Consumer onResult = (Consumer) this.installationId;
                Runnable onError = (Runnable) this.occasion;
                Runnable onReady = (Runnable) this.listener;
                // A guard closed before loading starts skips the job, and neither callback is
                // posted.
                if (!guard.closed) {
                    try {
                        Model model = guard.model = new Model(modelPath);
                        // The recognizer is created for 16000 Hz audio.
                        guard.recognizer = new Recognizer(model, 16000.0F);
                        // The guard can be closed while the model loads, so it is checked again
                        // and the new model and recognizer are released instead of used.
                        if (guard.closed) {
                            guard.release();
                        } else {
                            MicrophoneRecorder recorder = new MicrophoneRecorder(guard.recognizer);
                            guard.recorder = recorder;
                            LicenseStorage speechListener = new LicenseStorage(guard, onPartialText, onResult, onError);
                            // A recorder that already has a callback counts as busy; the exception
                            // goes to the catch below, which releases the guard and posts onError.
                            if (recorder.callback != null) {
                                throw new IllegalStateException("Recorder busy");
                            }
                            (recorder.callback = new ErrorHandler(recorder, speechListener, 9000)).start();
                            guard.postStatus(onReady);
                        }
                    } catch (Exception | LinkageError ex) {
                        guard.release();
                        guard.postStatus(onError);
                    }
                }
                return;
            }
            default: {
                DuoLauncherLayout layout = (DuoLauncherLayout) this.file;
                LinearLayout container = (LinearLayout) this.title;
                Consumer onPicked = (Consumer) this.language;
                LinkedHashMap entries = (LinkedHashMap) this.installationId;
                AppSearchFilter pickerListener = (AppSearchFilter) this.occasion;
                String[] names = (String[]) this.listener;
                ArrayList apps = CarViewPrefs.queryLaunchableApps(layout.getContext());
                PackageManager packageManager = layout.getContext().getPackageManager();
                HashMap icons = new HashMap<>();
                int size = apps.size();
                int i = 0;
                while (i < size) {
                    ServiceInfo2 app = (ServiceInfo2) apps.get(i);
                    i++;
                    // Once the layout is destroyed the loop stops and nothing is posted; the check
                    // runs before each icon lookup.
                    if (layout.destroyed) {
                        return;
                    }
                    try {
                        icons.put(app, packageManager.getActivityIcon(app.component));
                    } catch (PackageManager.NameNotFoundException | RuntimeException ex) {
                        // An app whose icon cannot be loaded gets the system default activity
                        // icon, so every app in the list has an entry in icons.
                        icons.put(app, packageManager.getDefaultActivityIcon());
                    }
                }
                // Binding is handed to the layout's main handler, which runs it on that handler's
                // thread.
                layout.mainHandler.post(new AppListBinder(layout, container, apps, onPicked, icons, entries, pickerListener, names, 0));
                return;
            }
        }
    }
}
