package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppCoreTest {

    @Test
    public void taskQueueKeepsOrderWhileGrowingPastItsFirstSegment() {
        LockFreeQueue queue = new DefaultSchedule();
        Runnable[] tasks = new Runnable[50];
        for (int i = 0; i < tasks.length; i++) {
            tasks[i] = () -> { };
            assertTrue(queue.addLast(tasks[i]));
        }
        assertEquals(50, queue.size());
        for (Runnable task : tasks) {
            assertEquals(task, queue.removeFirstOrNull());
        }
        assertNull(queue.removeFirstOrNull());
        assertEquals(0, queue.size());
    }

    @Test
    public void closedTaskQueueRefusesNewTasksButDrainsOldOnes() {
        LockFreeQueue queue = new LockFreeQueue();
        Runnable first = () -> { };
        queue.addLast(first);
        queue.close();
        assertFalse(queue.addLast(() -> { }));
        assertEquals(first, queue.removeFirstOrNull());
        assertNull(queue.removeFirstOrNull());
    }
}
