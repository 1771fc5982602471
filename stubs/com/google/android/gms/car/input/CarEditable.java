// Stands in for com.google.android.gms.car.input.CarEditable of the car projection services (not
// served): a text view that the car keyboard can edit.
package com.google.android.gms.car.input;

public interface CarEditable {
    void setCarEditableListener(CarEditableListener listener);
}
