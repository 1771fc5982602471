/*
 * On-screen keyboard panel with a one-line text display on top and key rows below. It switches
 * between Thai and English layouts and has a shift that lasts for one character. The constructor
 * builds only the display, and rebuildKeys replaces every row after it whenever the layout, shift
 * or search flag changes. Letter keys hand their label to a TaskDispatcher and control keys to a
 * ToggleActionRunnable, while appendText keeps the text, the display and the listener in step.
 */
package com.garlalio.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class MessageSink extends LinearLayout {
    /**
     * Each row lists its keys from left to right; rows shorter than 12 keys are padded on both
     * sides by rebuildKeys.
     */
    public static final String[][] thaiKeys = {
        {"ๅ", "/", "-", "ภ", "ถ", "ุ", "ึ", "ค", "ต", "จ", "ข", "ช"},
        {"ๆ", "ไ", "ำ", "พ", "ะ", "ั", "ี", "ร", "น", "ย", "บ", "ล"},
        {"ฟ", "ห", "ก", "ด", "เ", "้", "่", "า", "ส", "ว", "ง"},
        {"ผ", "ป", "แ", "อ", "ิ", "ื", "ท", "ม", "ใ", "ฝ"}
    };
    public static final String[][] thaiShiftedKeys = {
        {"+", "๑", "๒", "๓", "๔", "ู", "฿", "๕", "๖", "๗", "๘", "๙"},
        {"๐", "\"", "ฎ", "ฑ", "ธ", "ํ", "๊", "ณ", "ฯ", "ญ", "ฐ", ","},
        {"ฤ", "ฆ", "ฏ", "โ", "ฌ", "็", "๋", "ษ", "ศ", "ซ", "."},
        {"(", ")", "ฉ", "ฮ", "ฺ", "์", "?", "ฒ", "ฬ", "ฦ"}
    };
    public static final String[][] englishKeys = {
        {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
        {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
        {"a", "s", "d", "f", "g", "h", "j", "k", "l"},
        {"z", "x", "c", "v", "b", "n", "m", "!", "?"}
    };
    public static final String[][] englishShiftedKeys = {
        {"!", "@", "#", "$", "%", "^", "&", "*", "(", ")"},
        {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"},
        {"A", "S", "D", "F", "G", "H", "J", "K", "L"},
        {"Z", "X", "C", "V", "B", "N", "M", ".", ","}
    };

    /**
     * Receives the whole current text after each append.
     */
    public final PromptListener listener;
    /**
     * The constructor always sets this true, so the optional control key labelled ไมค์ is always
     * added.
     */
    public final boolean showMoreKey;
    public final TextView display;
    public String text = "";
    /**
     * Thai is the starting layout; together with shifted, this picks one of the four key tables.
     */
    public boolean thaiMode = true;
    public boolean shifted;
    /**
     * When set, empty or whitespace-only text shows a placeholder in the display, and the action
     * key reads ค้นหา instead of ตกลง.
     */
    public boolean searchMode;

    public MessageSink(Context context, PromptListener listener) {
        super(context);
        showMoreKey = true;
        this.listener = listener;
        setOrientation(VERTICAL);
        setClickable(true);
        setFocusable(true);
        setPadding(dp(8), dp(7), dp(8), dp(8));
        // An alpha of 0xF2 keeps the panel nearly opaque, and the elevation raises it above
        // sibling views.
        setBackgroundColor(0xF20D1114);
        setElevation(dp(32));

        display = new TextView(context);
        display.setGravity(Gravity.CENTER_VERTICAL);
        display.setSingleLine(true);
        // Ellipsizing at the start keeps the most recently typed end of long text visible.
        display.setEllipsize(TextUtils.TruncateAt.START);
        display.setTextColor(Color.WHITE);
        display.setTextSize(20f);
        display.setPadding(dp(12), 0, dp(12), 0);
        display.setBackground(createKeyBackground(0xFF273039, 0xFF313B45));
        addView(display, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, dp(42)));
    }

    public final void rebuildKeys() {
        // Child 0 is the display and is kept; everything after it is old key rows, so repeated
        // rebuilds don't stack rows.
        while (getChildCount() > 1) {
            removeViewAt(1);
        }
        String[][] keys = thaiMode
            ? (shifted ? thaiShiftedKeys : thaiKeys)
            : (shifted ? englishShiftedKeys : englishKeys);

        for (String[] row : keys) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER);
            // Shorter rows are centered with weighted spacers on a 12-key grid
            float rowSpacer = Math.max(0f, (12f - row.length) / 2f);
            if (rowSpacer > 0f) {
                View spacer = new View(getContext());
                spacer.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, rowSpacer));
                rowLayout.addView(spacer);
            }
            for (String key : row) {
                // A kind-9 TaskDispatcher is created for each key, holding this view and that
                // key's label.
                rowLayout.addView(createKey(key, 1f, false, false, new TaskDispatcher(9, this, key)));
            }
            if (rowSpacer > 0f) {
                View spacer = new View(getContext());
                spacer.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, rowSpacer));
                rowLayout.addView(spacer);
            }
            addView(rowLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
        }

        LinearLayout controlRow = new LinearLayout(getContext());
        controlRow.setOrientation(HORIZONTAL);
        controlRow.setGravity(Gravity.CENTER);
        controlRow.setPadding(0, dp(2), 0, 0);
        // Control actions are chosen by index 0 to 6 on ToggleActionRunnable. The shift key is
        // drawn in its active colours while shifted is set, and the final action key is the widest
        // and highlighted.
        controlRow.addView(createKey(thaiMode ? "ไทย" : "EN", 1.20f, false, false,
            new ToggleActionRunnable(this, 0)));
        controlRow.addView(createKey("⇧", 1f, false, shifted, new ToggleActionRunnable(this, 1)));
        controlRow.addView(createKey("เว้นวรรค", 3.20f, false, false, new ToggleActionRunnable(this, 2)));
        controlRow.addView(createKey("⌫", 1f, false, false, new ToggleActionRunnable(this, 3)));
        if (showMoreKey) {
            controlRow.addView(createKey("ไมค์", 1.25f, false, false, new ToggleActionRunnable(this, 4)));
        }
        controlRow.addView(createKey("×", 1f, false, false, new ToggleActionRunnable(this, 5)));
        controlRow.addView(createKey(searchMode ? "ค้นหา" : "ตกลง", 1.65f, true, false, new ToggleActionRunnable(this, 6)));
        addView(controlRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(50)));
    }

    public final void appendText(String value) {
        // text is replaced by whatever MathUtil.appendTwoToBuilder builds from the old text and
        // the new value.
        text = MathUtil.appendTwoToBuilder(new StringBuilder(), text, value);
        // Shift applies to one character: it is cleared here, and the keys are rebuilt only if it
        // had been on. The unshifted labels return without a rebuild on every key press.
        boolean hasPendingShift = shifted;
        shifted = false;
        updateDisplay();
        listener.onTextChanged(text);
        if (hasPendingShift) {
            rebuildKeys();
        }
    }

    public final void updateDisplay() {
        String label = text;
        boolean hasContent = false;
        // Walks by code point so a surrogate pair is tested as one character; the first
        // non-whitespace code point ends the scan.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (!Character.isWhitespace(codePoint)) {
                hasContent = true;
                break;
            }
            i += Character.charCount(codePoint);
        }
        if (!hasContent && searchMode) {
            label = "ค้นหา";
        }
        display.setText(label);
    }

    public final TextView createKey(String label, float weight, boolean isAction, boolean isActive, Runnable action) {
        TextView key = new TextView(getContext());
        key.setGravity(Gravity.CENTER);
        key.setSingleLine(true);
        key.setIncludeFontPadding(false);
        key.setText(label);
        key.setContentDescription(label);
        key.setTextColor(isAction ? 0xFF1B100B : Color.WHITE);
        // Length counts UTF-16 units: "EN" and "ไทย" (3 units) get 20sp, while "ไมค์" (4 units)
        // and "เว้นวรรค" (8 units) get 15sp.
        key.setTextSize(label.length() > 3 ? 15f : 20f);
        key.setTypeface(null, Typeface.BOLD);
        // Only the shift key, while shifted, passes isActive, which gives it the lighter pair;
        // action keys ignore both pairs and use the peach colours.
        int keyColorDefault = isActive ? 0xFF455867 : 0xFF20262C;
        int keyColorPressed = isActive ? 0xFF526A7A : 0xFF303841;
        key.setBackground(isAction ? createKeyBackground(0xFFFFD2BB, 0xFFFFE4D5) : createKeyBackground(keyColorDefault, keyColorPressed));
        key.setOnClickListener(new RunnableClickListener(1, action));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, weight);
        params.setMargins(dp(2), dp(3), dp(2), dp(3));
        key.setLayoutParams(params);
        return key;
    }

    public final StateListDrawable createKeyBackground(int color, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable pressed = MathUtil.createSolidDrawable(pressedColor);
        pressed.setCornerRadius(dp(7));
        // The pressed state is added first because StateListDrawable uses the first matching
        // entry, and the empty state set matches everything; in reverse order the pressed colour
        // would never show.
        drawable.addState(new int[]{ android.R.attr.state_pressed }, pressed);
        GradientDrawable normal = MathUtil.createSolidDrawable(color);
        normal.setCornerRadius(dp(7));
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    public final int dp(int value) {
        // Rounds rather than truncates: 7dp at density 1.5 is 10.5, which rounds to 11px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
