package com.garlalio.internal;

import android.os.Handler;

import java.util.concurrent.Callable;

/** Runs target where it is executed and posts its result, null when it failed, to arg on sink. */
public final class DispatchTask2 implements Runnable {
    public Callable<?> target;
    public ValueConsumer arg;
    public Handler sink;

    @Override
    public void run() {
        Object result;
        try {
            result = target.call();
        } catch (Exception e) {
            result = null;
        }
        final Object value = result;
        final ValueConsumer consumer = arg;
        sink.post(() -> consumer.accept(value));
    }
}
