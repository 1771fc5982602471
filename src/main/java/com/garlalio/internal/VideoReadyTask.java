/*
 * A Runnable that carries a stream id, three ints and a mode, and acts on the ProjectionListener's
 * service when run. Both modes first compare streamId with service.sessionGeneration and drop the
 * task on a mismatch. For example, a task with id 4 does nothing once the generation is 5. Mode 0
 * passes the ints as touch coordinates and flags to the current decoder. Any other mode treats
 * them as a video size and flags and replaces the decoder.
 */
package com.garlalio.internal;

import com.garlalio.duo.api.ProjectionEngine;
import com.garlalio.youtube.DirectProjectionService;

public final class VideoReadyTask implements Runnable {
    public final ProjectionListener owner;
    /**
     * Compared with service.sessionGeneration when the task runs, not when it is built.
     */
    public final int streamId;
    public final int width;
    public final int height;
    public final int flags;
    public final int mode;

    public VideoReadyTask(ProjectionListener owner, int streamId, int width, int height, int flags, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.streamId = streamId;
        this.width = width;
        this.height = height;
        this.flags = flags;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    ProjectionListener listener = owner;
                    int id = streamId;
                    int left = width;
                    int top = height;
                    int touchFlags = flags;
                    // A touch is dispatched only when the generation matches, a decoder exists and
                    // videoAckPending is true; otherwise the event is dropped silently.
                    if (id == listener.service.sessionGeneration) {
                        DirectVideoDecoder decoder = listener.service.controlChannel;
                        if (decoder != null) {
                            if (listener.service.videoAckPending) {
                                decoder.dispatchTouch(left, top, touchFlags);
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    ProjectionListener listener = owner;
                    int id = streamId;
                    int videoWidth = width;
                    int videoHeight = height;
                    int videoFlags = flags;
                    // A missing engine also stops the task, since the new decoder needs it.
                    if (id != listener.service.sessionGeneration || listener.service.engine == null) {
                        return;
                    }
                    // The journal line gives the size as width x height, for example "VIDEO_READY
                    // 1280x720".
                    SentinelHolder.logJournalEvent(listener.service, "VIDEO_READY " + videoWidth + "x" + videoHeight);
                    DirectVideoDecoder previous = listener.service.controlChannel;
                    // The old decoder is closed before its replacement is stored, so two decoders
                    // never stay attached to the service at once.
                    if (previous != null) {
                        previous.close();
                    }
                    AppServices.getInstance(listener.service).setActive(listener.service, true);
                    ProjectionEngine engine = listener.service.engine;
                    ProjectionCallback2 callback = new ProjectionCallback2(listener.service, 2);
                    StreamCallback streamCallback = new StreamCallback(listener, id, 2);
                    // The new decoder gets the service, the engine, the video size and flags, and
                    // the two callbacks; it then becomes controlChannel, which mode 0 uses for
                    // touches.
                    listener.service.controlChannel = new DirectVideoDecoder(listener.service, null, engine, videoWidth, videoHeight, videoFlags, callback, streamCallback);
                    return;
                }
        }
    }
}
