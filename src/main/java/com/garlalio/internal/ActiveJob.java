package com.garlalio.internal;

public final class ActiveJob extends kotlinx.coroutines.internal.b implements IncompleteState {
    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final boolean h() {
        return false;
    }

    @Override
    public final ActiveJob getSelf() {
        return this;
    }
}
