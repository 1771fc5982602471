package com.garlalio.internal;

import android.content.SharedPreferences;

import androidx.car.app.Screen;
import androidx.car.app.model.Toggle;

import com.google.android.gms.car.input.CarEditableListener;
import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

/**
 * One small callback whose role is chosen by kind: 4 forwards car keyboard selection updates to a
 * CarEditableListener; 7 stores the speed-bubble reload button toggle in the given carview
 * preferences; 9 is the factory of a ready instance (ComponentDefinition); 11 hands a task result
 * to a Kotlin callback; 17 switches maps guidance on a MapsGuidanceScreen; 19 only carries the
 * layout that hosts the maps search overlay (read through view).
 */
public final class EditableListenerWrapper
        implements CarEditableListener, Toggle.OnCheckedChangeListener, ValueTransformer, OnSuccessListener<Object> {
    public final int kind;
    public final Object view;

    public EditableListenerWrapper(Object target, int kind) {
        this.kind = kind;
        this.view = target;
    }

    @Override
    public final void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd) {
        ((CarEditableListener) view).onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd);
    }

    @Override
    public final void onCheckedChange(boolean isChecked) {
        if (kind == 7) {
            ((SharedPreferences) view).edit().putBoolean("speed_bubble_reload_button_enabled", isChecked).apply();
            return;
        }
        // Kind 17: the MapsGuidanceScreen redraws through its preference listener (PrefsChangeRouter
        // kind 16).
        ShareState.setEnabled(((Screen) view).getCarContext(), isChecked);
    }

    @Override
    public final Object transform(ComponentContainer container) {
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onSuccess(Object result) {
        ((Function1<Object, ?>) view).invoke(result);
    }
}
