package com.garlalio.internal;

import androidx.car.app.connection.CarConnection;
import androidx.lifecycle.Observer;

import com.garlalio.youtube.CarViewMediaService;

/** Observer of the car connection type (CarConnection.getType()), role chosen by kind. */
public final class CarConnectionObserver implements Observer<Integer> {
    public final Object owner;
    public final int kind;

    public CarConnectionObserver(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onChanged(Integer type) {
        switch (kind) {
            case 0: {
                // A car connecting schedules the arrival greeting after the controller's delay;
                // one leaving drops what is scheduled or playing.
                GreetingController controller = (GreetingController) owner;
                boolean connected = type != null && type != CarConnection.CONNECTION_TYPE_NOT_CONNECTED;
                if (connected == controller.active) return;
                controller.active = connected;
                controller.cancelScheduled();
                if (connected) {
                    controller.scheduledRefresh = new DeferredTask(controller, controller.revision, 0);
                    controller.handler.postDelayed(controller.scheduledRefresh, controller.delayMillis);
                }
                return;
            }
            case 1: {
                // The media service counts as in the car's foreground while a car is connected;
                // the Ford audio keep-alive depends on it and is re-checked at once.
                CarViewMediaService service = (CarViewMediaService) owner;
                service.foreground = type != null && type != CarConnection.CONNECTION_TYPE_NOT_CONNECTED;
                service.updateAudioKeepAlive(false);
                return;
            }
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
