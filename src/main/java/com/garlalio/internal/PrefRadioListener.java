package com.garlalio.internal;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.garlalio.youtube.QrBrandEditor;
import com.nghien.carviewapp.duodirect.auto.R;

/**
 * Mode 0 picks the QR brand style of an editor (saved later with the editor's other fields); mode
 * 1 saves the control menu position chosen in the settings screen.
 */
public final class PrefRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final Object target;
    public final int mode;

    public PrefRadioListener(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (mode == 0) {
            QrBrandEditor editor = (QrBrandEditor) target;
            // Each button's tag holds its style index; a cleared group keeps the current style.
            if (checkedId != -1) {
                editor.style = (Integer) group.findViewById(checkedId).getTag();
                editor.refreshPreview();
            }
            return;
        }
        // Any id other than right or bottom is saved as "left".
        String position = checkedId == R.id.control_menu_position_right ? "right"
                : checkedId == R.id.control_menu_position_bottom ? "bottom" : "left";
        ((SharedPreferences) target).edit().putString("control_menu_position", position).apply();
    }
}
