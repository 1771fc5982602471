/*
 * Adapts a hardware host request to RemoteUtils.RemoteCall. The constructor captures the
 * dispatcher, request id, bundleable payload and result callback. call() passes all four to one of
 * two static CarHardwareHostDispatcher methods and returns whatever that method returns.
 */
package com.garlalio.internal;

import androidx.car.app.hardware.ICarHardwareResult;
import androidx.car.app.hardware.common.CarHardwareHostDispatcher;
import androidx.car.app.serialization.Bundleable;
import androidx.car.app.utils.RemoteUtils;

public final class HardwareCall implements RemoteUtils.RemoteCall {
  public final int mode;
  public final CarHardwareHostDispatcher dispatcher;
  public final int requestId;
  public final Bundleable bundleable;
  public final ICarHardwareResult result;

  public HardwareCall(CarHardwareHostDispatcher dispatcher, int requestId, Bundleable bundleable, ICarHardwareResult result, int mode) {
    this.mode = mode;
    this.dispatcher = dispatcher;
    this.requestId = requestId;
    this.bundleable = bundleable;
    this.result = result;
  }

  @Override
  public Object call() {
    // Only mode 0 is distinguished; every other mode value takes the default branch.
    switch (this.mode) {
      case 0: {
        return CarHardwareHostDispatcher.d(this.dispatcher, this.requestId, this.bundleable, this.result);
      }
      default: {
        return CarHardwareHostDispatcher.a(this.dispatcher, this.requestId, this.bundleable, this.result);
      }
      
    }
  }
}
