/*
 * Fold step over coroutine context elements, where acc is either the text built so far or the
 * context built so far.
 */
package com.garlalio.internal;

/** Fold steps over context elements: kind 0 joins their texts, kind 1 adds one element. */
public final class NullableFoldFunction implements BinaryInvoker {
    public final int kind;

    public NullableFoldFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object acc, Object value) {
        ContextElement2 element = (ContextElement2) value;
        if (this.kind == 0) {
            // Kind 0: the first element's text stands alone and each later one follows a comma and
            // space, so "A" then B gives "A, B".
            String text = (String) acc;
            return text.isEmpty() ? element.toString() : text + ", " + element;
        }
        // Kind 1: any element under the same key is taken out first, so the added one replaces it.
        CoroutineContext removed = ((CoroutineContext) acc).minusKey(element.getKey());
        if (removed == DispatcherHolder.INSTANCE) {
            return element;
        }
        // The interceptor is kept last, where lookups find it first.
        ContextElement2 interceptor = removed.get(InterceptorKey.KEY);
        if (interceptor == null) {
            return new CombinedContext(element, removed);
        }
        CoroutineContext left = removed.minusKey(InterceptorKey.KEY);
        // Only the interceptor was left, so it goes after the element.
        if (left == DispatcherHolder.INSTANCE) {
            return new CombinedContext(interceptor, element);
        }
        return new CombinedContext(interceptor, new CombinedContext(element, left));
    }
}
