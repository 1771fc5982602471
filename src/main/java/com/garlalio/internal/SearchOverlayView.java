package com.garlalio.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * On-screen keyboard for car screens (no system keyboard there). Each edit goes to
 * callback.onValue, the action key to onMessage, the close key to onError with the text as it
 * stands.
 */
public final class SearchOverlayView extends LinearLayout {
    private static final String[] ROWS = {"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm\u232b"};

    public final RecognitionCallback callback;
    public final TextView textView;
    public final StringBuilder text = new StringBuilder();
    /** Shown in the text line while the text is empty. */
    public String hint;
    /** True until a first value (typed or delivered) replaces the placeholder state. */
    public boolean pending = true;

    public SearchOverlayView(Context context, String initialText, RecognitionCallback callback, int actionLabelRes) {
        super(context);
        this.callback = callback;
        setOrientation(VERTICAL);
        setBackgroundColor(0xFF101A1C);
        textView = key("", 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        for (String row : ROWS) {
            LinearLayout line = row();
            for (int i = 0; i < row.length(); i++) {
                line.addView(key(String.valueOf(row.charAt(i)), 0), new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }
        }
        LinearLayout bottom = row();
        bottom.addView(key("\u2715", 1), new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.5f));
        bottom.addView(key(" ", 0), new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 5f));
        TextView action = key(context.getString(actionLabelRes), 2);
        action.setTypeface(null, Typeface.BOLD);
        bottom.addView(action, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.5f));
        if (initialText != null) {
            text.append(initialText);
            pending = initialText.isEmpty();
        }
        refresh();
    }

    private LinearLayout row() {
        LinearLayout line = new LinearLayout(getContext());
        addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return line;
    }

    /** op 0 types the key's label (backspace deletes), 1 closes, 2 submits. */
    private TextView key(String label, int op) {
        TextView key = new TextView(getContext());
        key.setText(label);
        key.setTextColor(0xFFE6F2F0);
        key.setTextSize(16f);
        key.setGravity(Gravity.CENTER);
        if (!label.isEmpty()) key.setOnClickListener(v -> press(label, op));
        return key;
    }

    public final void press(String label, int op) {
        if (op == 1) {
            callback.onError(text.toString());
        } else if (op == 2) {
            callback.onMessage(text.toString());
        } else {
            if (label.equals("\u232b")) {
                if (text.length() == 0) return;
                text.setLength(text.offsetByCodePoints(text.length(), -1));
            } else {
                text.append(label);
            }
            pending = false;
            refresh();
            callback.onValue(text.toString());
        }
    }

    /** Replaces the text (a delivered value) and reports it like an edit. */
    public final void showText(String value) {
        text.setLength(0);
        if (value != null) text.append(value);
        pending = false;
        refresh();
        callback.onValue(text.toString());
    }

    public final String buildHint(String suggestion) {
        return suggestion == null || suggestion.trim().isEmpty() ? null : suggestion.trim() + "\u2026";
    }

    public final void refresh() {
        boolean empty = text.length() == 0;
        textView.setText(empty && hint != null ? hint : text);
        textView.setAlpha(empty ? 0.6f : 1f);
    }
}
