package com.garlalio.internal;

import android.content.Context;

import com.google.android.gms.car.input.CarEditable;
import com.google.android.gms.car.input.CarEditableListener;

import java.util.Objects;

/** Text field that can be edited through the car input. */
public final class CarEditText extends InputEditText implements CarEditable {

  /** @param context The Context the view is running in, through which it can access the current
   * theme, resources, etc.
   */
  public CarEditText(Context context) {
    super(context, null);
    this.inputFlags = 0;
    this.inputMode = 0;
    // Adds the no-suggestions input type flag to the existing flags.
    setInputType(getInputType() | 0x80000);
    setTextIsSelectable(false);
    // Puts the cursor after any existing text.
    setSelection(getText().length());
    setOnEditorActionListener(new EditorActionListener());
  }

  /** Sets the listener, wrapped before it is handed to the base class. */
  @Override
  public final void setCarEditableListener(CarEditableListener listener) {
    // A null listener fails here, before it is wrapped.
    Objects.requireNonNull(listener);
    super.setCarEditableListener(new EditableListenerWrapper(listener, 4));
  }
}
