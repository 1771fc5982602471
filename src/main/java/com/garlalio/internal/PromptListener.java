package com.garlalio.internal;

/** Receives the edits and actions of an on-screen text prompt. */
public interface PromptListener {
    void onTextChanged(String text);

    void onSubmit(String text);

    void onVoiceRequested();

    void onDismissed();
}
