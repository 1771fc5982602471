// Stands in for androidx.car.app.hardware.ICarHardwareResult (the car-hardware result binder of
// app-projected, absent from androidx.car.app:app 1.7.0 and not served). Used only as a type.
package androidx.car.app.hardware;

public interface ICarHardwareResult {
}
