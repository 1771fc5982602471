/*
 * A two-stage Runnable for VoiceController: mode 0 hands a mode-1 copy to runAfterSpeech, and mode
 * 1 or any other mode runs onDone only when flag is true.
 */
package com.garlalio.internal;

import com.garlalio.youtube.VoiceController;

public final class RepostableRunnable implements Runnable {
    public final int mode;
    public final VoiceController target;
    public final boolean flag;

    public RepostableRunnable(VoiceController voiceController, boolean z, int i) {
        this.mode = i;
        this.target = voiceController;
        this.flag = z;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                VoiceController voiceController = this.target;
                // The copy keeps the same flag, so that flag later decides whether onDone fires.
                voiceController.runAfterSpeech(new RepostableRunnable(voiceController, this.flag, 1), true);
                return;
            default:
                if (this.flag) {
                    this.target.onDone.run();
                    return;
                }
                return;
        }
    }
}
