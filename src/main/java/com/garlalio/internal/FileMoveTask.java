/*
 * Finishes a text-to-speech greeting job for a progress listener, acting only if the job's
 * generation still equals the one captured when the task was made and the job is not finished, so
 * results from an older run are dropped. Mode 0 completes the job with no file; other modes move
 * the rendered temp file into place.
 */
package com.garlalio.internal;

import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileMoveTask implements Runnable {
    public final int mode;
    public final SpeechProgressListener owner;
    public final long generation;

    public FileMoveTask(SpeechProgressListener speechProgressListener, long j, int i) {
        this.mode = i;
        this.owner = speechProgressListener;
        this.generation = j;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        long generation = this.generation;
        SpeechProgressListener listener = this.owner;
        switch (mode) {
            case 0: {
                GreetingTts tts = listener.owner;
                if (generation == tts.generation && !tts.finished) {
                    tts.complete(null);
                }
                return;
            }
            default: {
                GreetingTts tts = listener.owner;
                if (generation == tts.generation && !tts.finished) {
                    if (tts.callback == null) {
                        return;
                    }
                    try {
                        // When hasContent is false, or the move throws, the job completes with
                        // null; REPLACE_EXISTING lets a previous target be overwritten, and
                        // tempFile is cleared because nothing remains at that path after the move.
                        if (!GreetingTts.hasContent(tts.tempFile)) {
                            tts.complete(null);
                        } else {
                            Files.move(tts.tempFile.toPath(), tts.targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                            tts.tempFile = null;
                            tts.complete(tts.targetFile);
                        }
                    } catch (Exception e) {
                        tts.complete(null);
                    }
                }
                return;
            }
        }
    }
}
