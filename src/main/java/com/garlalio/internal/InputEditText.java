package com.garlalio.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.car.input.CarEditableListener;

/**
 * Text field edited through the car keyboard: it reports selection changes to the car input
 * listener and hands its input type and IME flags to the keyboard.
 */
public abstract class InputEditText extends EditText {
    /** IME option flags added to the editor info; 0 adds none. */
    public int inputFlags;
    /** Input type handed to the keyboard; 0 keeps the view's own. */
    public int inputMode;
    private CarEditableListener carEditableListener;
    private int selStart;
    private int selEnd;

    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCarEditableListener(CarEditableListener listener) {
        carEditableListener = listener;
    }

    @Override
    protected void onSelectionChanged(int start, int end) {
        super.onSelectionChanged(start, end);
        // Called from the TextView constructor too, before a listener can be set.
        CarEditableListener listener = carEditableListener;
        if (listener != null) listener.onUpdateSelection(selStart, selEnd, start, end);
        selStart = start;
        selEnd = end;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (inputMode != 0) outAttrs.inputType = inputMode;
        outAttrs.imeOptions |= inputFlags;
        return connection;
    }

    /** Default editor action: the action ends the edit, so the field gives up its focus. */
    public final class EditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            clearFocus();
            return true;
        }
    }
}
