/*
 * Turns an action code into a spoken-style reply for the voice assistant. Each branch acts on the
 * controller's ui, then returns a localized string through AndroidUtil.
 */
package com.garlalio.internal;

import com.nghien.carviewapp.duodirect.auto.R;

import java.util.function.Supplier;

public final class PlaybackActionSupplier implements Supplier {
    public final com.garlalio.youtube.VoiceController playerHolder;

    public PlaybackActionSupplier(com.garlalio.youtube.VoiceController voiceController, int i) {
        this.action = i;
        this.playerHolder = voiceController;
    }

    @Override
    public final Object get() {
        int action = this.action;
        com.garlalio.youtube.VoiceController voiceController = this.playerHolder;
        // The reply starts as the unavailable message and becomes the done message only when
        // handleCommand returns true.
        int stringRes = R.string.assistant_control_unavailable;
        int i = R.string.assistant_done;
        switch (action) {
            // Codes 0 and 1 both run the PRIMARY_CARVIEW command and pick their reply the same
            // way.
            case 0:
                if (voiceController.ui.handleCommand(CarCommand.PRIMARY_CARVIEW)) {
                    stringRes = i;
                }
                return AndroidUtil.getLocalizedString(voiceController.context, stringRes);
            case 1:
                if (voiceController.ui.handleCommand(CarCommand.PRIMARY_CARVIEW)) {
                    stringRes = i;
                }
                return AndroidUtil.getLocalizedString(voiceController.context, stringRes);
            case 2:
                voiceController.ui.pause();
                return AndroidUtil.getLocalizedString(voiceController.context, R.string.cavi_paused);
            // Any code other than 0, 1 or 2, including negative ones, resumes playback and reports
            // it.
            default:
                voiceController.ui.play();
                return AndroidUtil.getLocalizedString(voiceController.context, R.string.cavi_resumed);
        }
    }

    public final int action;
}
