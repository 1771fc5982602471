package com.garlalio.internal;

/** How a job stores its final value, and how that value becomes a continuation's result. */
public abstract class CompletionStates {
    /** Wraps a final value that is itself an incomplete state, so it is not taken for one. */
    public static Object boxState(Object value) {
        return value instanceof IncompleteState ? new Box((IncompleteState) value) : value;
    }

    public static Object unboxState(Object state) {
        return state instanceof Box ? ((Box) state).state : state;
    }

    /** The result to resume a continuation with: the value, or a failure. */
    public static Object unwrapResult(Object state) {
        return state instanceof CompletedExceptionally
                ? new FailureResult(((CompletedExceptionally) state).cause) : unboxState(state);
    }

    private static final class Box {
        final IncompleteState state;

        Box(IncompleteState state) {
            this.state = state;
        }
    }
}
