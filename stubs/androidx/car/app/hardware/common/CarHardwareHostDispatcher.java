// Stands in for androidx.car.app.hardware.common.CarHardwareHostDispatcher of app-projected (absent
// from androidx.car.app:app 1.7.0 and not served). a and d are the minified bodies of its get and
// subscribe host calls; without the projected car host they refuse.
package androidx.car.app.hardware.common;

import androidx.car.app.hardware.ICarHardwareResult;
import androidx.car.app.serialization.Bundleable;

public class CarHardwareHostDispatcher {
    public static Object a(CarHardwareHostDispatcher dispatcher, int requestId, Bundleable params, ICarHardwareResult result) {
        throw new UnsupportedOperationException("No projected car hardware host");
    }

    public static Object d(CarHardwareHostDispatcher dispatcher, int requestId, Bundleable params, ICarHardwareResult result) {
        throw new UnsupportedOperationException("No projected car hardware host");
    }
}
