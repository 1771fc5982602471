package com.garlalio.internal;

/**
 * A component's declared dependency. type: 0 optional, 1 required, 2 set. injection: 0 direct,
 * 1 provider, 2 deferred.
 */
public final class DependencySpec {
    public final TypeKey target;
    public final int type;
    public final int injection;

    public DependencySpec(TypeKey target, int type, int injection) {
        this.target = target;
        this.type = type;
        this.injection = injection;
    }
}
