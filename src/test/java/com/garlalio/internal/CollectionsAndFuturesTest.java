/*
 * Checks the app's own collection and future types against the java.util contracts. The immutable
 * list, the one-element set and the ordered map must equal and hash like their standard
 * counterparts while refusing every change. The iteration-safe map must keep iterating across
 * removals, and the future must run listeners once around cancellation. The helper assertRefused
 * fails any mutation that does not throw UnsupportedOperationException.
 */
package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CollectionsAndFuturesTest {
    /**
     * A change that succeeds reaches fail, whose AssertionError is not caught here; any exception
     * other than UnsupportedOperationException also escapes and fails the test.
     */
    private static void assertRefused(Runnable change) {
        try {
            change.run();
            fail("change accepted");
        } catch (UnsupportedOperationException expected) {
            // refused
        }
    }

    @Test
    public void immutableListKeepsOrderAndEqualityAndRefusesChanges() {
        ImmutableList list = ImmutableList.copyOf(new Object[] {"a", "b", "c"});
        List<Object> plain = new ArrayList<>(Arrays.asList("a", "b", "c"));
        // Equality is checked in both directions because the List contract requires it to be
        // symmetric with a plain ArrayList.
        assertEquals(plain, list);
        assertTrue(list.equals(plain));
        assertEquals(plain.hashCode(), list.hashCode());
        assertEquals(Arrays.asList("b", "c"), list.subList(1, 3));
        // The reverse of [a, b, c] is [c, b, a], and subList(1, 3) of that reversed view gives [b,
        // a], as the next line checks.
        assertEquals(Arrays.asList("c", "b", "a"), list.reverse());
        assertEquals(Arrays.asList("b", "a"), list.reverse().subList(1, 3));

        assertRefused(() -> list.add("d"));
        assertRefused(() -> list.remove("a"));
        assertRefused(() -> list.set(0, "z"));
        assertRefused(list::clear);
        // Removal through the iterator must be refused as well, not only the list's own mutators.
        Iterator it = list.iterator();
        it.next();
        assertRefused(it::remove);
        // After every refused change the list still holds its three elements.
        assertEquals(3, list.size());

        try {
            // Index 3 equals the size, so it is the first index out of range.
            list.get(3);
            fail("index 3 of 3 read");
        } catch (IndexOutOfBoundsException expected) {
            // out of range
        }
        try {
            ImmutableList.copyOf(new Object[] {"a", null});
            fail("null element accepted");
        } catch (NullPointerException expected) {
            // The message names the position of the first null element, here index 1.
            assertEquals("at index 1", expected.getMessage());
        }
    }

    @Test
    public void singletonSetFollowsTheSetContract() {
        SingletonSet set = new SingletonSet("x");
        assertEquals(Collections.singleton("x"), set);
        assertEquals(new HashSet<>(Collections.singleton("x")).hashCode(), set.hashCode());
        assertTrue(set.contains("x"));
        assertFalse(set.contains("y"));
        assertRefused(() -> set.add("y"));
        assertRefused(() -> set.remove("x"));
    }

    @Test
    public void immutableMapKeepsInsertionOrderAndMapEqualityAndRefusesChanges() {
        // The array alternates keys and values and the count gives the number of pairs, so this
        // builds b to 2, then a to 1.
        CompactImmutableMap map = new CompactImmutableMap(new Object[] {"b", 2, "a", 1}, 2);
        Map<Object, Object> plain = new java.util.LinkedHashMap<>();
        plain.put("b", 2);
        plain.put("a", 1);
        assertEquals(plain, map);
        assertTrue(map.equals(plain));
        assertEquals(plain.hashCode(), map.hashCode());
        // Both toString and keySet follow the array order rather than sorted order.
        assertEquals("{b=2, a=1}", map.toString());
        assertEquals(Arrays.asList("b", "a"), new ArrayList<>(map.keySet()));
        assertTrue(map.containsKey("a"));
        assertTrue(map.containsValue(2));
        // A missing key returns the given default, 7.
        assertEquals(7, map.getOrDefault("c", 7));
        assertRefused(() -> map.put("c", 3));
        assertRefused(() -> map.remove("a"));
        assertRefused(map::clear);
        assertEquals(2, map.size());
    }

    @Test
    public void safeIterableMapIteratorSurvivesRemovals() {
        SafeIterableMap map = new SafeIterableMap();
        // putEntry returns null for a new key. For an existing key it returns the stored value and
        // keeps it: "a" still maps to 1 in the toString below, not to 9.
        assertNull(map.putEntry("a", 1));
        map.putEntry("b", 2);
        map.putEntry("c", 3);
        assertEquals(1, map.putEntry("a", 9));

        Iterator it = map.iterator();
        assertEquals("a", ((Map.Entry) it.next()).getKey());
        // The entry the iterator would return next is removed: it moves on to the one after.
        assertEquals(2, map.removeEntry("b"));
        assertEquals("c", ((Map.Entry) it.next()).getKey());
        assertFalse(it.hasNext());
        // After the removal only a and c remain, still in insertion order.
        assertEquals("[a=1, c=3]", map.toString());
    }

    @Test
    public void futureRunsEachListenerOnceAndReportsCancellation() throws Exception {
        ClockDefaults future = new ClockDefaults();
        AtomicInteger runs = new AtomicInteger();
        // With Runnable::run as the executor, the listener runs on the calling thread, so the
        // counter can be read right after each step.
        future.addListener(runs::incrementAndGet, Runnable::run);
        assertEquals(0, runs.get());

        // The first cancel succeeds, completes the future and runs the pending listener once.
        assertTrue(future.cancel(false));
        assertTrue(future.isDone());
        assertTrue(future.isCancelled());
        assertEquals(1, runs.get());
        // A second cancel returns false and does not run the listener again.
        assertFalse(future.cancel(true));
        assertEquals(1, runs.get());
        try {
            future.get();
            fail("cancelled future returned a value");
        } catch (CancellationException expected) {
            // reported as cancelled
        }
        // A listener added once the future is done runs at once, and only once.
        future.addListener(runs::incrementAndGet, Runnable::run);
        assertEquals(2, runs.get());
    }
}
