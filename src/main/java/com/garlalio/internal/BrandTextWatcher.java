/*
 * Text watcher whose only work happens after an edit is applied: afterTextChanged asks the owning
 * QrBrandEditor to redraw its preview, and the two other callbacks do nothing.
 */
package com.garlalio.internal;

import android.text.Editable;
import android.text.TextWatcher;

import com.garlalio.youtube.QrBrandEditor;

/** Refreshes the brand editor's preview after each edit of its name or phone input. */
public final class BrandTextWatcher implements TextWatcher {
    public final QrBrandEditor editor;
    public final int kind;

    public BrandTextWatcher(QrBrandEditor editor, int kind) {
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // This runs after the Editable holds the new text, so the preview reads the current value
        // on each keystroke.
        editor.refreshPreview();
    }
}
