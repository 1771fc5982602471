package com.garlalio.internal;

import java.io.Closeable;

/** Dispatcher base that can be closed. */
public abstract class ResourceBase extends DispatcherBase implements Closeable, AutoCloseable {
    static {
        DispatcherBase.KEY.getClass();
    }
}
