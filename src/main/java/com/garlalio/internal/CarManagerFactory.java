/*
 * Creates car app managers on demand for a CarContext, choosing by kind: 0 builds a constraint
 * manager and 1 a hardware manager, both from the arg taken as a HostDispatcher, while other kinds
 * build a screen manager tied to the arg taken as a Lifecycle.
 */
package com.garlalio.internal;

import androidx.car.app.CarContext;
import androidx.car.app.HostDispatcher;
import androidx.car.app.ScreenManager;
import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.hardware.CarHardwareManager;
import androidx.car.app.managers.Manager;
import androidx.car.app.managers.ManagerFactory;
import androidx.lifecycle.Lifecycle;

public final class CarManagerFactory implements ManagerFactory {
    public final int kind;
    public final CarContext carContext;
    public final Object arg;

    public CarManagerFactory(CarContext carContext, Object obj, int i) {
        this.kind = i;
        this.carContext = carContext;
        this.arg = obj;
    }

    @Override // androidx.car.app.managers.ManagerFactory
    public final Manager create() {
        switch (this.kind) {
            case 0:
                // An arg of the wrong type surfaces as ClassCastException only when create is
                // called, not at construction.
                return ConstraintManager.create(this.carContext, (HostDispatcher) this.arg);
            case 1:
                return CarHardwareManager.create(this.carContext, (HostDispatcher) this.arg);
            default:
                // The screen manager of the car context, bound to its lifecycle.
                return new ScreenManager(this.carContext, (Lifecycle) this.arg) { };
        }
    }
}
