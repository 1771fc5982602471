package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CoroutineRuntimeTest {
    private static DispatcherBase dispatcher() {
        return new DispatcherBase() {
            @Override
            public void dispatchTask(CoroutineContext context, Runnable block) {
                block.run();
            }
        };
    }

    /** Adding a context replaces the elements of the same key and keeps the others. */
    @Test
    public void contextPlusReplacesByKeyAndMinusRemoves() {
        PreHandler first = new PreHandler();
        PreHandler second = new PreHandler();
        assertSame(second, first.plus(second));

        CoroutineContext both = first.plus(EmptyContext.INSTANCE);
        assertSame(first, both.get(CoroutineKeys.KEY));
        assertSame(EmptyContext.INSTANCE, both.get(EmptyContext.INSTANCE));
        assertNull(both.get(CoroutineKeys.JOB_KEY));

        CoroutineContext replaced = both.plus(second);
        assertSame(second, replaced.get(CoroutineKeys.KEY));
        assertSame(EmptyContext.INSTANCE, replaced.get(EmptyContext.INSTANCE));

        assertSame(EmptyContext.INSTANCE, both.minusKey(CoroutineKeys.KEY));
        assertSame(DispatcherHolder.INSTANCE, both.minusKey(CoroutineKeys.KEY).minusKey(EmptyContext.INSTANCE));
        assertSame(both, both.plus(DispatcherHolder.INSTANCE));
        assertEquals(both, EmptyContext.INSTANCE.plus(first));
    }

    /** The dispatcher ends up last in the fold order, wherever it was added. */
    @Test
    public void interceptorStaysLast() {
        DispatcherBase dispatcher = dispatcher();
        PreHandler handler = new PreHandler();
        CoroutineContext context = dispatcher.plus(handler).plus(EmptyContext.INSTANCE);
        assertSame(dispatcher, context.get(InterceptorKey.KEY));
        Object last = context.fold(null, (acc, element) -> element);
        assertSame(dispatcher, last);
        assertEquals(3, (int) (Integer) context.fold(0, (acc, element) -> (Integer) acc + 1));
    }
}
