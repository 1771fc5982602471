package com.garlalio.internal;

/** Runs a coroutine's block at once on the calling thread, returning its result unless it suspends. */
public abstract class UndispatchedStarter {
    /**
     * Returns COROUTINE_SUSPENDED when block suspends or the coroutine waits for its children.
     * A failure of the coroutine is thrown as is, except (unless alwaysThrow) the coroutine's own
     * timeout: then block's own result stands, as withTimeout's block ended in time.
     */
    public static Object startOrReturn(CoroutineContinuation coroutine, boolean alwaysThrow, Object receiver, BinaryInvoker block) {
        Object result;
        try {
            result = block.invoke(receiver, coroutine);
        } catch (Throwable e) {
            result = new CompletedExceptionally(e instanceof CoroutineDispatchException ? ((CoroutineDispatchException) e).cause : e, false);
        }
        if (result == CoroutineSuspendMarker.COROUTINE_SUSPENDED) {
            return result;
        }
        Object state = coroutine.makeCompletingOnce(result);
        if (state == AbstractFuture.COMPLETING_WAITING_CHILDREN) {
            return CoroutineSuspendMarker.COROUTINE_SUSPENDED;
        }
        if (state instanceof CompletedExceptionally) {
            Throwable cause = ((CompletedExceptionally) state).cause;
            boolean ownTimeout = cause instanceof TimeoutException2 && ((TimeoutException2) cause).coroutine == coroutine;
            if (!alwaysThrow && ownTimeout) {
                if (result instanceof CompletedExceptionally) {
                    throw UndispatchedStarter.<RuntimeException>sneakyThrow(((CompletedExceptionally) result).cause);
                }
                return result;
            }
            throw UndispatchedStarter.<RuntimeException>sneakyThrow(((CompletedExceptionally) state).cause);
        }
        return CompletionStates.unboxState(state);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
