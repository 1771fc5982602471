/*
 * Text watcher that passes the whole current text to a consumer on every change; the before and
 * after callbacks do nothing.
 */
package com.garlalio.internal;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.function.Consumer;

public final class TextChangedListener implements TextWatcher {
    public final int mode;
    public final Consumer consumer;

    public TextChangedListener(Consumer consumer, int mode) {
        this.mode = mode;
        this.consumer = consumer;
    }

    private void ignoreEditable(Editable editable) {
    }

    private void ignoreEditableAfter(Editable editable) {
    }

    private void ignoreSequenceBefore(CharSequence sequence, int start, int count, int after) {
    }

    private void ignoreSequenceAfter(CharSequence sequence, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // This switch has no cases, so nothing runs after a change.
        switch (this.mode) {
        }

    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        switch (this.mode) {
        }

    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // Both branches act the same, so mode has no effect on what the consumer receives. For
        // example, typing c after ab delivers abc.
        switch (this.mode) {
            case 0:
                this.consumer.accept(sequence.toString());
                break;
            default:
                this.consumer.accept(sequence.toString());
                break;
        }
    }
}
