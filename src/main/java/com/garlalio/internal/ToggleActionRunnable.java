/*
 * Runs one key action of a MessageSink text input, chosen by kind: language and shift toggles that
 * rebuild the keys, space, backspace, or handing voice, dismiss or submit to the sink's listener.
 */
package com.garlalio.internal;

public final class ToggleActionRunnable implements Runnable {
    public final int kind;
    public final MessageSink target;

    public ToggleActionRunnable(MessageSink target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                target.thaiMode = !target.thaiMode;
                // Switching language also clears shift, so the new layout always starts unshifted.
                target.shifted = false;
                target.rebuildKeys();
                break;
            case 1:
                target.shifted = !target.shifted;
                target.rebuildKeys();
                break;
            case 2:
                target.appendText(" ");
                break;
            case 3:
                if (!target.text.isEmpty()) {
                    // offsetByCodePoints steps back one whole code point, so a surrogate pair is
                    // removed together. For example, "ab" followed by one emoji has length 4 and
                    // is cut to length 2, "ab".
                    target.text = target.text.substring(0, target.text.offsetByCodePoints(target.text.length(), -1));
                }
                target.updateDisplay();
                target.listener.onTextChanged(target.text);
                break;
            case 4:
                target.listener.onVoiceRequested();
                break;
            case 5:
                target.listener.onDismissed();
                break;
            default:
                target.listener.onSubmit(target.text);
                break;
        }
    }
}
