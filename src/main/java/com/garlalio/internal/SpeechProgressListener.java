/*
 * Reports the end of a text-to-speech utterance to GreetingTts through its handler, tagging the
 * FileMoveTask with the construction token and with mode 1 for done or 0 for error; start events
 * are ignored.
 */
package com.garlalio.internal;

import android.speech.tts.UtteranceProgressListener;

public final class SpeechProgressListener extends UtteranceProgressListener {
    public final GreetingTts owner;
    public final long token;

    public SpeechProgressListener(GreetingTts owner, long token) {
        super();
        this.owner = owner;
        this.token = token;
    }

    @Override
    public final void onStart(String utteranceId) {
    }

    @Override
    public final void onDone(String utteranceId) {
        // Posting moves the handling from the speech callback's thread onto the owner's handler
        // thread.
        owner.handler.post(new FileMoveTask(this, this.token, 1));
    }

    @Override
    public final void onError(String utteranceId) {
        owner.handler.post(new FileMoveTask(this, this.token, 0));
    }
}
