/*
 * Stores a coroutine context as a chain that leans left: each node holds one element plus the
 * context before it, and the innermost left is a single element. Lookup and key removal walk from
 * the newest element toward the oldest, fold visits the oldest first, and equality ignores order.
 */
package com.garlalio.internal;

import java.io.Serializable;

public final class CombinedContext implements CoroutineContext, Serializable {
    public final CoroutineContext left;
    public final ContextElement2 element;

    /**
     * Both arguments are null-checked through getClass(), which throws NullPointerException before
     * any field is set.
     */
    public CombinedContext(ContextElement2 element, CoroutineContext previousContext) {
        previousContext.getClass();
        element.getClass();
        this.left = previousContext;
        this.element = element;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CombinedContext)) {
            return false;
        }
        CombinedContext combinedContext = (CombinedContext) other;
        // Count the elements of both chains before comparing them element by element.
        int countOther = 2;
        for (CoroutineContext context = combinedContext.left; context instanceof CombinedContext; context = ((CombinedContext) context).left) {
            countOther++;
        }
        int countContext = 2;
        for (CoroutineContext context = this.left; context instanceof CombinedContext; context = ((CombinedContext) context).left) {
            countContext++;
        }
        if (countOther != countContext) {
            return false;
        }
        // With equal sizes, finding each of this chain's elements in the other by key shows both
        // hold the same elements in any order.
        CombinedContext current = this;
        while (true) {
            ContextElement2 currentElement = current.element;
            if (!ObjectEquality.areEqual(combinedContext.get(currentElement.getKey()), currentElement)) {
                return false;
            }
            CoroutineContext next = current.left;
            if (!(next instanceof CombinedContext)) {
                // The end of a chain is cast as a plain element, so a tail that is not one throws
                // ClassCastException.
                ContextElement2 last = (ContextElement2) next;
                return ObjectEquality.areEqual(combinedContext.get(last.getKey()), last);
            }
            current = (CombinedContext) next;
        }
    }

    @Override // com.garlalio.internal.CoroutineContext
    public final Object fold(Object obj, BinaryInvoker operation) {
        // Recursing into left first means the accumulator meets the oldest element first and this
        // node's element last.
        return operation.invoke(this.left.fold(obj, operation), this.element);
    }

    @Override // com.garlalio.internal.CoroutineContext
    public final ContextElement2 get(TypedMarker context) {
        context.getClass();
        CombinedContext current = this;
        while (true) {
            // Each element's own get decides whether the key matches, and the hit nearest the
            // newest end wins.
            ContextElement2 found = current.element.get(context);
            if (found != null) {
                return found;
            }
            CoroutineContext next = current.left;
            if (next instanceof CombinedContext) {
                current = (CombinedContext) next;
            } else {
                return next.get(context);
            }
        }
    }

    @Override
    public final int hashCode() {
        // A sum does not depend on element order, which matches how equals compares.
        return this.element.hashCode() + this.left.hashCode();
    }

    @Override // com.garlalio.internal.CoroutineContext
    public final CoroutineContext minusKey(TypedMarker context) {
        context.getClass();
        ContextElement2 element = this.element;
        ContextElement2 found = element.get(context);
        CoroutineContext rest = this.left;
        // When this node's element has the key, the result is left as it stands, and deeper nodes
        // are not searched.
        if (found != null) {
            return rest;
        }
        CoroutineContext context2 = rest.minusKey(context);
        // Returning the same instance when nothing was removed avoids building a new chain.
        if (context2 == rest) {
            return this;
        }
        // When only this element is left, it is returned alone rather than paired with
        // DispatcherHolder.INSTANCE, which plus treats as adding nothing.
        if (context2 == DispatcherHolder.INSTANCE) {
            return element;
        }
        return new CombinedContext(element, context2);
    }

    @Override // com.garlalio.internal.CoroutineContext
    public final CoroutineContext plus(CoroutineContext context) {
        context.getClass();
        if (context == DispatcherHolder.INSTANCE) {
            return this;
        }
        // The argument's elements are folded into this context one at a time, with this as the
        // starting accumulator.
        return (CoroutineContext) context.fold(this, new NullableFoldFunction(1));
    }

    @Override
    public final String toString() {
        return "[" + ((String) fold("", new NullableFoldFunction(0))) + "]";
    }
}
