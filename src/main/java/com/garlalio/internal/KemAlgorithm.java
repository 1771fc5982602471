package com.garlalio.internal;

/** A named algorithm with its numeric identifier. */
public abstract class KemAlgorithm {
    public final String name;
    public final int id;

    public KemAlgorithm(String name, int id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }
}
