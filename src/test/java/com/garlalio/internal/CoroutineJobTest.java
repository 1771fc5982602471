/*
 * Exercises the job, dispatch and channel core. ImmediateFuture jobs linked by initParent pass
 * cancellation down to children and a child's failure up to the parent. Completion handlers run
 * once even when added or disposed from several threads. A SuspendableContinuation resumes through
 * its dispatcher's executor, and ChannelImpl buffers, suspends and closes. The dispatcher helper
 * runs each block at once on the calling thread.
 */
package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** The job core and the channels; joins CoroutineRuntimeTest once the KeyUtils loop compiles. */
public class CoroutineJobTest {
    /**
     * dispatchTask runs the block synchronously, with no queue or thread hop.
     */
    private static DispatcherBase dispatcher() {
        return new DispatcherBase() {
            @Override
            public void dispatchTask(CoroutineContext context, Runnable block) {
                block.run();
            }
        };
    }

    /** Cancelling a job cancels its children and grandchildren and runs each handler once. */
    @Test
    public void cancellingAJobCancelsItsChildrenAndRunsTheirHandlersOnce() {
        // The three jobs form a chain, parent to child to grandchild, through initParent.
        ImmediateFuture parent = new ImmediateFuture();
        ImmediateFuture child = new ImmediateFuture();
        child.initParent(parent);
        ImmediateFuture grandChild = new ImmediateFuture();
        grandChild.initParent(child);
        AtomicInteger childRuns = new AtomicInteger();
        AtomicReference<Object> childCause = new AtomicReference<>();
        child.invokeOnCompletion(cause -> {
            childRuns.incrementAndGet();
            childCause.set(cause);
            return UnitResult.INSTANCE;
        });
        AtomicInteger cancelling = new AtomicInteger();
        // The two-flag overload is registered on the grandchild. The count below checks that it
        // runs once, even though the cancellation reaches it through two levels.
        grandChild.invokeOnCompletion(true, true, cause -> cancelling.incrementAndGet());
        AtomicInteger disposedRuns = new AtomicInteger();
        child.invokeOnCompletion(cause -> disposedRuns.incrementAndGet()).dispose();
        // initParent registers the child in the parent's children.
        assertSame(child, parent.getChildren().iterator().next());

        // The repeated cancels of the parent and the direct cancel of the child must not run any
        // handler a second time.
        parent.cancel(null);
        parent.cancel(null);
        child.cancel(null);

        assertTrue(grandChild.isCancelled() && child.isCancelled() && parent.isCompleted());
        assertEquals(1, childRuns.get());
        // cancel(null) hands the handler a CancellationException as the cause.
        assertTrue(childCause.get() instanceof CancellationException);
        assertEquals(1, cancelling.get());
        assertEquals(0, disposedRuns.get());
        // A handler added after completion runs at once.
        AtomicInteger late = new AtomicInteger();
        child.invokeOnCompletion(cause -> late.incrementAndGet());
        assertEquals(1, late.get());
    }

    /** A child that fails cancels its parent and its siblings; the parent fails with that failure. */
    @Test
    public void aFailedChildCancelsItsParentAndSiblings() {
        ImmediateFuture parent = new ImmediateFuture();
        ImmediateFuture failing = new ImmediateFuture();
        failing.initParent(parent);
        ImmediateFuture sibling = new ImmediateFuture();
        sibling.initParent(parent);
        IOException failure = new IOException("boom");
        // A non-cancellation cause counts as a failure. It travels up to the parent, which then
        // cancels the sibling.
        failing.cancelCoroutine(failure);
        assertTrue(sibling.isCancelled());
        assertTrue(parent.isCancelled());
        // The parent keeps the child's exception object itself, not a wrapper.
        assertSame(failure, parent.getCompletionExceptionOrNull());
    }

    /** Handlers added from several threads while others are disposed each run once. */
    @Test
    public void concurrentHandlerAddsAndDisposals() throws Exception {
        ImmediateFuture job = new ImmediateFuture();
        AtomicInteger runs = new AtomicInteger();
        Thread[] threads = new Thread[4];
        // Each of the 4 threads adds 250 handlers and disposes those at even i. That leaves 125
        // live handlers per thread, 500 in total, and all of them must run when the job is
        // cancelled after the joins.
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 250; i++) {
                    DisposableHandle handle = job.invokeOnCompletion(cause -> runs.incrementAndGet());
                    if (i % 2 == 0) {
                        handle.dispose();
                    }
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        job.cancel(null);
        assertEquals(500, runs.get());
    }

    /** A suspended call resumes with its value on its dispatcher's thread; a cancelled job turns the value into the cancellation. */
    @Test
    public void suspendedCallResumesOnItsDispatcher() throws Exception {
        // The single worker thread is named "dispatcher" so that invokeSuspend can record which
        // thread it ran on.
        ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "dispatcher"));
        DispatcherBase dispatcher = new DispatcherBase() {
            @Override
            public void dispatchTask(CoroutineContext context, Runnable block) {
                executor.execute(block);
            }
        };
        try {
            ImmediateFuture job = new ImmediateFuture();
            List<Object> seen = new ArrayList<>();
            // Each of the two calls counts the latch down once when its completion is resumed.
            CountDownLatch done = new CountDownLatch(2);
            for (int i = 0; i < 2; i++) {
                SuspendableContinuation call = new SuspendableContinuation(new Continuation2() {
                    @Override
                    public CoroutineContext getContext() {
                        return dispatcher;
                    }

                    @Override
                    public void resumeWith(Object result) {
                        done.countDown();
                    }
                }, dispatcher.plus(job)) {
                    @Override
                    public Object invokeSuspend(Object result) {
                        // The call records its thread name and result, then returns the result so
                        // the call completes instead of suspending.
                        seen.add(Thread.currentThread().getName());
                        seen.add(result);
                        return result;
                    }
                };
                if (i == 0) {
                    // intercepted() routes resumeWith through dispatchTask, so the body runs on
                    // the executor thread, not on the test thread.
                    call.intercepted().resumeWith("value");
                } else {
                    // The job is cancelled before the resume, so "late" is replaced by a
                    // FailureResult carrying a CancellationException.
                    job.cancel(null);
                    DispatchUtil.resumeCancellable(call.intercepted(), "late");
                }
            }
            assertTrue(done.await(5, TimeUnit.SECONDS));
            // The single thread keeps the order: thread name and "value" from the first call, then
            // thread name and the failure from the second.
            assertEquals("dispatcher", seen.get(0));
            assertEquals("value", seen.get(1));
            assertEquals("dispatcher", seen.get(2));
            assertTrue(((FailureResult) seen.get(3)).exception instanceof CancellationException);
        } finally {
            executor.shutdown();
        }
    }

    /** A channel hands items over in order, a full one makes the sender wait, and a closed one fails. */
    @Test
    public void channelHandsItemsOverInOrderAndCloses() {
        List<Object> resumed = new ArrayList<>();
        Continuation2 waiter = new Continuation2() {
            @Override
            public CoroutineContext getContext() {
                return DispatcherHolder.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                resumed.add(result);
            }
        };
        // This builds a channel with room for one item that makes the sender suspend when the
        // buffer is full.
        ChannelImpl channel = KeyUtils.createChannel(1, BufferOverflow.SUSPEND, 0);
        Object suspended = CoroutineSuspendMarker.COROUTINE_SUSPENDED;
        // Item 1 fits the empty buffer, so send returns Unit at once.
        assertSame(UnitResult.INSTANCE, channel.send(1, waiter));
        // The buffer is full, so the send of 2 suspends and returns the suspension marker.
        assertSame(suspended, channel.send(2, waiter));
        // Taking 1 frees the slot: 2 moves into the buffer and the waiting sender is resumed with
        // Unit, which the next line checks.
        assertEquals(1, channel.receive(waiter));
        assertEquals(List.of(UnitResult.INSTANCE), resumed);
        assertEquals(2, channel.receive(waiter));
        // The channel is now empty, so the receiver suspends.
        assertSame(suspended, channel.receive(waiter));
        // Item 3 goes straight to the suspended receiver, which becomes resumed[1].
        channel.send(3, waiter);
        assertSame(suspended, channel.receive(waiter));
        channel.closeOrCancel(null, false);
        assertEquals(3, resumed.get(1));
        assertTrue(((FailureResult) resumed.get(2)).exception instanceof NoSuchElementException);
        try {
            // Sending on a closed channel throws IllegalStateException instead of suspending.
            channel.send(4, waiter);
            fail();
        } catch (IllegalStateException expected) {
        }

        // With capacity -1 every send returns Unit at once, each one replacing the previous item,
        // so the receive gets only the last item, 3.
        ChannelImpl conflated = KeyUtils.createChannel(-1, BufferOverflow.SUSPEND, 0);
        for (int i = 1; i <= 3; i++) {
            assertSame(UnitResult.INSTANCE, conflated.send(i, waiter));
        }
        assertEquals(3, conflated.receive(waiter));
    }
}
