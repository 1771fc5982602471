// Stands in for com.google.android.gms.car.input.CarEditableListener of the car projection
// services (not served): tells the car keyboard where the selection of an edited view is.
package com.google.android.gms.car.input;

public interface CarEditableListener {
    void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd);
}
