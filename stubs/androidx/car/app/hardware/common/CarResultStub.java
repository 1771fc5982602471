// Stands in for androidx.car.app.hardware.common.CarResultStub of app-projected (absent from
// androidx.car.app:app 1.7.0 and not served). c is the minified body that one listener's executor
// runs: it hands the new car data to that listener.
package androidx.car.app.hardware.common;

import java.util.Map;

public class CarResultStub {
    @SuppressWarnings("unchecked")
    public static void c(Map.Entry entry, Object data) {
        ((OnCarDataAvailableListener<Object>) entry.getKey()).onCarDataAvailable(data);
    }
}
