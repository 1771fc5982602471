package com.garlalio.internal;

import java.util.function.Consumer;

/**
 * The error sink of a session's video decoder: hands the codec error to the service's main thread
 * (ServiceTask of the given kind), which drops that session's decoder if the session is current.
 */
public final class StreamCallback implements Consumer<String> {
    public final ProjectionListener listener;
    public final int session;
    public final int kind;

    public StreamCallback(ProjectionListener listener, int session, int kind) {
        this.listener = listener;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void accept(String error) {
        // MediaCodec's codec errors are IllegalStateExceptions; error names the one that was thrown
        listener.service.handler.post(new ServiceTask(listener.service, session, new IllegalStateException(error), kind));
    }
}
