/*
 * Runnable that applies a focus change for the projection service, with two behaviours chosen by
 * action. Action 0 requests or abandons audio focus through the service's AudioFocusController.
 * Any other action records the video focus state, closes the accessory link on loss, logs the
 * event, and updates the decoder's keys and touch state. Both paths do nothing unless the focusId
 * captured at creation still equals the service's current sessionGeneration.
 */
package com.garlalio.internal;

import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.util.SparseLongArray;

import com.garlalio.youtube.DirectProjectionService;

public final class AudioFocusTask implements Runnable {
    /**
     * 0 selects the audio branch; any other value selects the video branch.
     */
    public final int action;
    public final ProjectionListener service;
    /**
     * Session generation captured when the task was queued. It is compared with the current
     * generation so that tasks from an earlier session are dropped.
     */
    public final int focusId;
    /**
     * In the audio branch, true abandons held focus and false requests it. In the video branch,
     * true means gain and false means loss.
     */
    public final boolean focused;

    public AudioFocusTask(int focusId, int action, ProjectionListener service, boolean focused) {
        this.action = action;
        this.service = service;
        this.focusId = focusId;
        this.focused = focused;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ProjectionListener service = this.service;
                int focusId = this.focusId;
                boolean focused = this.focused;
                // A mismatch means the session changed after this task was queued, so nothing is
                // done.
                if (focusId == service.service.sessionGeneration) {
                    AudioFocusController controller = service.service.inputChannel;
                    if (controller != null) {
                        AudioFocusRequest focusRequest = controller.focusRequest;
                        AudioManager audioManager = controller.audioManager;

                        // Once the controller is closed, no focus request or abandon is issued.
                        if (!controller.closed.get()) {
                            boolean focusHeld = controller.focusHeld;
                            if (focused) {

                                if (focusHeld) {
                                    audioManager.abandonAudioFocusRequest(focusRequest);
                                }
                                // The flag is cleared even when focus was not held, so it reflects
                                // the abandoned state either way.
                                controller.focusHeld = false;

                            } else if (!focusHeld && !controller.paused) {
                                // Focus is requested only when it is not already held and the
                                // controller is not paused. focusHeld stays false if the request
                                // is denied, so a later task can try again.
                                controller.focusHeld = audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
                            }
                        }
                    }
                }
                break;
            default:
                service = this.service;
                focusId = this.focusId;
                focused = this.focused;

                if (focusId == service.service.sessionGeneration) {
                    DirectProjectionService projectionService = service.service;
                    projectionService.videoAckPending = focused;

                    // Focus loss closes the accessory link before the event is logged.
                    if (!focused) projectionService.closeAccessoryLink();

                    String event = "VIDEO_FOCUS " +
                            (focused ? "GAIN" : "LOSS");
                    SentinelHolder.logJournalEvent(service.service, event);
                    DirectVideoDecoder decoderActivity = service.service.controlChannel;

                    if (decoderActivity != null) {
                        if (!focused) {
                            // release every key that is still held down
                            MediaKeyDispatcher frameTracker = decoderActivity.frameTracker;
                            SparseLongArray downTimes = frameTracker.downTimes;
                            // The loop re-reads index 0 on each pass, so it ends only once
                            // dispatching a key-up removes that code from downTimes.
                            while (downTimes.size() > 0) {
                                int code = downTimes.keyAt(0);
                                frameTracker.dispatchKey(code, false);
                            }
                        }
                        decoderActivity = service.service.controlChannel;

                        decoderActivity.touchHelper.clear();
                        // Touch state is cleared first; then the focus flag is handed to the
                        // decoder's handler in a posted task.
                        decoderActivity.decodeHandler.post(new DispatchRunnable5(decoderActivity, focused, 3));
                    }
                }
                break;
        }
    }
}
