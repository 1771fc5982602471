package com.garlalio.internal;

/**
 * Key of a provided type in the dependency graph: the type and whether it is a set
 * contribution.
 */
public final class Dependency {
    public final TypeKey type;
    public final boolean set;

    public Dependency(TypeKey type, boolean set) {
        this.type = type;
        this.set = set;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Dependency)) {
            return false;
        }
        Dependency other = (Dependency) obj;
        return other.type.equals(this.type) && other.set == this.set;
    }

    @Override
    public int hashCode() {
        return ((this.type.hashCode() ^ 1000003) * 1000003) ^ Boolean.valueOf(this.set).hashCode();
    }
}
