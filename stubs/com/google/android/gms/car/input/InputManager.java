// Stands in for the car input manager of the car projection services (com.google.android.gms.car
// .input, not served): the car keyboard, which edits one EditText at a time.
package com.google.android.gms.car.input;

import android.widget.EditText;

public class InputManager {
    private EditText input;

    public void startInput(EditText editText) {
        input = editText;
        editText.requestFocus();
    }

    public void stopInput() {
        if (input != null) input.clearFocus();
        input = null;
    }

    public boolean isInputActive() {
        return input != null;
    }
}
