package com.garlalio.internal;

import android.widget.TextView;

/** The text-size helper that a TextAppearanceHelper keeps for its view; no caller uses its members yet. */
public final class TextViewHelper {
    public final TextView view;

    public TextViewHelper(TextView view) {
        this.view = view;
    }
}
