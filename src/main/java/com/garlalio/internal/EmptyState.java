package com.garlalio.internal;

/** State of a job without completion handlers, either active or not started yet. */
public final class EmptyState implements IncompleteState {
    public static final EmptyState ACTIVE = new EmptyState(true);
    public static final EmptyState NEW = new EmptyState(false);
    private final boolean active;

    private EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public ActiveJob getList() {
        return null;
    }

    @Override
    public String toString() {
        return "Empty{" + (this.active ? "Active" : "New") + '}';
    }
}
