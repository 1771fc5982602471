/*
 * Runs voice search for a launcher overlay. The constructor creates a `VoiceController` with a
 * listener and an action task, and binds a `MediaServiceConnection`. `startVoice` checks the
 * closed flag, the preferences and the microphone permission. It then starts listening at once, or
 * retries after 150 ms through `deferredStart` while the media service is bound but not yet
 * connected. `stopVoice` cancels that retry and releases the speech session. `close` permanently
 * disables the controller and tears down the controller, the connection and the overlay.
 */
package com.garlalio.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garlalio.youtube.VoiceController;
import com.nghien.carviewapp.duodirect.auto.R;

public final class VoiceSearchController implements AutoCloseable {

    public final VoiceController speechController;

    public final Context context;

    public final FrameLayout container;

    public final Runnable callback;

    public final MediaServiceConnection recorder;

    public MediaControllerCompat mediaController;

    /**
     * Bound to the main looper, so the deferred start runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One shared instance, so `stopVoice` can cancel exactly the retry that `startVoice` posted.
     */
    public final VoiceSearchRunnable deferredStart = new VoiceSearchRunnable(this, 0);

    /**
     * Set only by `close` and never reset here; afterwards `startVoice` does nothing.
     */
    public boolean closed;

    public CaviPanelView overlayView;

    /**
     * Set when a retry is queued; while true, further `startVoice` calls do nothing, and
     * `stopVoice` clears it.
     */
    public boolean pendingStart;

    public VoiceSearchController(Context appContext, FrameLayout overlayContainer, Runnable onClosed) {
        context = appContext;
        container = overlayContainer;
        callback = onClosed;
        speechController = new VoiceController(appContext, new VoiceSearchListener(this), new ActionTask(15, this, appContext));
        recorder = MediaServiceConnection.bind(appContext, new FutureHolder(this));
    }

    /**
     * Does nothing once closed, or unless both the assistant and voice control are enabled. Without
     * RECORD_AUDIO (result not 0, i.e. not granted) it only shows a toast.
     */
    public final void startVoice() {
        if (!closed) {
            Context context = this.context;
            if (CarViewPrefs.isVoiceAssistantEnabled(context) && CarViewPrefs.isVoiceControlEnabled(context)) {
                if (context.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                    Toast.makeText(context, AndroidUtil.getLocalizedString(context, R.string.voice_permission_required), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!pendingStart) {
                    MediaServiceConnection recorder = this.recorder;
                    // Retry shortly while the media service is still connecting.
                    if (recorder != null && recorder.isBound && !recorder.isConnected()) {
                        pendingStart = true;
                        VoiceSearchRunnable deferredStart = this.deferredStart;
                        handler.postDelayed(deferredStart, 150L);
                        return;
                    }
                    // Reached when there is no connection, it is unbound, or it is already
                    // connected.
                    speechController.beginListening(true);
                }
            }
        }
    }

    public final void stopVoice() {
        pendingStart = false;
        // Cancelling the queued retry keeps it from restarting listening after the stop.
        handler.removeCallbacks(deferredStart);
        VoiceController controller = speechController;
        if (controller != null) {
            controller.releaseSession();
        }
    }

    @Override
    public final void close() {
        closed = true;
        // A null token removes every pending callback and message on this handler, including
        // `deferredStart`.
        handler.removeCallbacksAndMessages(null);
        VoiceController controller = speechController;
        if (controller != null) {
            controller.destroy();
        }
        MediaServiceConnection recorder = this.recorder;
        if (recorder != null) {
            recorder.unbind();
        }
        CaviPanelView overlay = overlayView;
        if (overlay != null) {
            container.removeView(overlay);
        }
        // Drops the media controller reference so nothing uses it after close.
        mediaController = null;
    }
}
