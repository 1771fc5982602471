/*
 * Delivers a recognized voice command to its VoiceController, dropping it when the controller has
 * stopped listening, been destroyed, moved on to a newer request or lost assistant focus.
 */
package com.garlalio.youtube;

import com.garlalio.internal.ExecutorHolder;

import java.util.function.Consumer;

/** Dispatches a voice command only while it still belongs to the current listening request. */
public final class ActivationConsumer implements Consumer<VoiceCommand> {
    public final VoiceController owner;
    public final long requestId;
    public final String query;

    public ActivationConsumer(VoiceController owner, long requestId, String query) {
        this.owner = owner;
        this.requestId = requestId;
        this.query = query;
    }

    @Override
    public void accept(VoiceCommand command) {
        // A callback from an earlier listening request carries an older requestId than the owner's
        // and is ignored here.
        if (!owner.listening || owner.destroyed || requestId != owner.requestId
                || !owner.isAssistantActive()) return;
        command.status.name();
        int logLevel = ExecutorHolder.INITIAL_STATE;
        owner.resultPending = false;
        // endPending stays true so that a kind 0 DeferredTask, which restarts when resultPending
        // or endPending is set, can still restart listening.
        owner.endPending = true;
        owner.dispatchIntent(command, query);
    }
}
