/*
 * Runs one of five short jobs selected by mode, reusing five Object fields as that job's
 * arguments. Mode 0 saves the greeting chosen for an occasion in the carview preferences and
 * closes the dialog. Mode 1 imports a phone identity from a content Uri and reports the outcome on
 * the UI thread. Mode 2 sends a media key to a launcher pane or to the system and remembers which
 * pane took each key-down. Mode 3 cancels a worker thread and closes an ADB connection, and any
 * other mode accepts one socket and relays it.
 */
package com.garlalio.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.widget.Switch;

import com.garlalio.youtube.DirectConnectionSettingsActivity;
import com.garlalio.youtube.ILauncherDisplay;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReference;

public final class DispatchTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object extra;
    public final Object context;
    public final Object helper;
    public final Object callback;

    public DispatchTask(KeyEvent keyEvent, HashMap<Integer, ILauncherDisplay> map, Context context, AudioManager audioManager, ILauncherDisplay paneDisplay) {
        this.mode = 2;
        this.target = keyEvent;
        this.extra = map;
        this.context = context;
        this.helper = audioManager;
        this.callback = paneDisplay;
    }

    /**
     * After the import runs, keyChars is zeroed and the executor is shut down, so the caller
     * cannot reuse either one.
     */
    public DispatchTask(DirectConnectionSettingsActivity activity, Context context, Uri uri, char[] keyChars, ExecutorService executorService) {
        this.mode = 1;
        this.target = activity;
        this.context = context;
        this.extra = uri;
        this.helper = keyChars;
        this.callback = executorService;
    }

    /**
     * The first argument becomes context, which mode 3 locks on and the default mode reads as the
     * ServerSocket.
     */
    public DispatchTask(Object context, Serializable target, Object extra, Object helper, Object callback, int m) {
        mode = m;
        this.context = context;
        this.target = target;
        this.extra = extra;
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int m = mode;

        switch (m) {
            case 0: {
                Context context = (Context) this.context;
                Occasion occasion = (Occasion) this.target;
                String value = (String) this.extra;
                Switch greetingSwitch = (Switch) this.helper;
                AlertDialog dialog = (AlertDialog) this.callback;
                SharedPreferences.Editor editor = CarViewPrefs.getCarviewPreferences(context).edit().putString(occasion.prefKey, value);
                ExecutorService executor = GreetingMp3Store.executor;
                // Marks the occasion's greeting mode as set under the key greeting_mode_ followed
                // by the occasion key.
                SharedPreferences.Editor modeEditor = editor.putBoolean("greeting_mode_".concat(occasion.key), true);
                // Only the arrival occasion also stores the switch state as the global
                // greeting-enabled flag.
                if (occasion == Occasion.ARRIVAL) {
                    modeEditor.putBoolean("car_greeting_enabled", greetingSwitch.isChecked());
                }
                // apply writes in the background, so the dialog is dismissed without waiting for
                // the write to reach disk.
                modeEditor.apply();
                dialog.dismiss();
                return;
            }
            case 1: {
                DirectConnectionSettingsActivity target = (DirectConnectionSettingsActivity) this.target;
                Context context = (Context) this.context;
                Uri uri = (Uri) this.extra;
                char[] keyChars = (char[]) this.helper;
                ExecutorService executorService = (ExecutorService) this.callback;

                // Outcome reported to the UI: it becomes false only when opening or importing
                // throws.
                boolean z = true;
                try {
                    InputStream stream;
                    try {
                        stream = context.getContentResolver().openInputStream(uri);
                        if (stream == null) {
                            throw new IOException("No identity file");
                        }
                        try {
                            ProjectionUtils.importPhoneIdentity(context, stream, keyChars);
                        } catch (Throwable th) {
                            try {
                                stream.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                    } catch (Exception unused) {
                        // Setting stream to null skips the close below; on this path the stream is
                        // either already closed or was never opened.
                        stream = null;
                        z = false;
                    }
                    if (stream != null) {
                        // a failed close after a successful import still counts as success
                        try {
                            stream.close();
                        } catch (Exception ignored) {
                        }
                    }
                } finally {
                    // Zeroes the key characters and shuts the executor down whether or not the
                    // import worked.
                    Arrays.fill(keyChars, (char) 0);
                    executorService.shutdown();
                }
                // The outcome is handed to the activity's UI thread through DispatchRunnable5.
                target.runOnUiThread(new DispatchRunnable5(target, z, 2));
                return;
            }
            case 2: {
                KeyEvent keyEvent = (KeyEvent) target;
                HashMap<Integer, ILauncherDisplay> displays = (HashMap<Integer, ILauncherDisplay>) this.extra;
                Context context = (Context) this.context;
                AudioManager audioManager = (AudioManager) this.helper;
                ILauncherDisplay paneDisplay = (ILauncherDisplay) this.callback;
                int keyCode = keyEvent.getKeyCode();
                // Action 1 is KeyEvent.ACTION_UP: the pane that took the matching key-down is
                // looked up by key code and removed from displays.
                if (keyEvent.getAction() == 1) {
                    ILauncherDisplay display = displays.remove(keyCode);
                    boolean handled = false;
                    if (display != null) {
                        try {
                            handled = display.dispatchMediaKey(keyEvent);
                        } catch (RemoteException | RuntimeException ex) {
                            // Ignored, just falls through to handled=false path
                        }
                        // Codes 87 and 88 are KEYCODE_MEDIA_NEXT and KEYCODE_MEDIA_PREVIOUS; only
                        // these skip keys are written to the journal.
                        if (keyCode == 87 || keyCode == 88) {
                            SentinelHolder.logJournalEvent(context, MathUtil.appendInt(keyCode, handled ? "MEDIA_SKIP_SENT " : "MEDIA_SKIP_FAILED "));
                        }
                    } else {
                        // No pane holds this key, so the key-up goes to the system, as its
                        // key-down did.
                        audioManager.dispatchMediaKeyEvent(keyEvent);
                    }
                } else {
                    boolean handled = false;
                    if (paneDisplay != null) {
                        try {
                            handled = paneDisplay.dispatchMediaKey(keyEvent);
                        } catch (RemoteException | RuntimeException ex) {
                            // Ignored, handled stays false
                        }
                    }
                    // Only a key-down the pane handled is remembered, so its key-up reaches the
                    // same pane; an unhandled key-down goes to the system.
                    if (handled) {
                        displays.put(keyCode, paneDisplay);
                    } else {
                        audioManager.dispatchMediaKeyEvent(keyEvent);
                    }
                    if (keyCode == 87 || keyCode == 88) {
                        SentinelHolder.logJournalEvent(context, MathUtil.appendInt(keyCode, handled ? "MEDIA_KEY_PANE " : "MEDIA_KEY_SYSTEM "));
                    }
                }
                return;
            }
            case 3: {
                // Under the context lock, a true flag in target ends the job at once; otherwise
                // the flag in extra is set and the helper thread is interrupted.
                synchronized (context) {
                    if (((boolean[]) target)[0]) {
                        return;
                    }
                    ((boolean[]) extra)[0] = true;
                    ((Thread) helper).interrupt();
                }
                // The connection is closed outside the lock, and a failed close is ignored.
                AdbConnection adbConnection = (AdbConnection) callback;
                if (adbConnection != null) {
                    try {
                        adbConnection.close();
                    } catch (IOException e) {
                        // Stream close error
                    }
                }
                return;
            }
            default: {
                ServerSocket serverSocket = (ServerSocket) context;
                AtomicReference<Socket> atomicReference = (AtomicReference<Socket>) target;
                Socket socket = (Socket) extra;
                ExecutorService executorService = (ExecutorService) helper;
                DialogTask dialogTask = (DialogTask) callback;

                try {
                    // Blocks until one client connects, and stores the accepted socket in the
                    // AtomicReference before anything else happens.
                    Socket socketAccept = serverSocket.accept();
                    atomicReference.set(socketAccept);
                    // If the other socket was closed while accept waited, the new connection is
                    // closed and dropped.
                    if (socket.isClosed()) {
                        socketAccept.close();
                        return;
                    } else {
                        // Starts an ActionTask with both sockets on the executor, then relays
                        // between the two sockets on this thread.
                        executorService.execute(new ActionTask(14, socket, socketAccept));
                        AndroidUtil.relaySockets(socketAccept, socket);
                        return;
                    }
                } catch (IOException | RejectedExecutionException ex2) {
                    // A failed accept or a rejected task runs dialogTask instead of relaying.
                    dialogTask.run();
                    return;
                }
            }
        }
    }
}
