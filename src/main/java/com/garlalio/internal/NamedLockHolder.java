/*
 * Holds a name, a lock object created for each instance, and a volatile callback slot that starts
 * out null.
 */
package com.garlalio.internal;

public final class NamedLockHolder {
    public final String name;
    public final Object lock;
    public volatile AuthCallback instance;

    public NamedLockHolder(String name, DetailInfo query, ActivityResultFunction projection, Holder predicate) {
        this.name = name;
        this.lock = new Object();
    }
}
