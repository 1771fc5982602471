package com.garlalio.internal;

import com.garlalio.youtube.VoiceController;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.function.Consumer;

/** Speaks why the AI request for an utterance failed, while that utterance is still the current one. */
public final class SearchFailureCallback implements Consumer<ServiceError> {
    public final VoiceController owner;
    public final long requestId;

    // query is the utterance the request was for; the reply does not repeat it.
    public SearchFailureCallback(VoiceController owner, long requestId, String query) {
        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public void accept(ServiceError error) {
        if (!owner.listening || owner.destroyed || requestId != owner.requestId || !owner.isAssistantActive()) {
            return;
        }
        owner.resultPending = false;
        int message = error == ServiceError.CONSENT_REQUIRED ? R.string.cavi_server_consent_required
                : error == ServiceError.NETWORK ? R.string.direct_duo_account_network : R.string.assistant_control_unavailable;
        owner.speak(new SpeechActionTask2(owner, 11), AndroidUtil.getLocalizedString(owner.context, message), true);
    }
}
