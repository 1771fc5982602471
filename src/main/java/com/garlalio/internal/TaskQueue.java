/*
 * Holds a mutable ArrayDeque field, null until assigned, while implementing TaskSource and
 * Listener.
 */
package com.garlalio.internal;

import java.util.ArrayDeque;

public final class TaskQueue implements TaskSource, Listener {
    public ArrayDeque queue;
}
